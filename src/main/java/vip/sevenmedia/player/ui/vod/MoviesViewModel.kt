/*
 * Holds the movies screen state as Compose state. load fetches the categories, then selects ALL.
 * select fetches one category's movies, and it sends ALL as a request without category_id.
 */
package vip.sevenmedia.player.ui.vod

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import vip.sevenmedia.player.App
import vip.sevenmedia.player.data.model.Category
import vip.sevenmedia.player.data.model.VodStream

/** The rail's "Toate filmele": every movie of the server. */
const val ALL = "all"

class MoviesViewModel : ViewModel() {

    var categories by mutableStateOf<List<Category>>(emptyList()); private set
    var selectedCategoryId by mutableStateOf(ALL); private set
    var movies by mutableStateOf<List<VodStream>>(emptyList()); private set

    var loading by mutableStateOf(true); private set
    var loadingMovies by mutableStateOf(false); private set
    var error by mutableStateOf<String?>(null); private set

    /**
     * This is the running movies request; select cancels it so that an earlier, slower request
     * cannot replace the list for a newer choice.
     */
    private var job: Job? = null

    init { load() }

    fun load() {
        // Without a repository, load returns at once and loading stays true.
        val repo = App.container.repository ?: return
        loading = true; error = null
        viewModelScope.launch {
            repo.vodCategories().onSuccess { cats ->
                categories = cats
                loading = false
                select(ALL)
            }.onFailure {
                loading = false; error = "Nu pot încărca filmele"
            }
        }
    }

    /**
     * The selection changes even when there is no repository to fetch from.
     */
    fun select(id: String) {
        selectedCategoryId = id
        val repo = App.container.repository ?: return
        job?.cancel()
        loadingMovies = true; movies = emptyList(); error = null
        job = viewModelScope.launch {
            repo.vodStreams(if (id == ALL) null else id)
                .onSuccess { movies = it; loadingMovies = false }
                .onFailure { loadingMovies = false; error = "Nu pot încărca filmele" }
        }
    }
}

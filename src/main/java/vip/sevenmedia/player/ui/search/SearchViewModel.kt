/*
 * Loads all live and movie streams once, when the view model is created, then filters both lists
 * in memory by name. The query, results and loading flag are Compose state, so readers recompose
 * when they change. Loading stays true until both lists have been fetched.
 */
package vip.sevenmedia.player.ui.search

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import vip.sevenmedia.player.App
import vip.sevenmedia.player.data.model.LiveStream
import vip.sevenmedia.player.data.model.VodStream

class SearchViewModel : ViewModel() {
    private var liveAll: List<LiveStream> = emptyList()
    private var moviesAll: List<VodStream> = emptyList()

    var query by mutableStateOf("")
        private set
    var liveResults by mutableStateOf<List<LiveStream>>(emptyList())
        private set
    var movieResults by mutableStateOf<List<VodStream>>(emptyList())
        private set
    var loading by mutableStateOf(true)
        private set

    init {
        val repo = App.container.repository
        viewModelScope.launch {
            // A missing repository or a failed fetch yields an empty list instead of an error.
            liveAll = if (repo != null) repo.liveStreams().getOrNull().orEmpty() else emptyList()
            moviesAll = if (repo != null) repo.vodStreams().getOrNull().orEmpty() else emptyList()
            loading = false
            // Reapplies any query typed while loading, which until now matched empty lists.
            onQuery(query)
        }
    }

    fun onQuery(q: String) {
        query = q
        if (q.isBlank()) {
            liveResults = emptyList()
            movieResults = emptyList()
            return
        }
        // Case-insensitive substring match, keeping the first 50 hits in list order; for example
        // "news" matches "Evening News HD".
        liveResults =
            liveAll.filter { it.name.contains(q, ignoreCase = true) }.take(50)
        movieResults =
            moviesAll.filter { it.name.contains(q, ignoreCase = true) }.take(50)
    }
}

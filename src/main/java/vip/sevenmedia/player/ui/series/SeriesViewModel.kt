/*
 * Holds Compose-observable state for a series screen: the category list, the series of the
 * selected category, and one series' detail with episodes grouped by season. load runs on
 * construction and, once categories arrive, selects the first one (or "all"), which starts the
 * list fetch. openDetail and closeDetail manage the detail state separately. Each kind of fetch
 * cancels its previous job, so an older, slower response cannot overwrite a newer one.
 */
package vip.sevenmedia.player.ui.series

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import vip.sevenmedia.player.App
import vip.sevenmedia.player.data.model.Category
import vip.sevenmedia.player.data.model.Episode
import vip.sevenmedia.player.data.model.SeriesInfo
import vip.sevenmedia.player.data.model.SeriesItem

class SeriesViewModel : ViewModel() {

    var categories by mutableStateOf<List<Category>>(emptyList()); private set
    /**
     * "all" is a sentinel that selectCategory turns into a null filter, requesting series across
     * every category.
     */
    var selectedCategoryId by mutableStateOf("all"); private set
    var seriesList by mutableStateOf<List<SeriesItem>>(emptyList()); private set

    var loading by mutableStateOf(true); private set
    var loadingList by mutableStateOf(false); private set
    var error by mutableStateOf<String?>(null); private set

    // Series detail (sezoane + episoade)
    var detailInfo by mutableStateOf<SeriesInfo?>(null); private set
    /**
     * Episode lists keyed by season, exactly as the repository returns them.
     */
    var seasons by mutableStateOf<Map<String, List<Episode>>>(emptyMap()); private set
    var loadingDetail by mutableStateOf(false); private set

    private var job: Job? = null
    private var detailJob: Job? = null

    init { load() }

    fun load() {
        val repo = App.container.repository ?: return
        loading = true; error = null
        viewModelScope.launch {
            repo.seriesCategories().onSuccess { cats ->
                categories = cats
                loading = false
                // An empty category list falls back to "all".
                selectCategory(cats.firstOrNull()?.categoryId ?: "all")
            }.onFailure {
                loading = false; error = "Nu pot încărca serialele"
            }
        }
    }

    fun selectCategory(id: String) {
        // This is set before the repository check, so the selection changes even when no fetch can
        // start.
        selectedCategoryId = id
        val repo = App.container.repository ?: return
        job?.cancel()
        loadingList = true; seriesList = emptyList(); error = null
        job = viewModelScope.launch {
            repo.series(if (id == "all") null else id)
                .onSuccess { seriesList = it; loadingList = false }
                .onFailure { loadingList = false; error = "Nu pot încărca serialele" }
        }
    }

    fun openDetail(seriesId: Int) {
        val repo = App.container.repository ?: return
        detailJob?.cancel()
        loadingDetail = true; detailInfo = null; seasons = emptyMap(); error = null
        detailJob = viewModelScope.launch {
            repo.seriesInfo(seriesId)
                .onSuccess { (info, eps) ->
                    detailInfo = info; seasons = eps; loadingDetail = false
                }
                .onFailure { loadingDetail = false; error = "Nu pot încărca serialul" }
        }
    }

    /**
     * Cancelling keeps an in-flight fetch from refilling the detail after it is closed; error is
     * left unchanged.
     */
    fun closeDetail() { detailJob?.cancel(); detailInfo = null; seasons = emptyMap(); loadingDetail = false }
}

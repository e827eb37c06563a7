/*
 * Holds the state for a live-TV screen. load reads favorites and recents from the session store,
 * fetches live categories and streams, groups the streams by category id, builds the category rows
 * and then selects the "all" row. Selecting a category or typing a channel search rebuilds
 * channels from a base list plus a name filter. Selecting a channel replaces the running EPG job,
 * and favorite or recent changes go through the session store before the row counts refresh.
 */
package vip.sevenmedia.player.ui.live

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import vip.sevenmedia.player.App
import vip.sevenmedia.player.data.model.Category
import vip.sevenmedia.player.data.model.EpgListing
import vip.sevenmedia.player.data.model.LiveStream

/**
 *   - load  : favorites + recents, apoi categorii live → stream-uri live.
 *   - Cat-list construit local: [Recent (dacă ≥1)] [Toate] [Favorite] + real cats.
 *   - selectCategory(id) → stream filtrat.
 *   - selectChannel(channel) → EPG.
 *   - Search local (substring, case-insensitive).
 */
class LiveViewModel : ViewModel() {

    var realCategories by mutableStateOf<List<Category>>(emptyList()); private set
    var catRows by mutableStateOf<List<CatRow>>(emptyList()); private set
    /**
     * Accepts the pseudo ids "recent", "all" and "fav"; any other value is looked up in byCat.
     */
    var selectedCategoryId by mutableStateOf("all"); private set
    var categorySearch by mutableStateOf(""); private set
    var channelSearch by mutableStateOf(""); private set

    var channels by mutableStateOf<List<LiveStream>>(emptyList()); private set
    var selectedChannel by mutableStateOf<LiveStream?>(null); private set
    var epg by mutableStateOf<List<EpgListing>>(emptyList()); internal set

    var favorites by mutableStateOf<Set<Int>>(emptySet()); private set
    /**
     * Stream ids in the order the session store returns them; this order drives the Recent list.
     */
    internal var recents: List<Int> = emptyList()
    private var allChannels: List<LiveStream> = emptyList()

    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set

    private var epgJob: Job? = null
    /**
     * Maps a category id to its streams; it is cleared and refilled on every successful load.
     */
    private val byCat = mutableMapOf<String, List<LiveStream>>()

    init { load() }

    fun load() {
        // With no repository, load returns before touching loading, so it keeps its current value.
        val repo = App.container.repository ?: return
        loading = true
        error = null

        viewModelScope.launch {
            favorites = App.container.sessionStore.favorites()
            recents = App.container.sessionStore.recents()

            val catsR = repo.liveCategories()
            val allR = repo.liveStreams()

            // The error shows only when both requests fail. If just one fails, that side becomes
            // an empty list: streams without categories leave only the Recent, Toate and Favorite
            // rows.
            if (allR.isFailure && catsR.isFailure) {
                loading = false
                error = "Nu mă pot conecta la server. Verifică rețeaua."
                return@launch
            }

            val cats = catsR.getOrElse { emptyList() }
            val all  = allR.getOrElse { emptyList() }
            allChannels = all
            byCat.clear()
            byCat.putAll(all.groupBy { it.categoryId })

            realCategories = cats
            rebuildCatRows()

            loading = false

            // Selectează "Toate" by default
            selectCategory("all")
        }
    }

    internal fun rebuildCatRows() {
        val out = mutableListOf<CatRow>()
        if (recents.isNotEmpty()) {
            // The count is recents.size, taken from the ids and not from the matched streams.
            out += CatRow("recent", "Recent vizionate", recents.size)
        }
        out += CatRow("all", "Toate", allChannels.size)
        out += CatRow("fav", "Favorite", favorites.size)
        for (c in realCategories) {
            // A category with no grouped streams shows a count of 0.
            out += CatRow(c.categoryId, c.categoryName, byCat[c.categoryId]?.size ?: 0)
        }
        catRows = out
    }

    /**
     * Recomputed on each read, so onCategorySearch needs no rebuild.
     */
    val visibleCatRows: List<CatRow>
        get() = if (categorySearch.isBlank()) catRows
                else catRows.filter { it.name.contains(categorySearch, ignoreCase = true) }

    fun onCategorySearch(v: String) { categorySearch = v }
    fun onChannelSearch(v: String)   { channelSearch = v; applyChannelFilter() }

    fun selectCategory(id: String) {
        selectedCategoryId = id
        applyChannelFilter()
    }

    /** Rezolvă lista bază pentru o categorie (ne-filtrată search). */
    private fun baseListFor(id: String): List<LiveStream> = when (id) {
        "recent" -> recents.mapNotNull { rid -> allChannels.firstOrNull { it.streamId == rid } }
        "all"    -> allChannels
        "fav"    -> allChannels.filter { it.streamId in favorites }
        else     -> byCat[id] ?: emptyList()
    }

    private fun applyChannelFilter() {
        // For example, with "fav" selected, favorites {5, 9} and the search "news", only favorite
        // streams whose names contain "news" in any case remain.
        var base = baseListFor(selectedCategoryId)
        if (channelSearch.isNotBlank()) {
            base = base.filter { it.name.contains(channelSearch, ignoreCase = true) }
        }
        channels = base
        // Dacă nu e niciun canal selectat → auto-pick primul
        if (selectedChannel == null) channels.firstOrNull()?.let { selectChannel(it, immediate = false) }
    }

    /** Selectează un canal + cere EPG. */
    fun selectChannel(ch: LiveStream, immediate: Boolean = true) {
        selectedChannel = ch
        // Cancels the previous EPG coroutine so only the latest selection's job stays active. It
        // also empties epg so the old listing is not shown in the meantime.
        epgJob?.cancel()
        epg = emptyList()
        epgJob = viewModelScope.launch(block = LoadChannelEpg(immediate, ch, this))
    }

    fun toggleFavorite(id: Int) {
        viewModelScope.launch {
            favorites = App.container.sessionStore.toggleFavorite(id)
            rebuildCatRows()
            // Only the favorites view depends on the favorite set, so other categories keep their
            // list.
            if (selectedCategoryId == "fav") applyChannelFilter()
        }
    }

    fun markRecent(id: Int) {
        viewModelScope.launch {
            App.container.sessionStore.addRecent(id)
            // Re-reads the list from the store instead of editing it locally, so it matches
            // whatever the store keeps.
            recents = App.container.sessionStore.recents()
            rebuildCatRows()
        }
    }
}

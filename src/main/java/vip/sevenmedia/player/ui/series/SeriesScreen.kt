/*
 * Shows a TV-style series browser: a left column of categories, a right grid of series cards, and
 * a full-screen detail layer with season tabs and an episode list. All data and loading flags come
 * from SeriesViewModel. The screen only calls selectCategory, openDetail and closeDetail, then
 * reads the state they produce. A local detailOpen flag decides whether the detail layer is
 * composed. It is raised together with openDetail and cleared together with closeDetail, so the
 * two stay in step. Each clickable element pairs rememberFocusInteraction with tvFocusable and
 * clickableFocusable, so D-pad focus drives both highlighting and clicks.
 */
package vip.sevenmedia.player.ui.series

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import vip.sevenmedia.player.App
import vip.sevenmedia.player.data.model.Episode
import vip.sevenmedia.player.data.model.SeriesItem
import vip.sevenmedia.player.ui.components.clickableFocusable
import vip.sevenmedia.player.ui.components.rememberFocusInteraction
import vip.sevenmedia.player.ui.components.tvFocusable

/**
 * Seriale: categorii series → grilă serii → detaliu (sezoane cu tabs + episoade).
 */
@Composable
fun SeriesScreen(
    onPlayEpisode: (Episode) -> Unit,
    onBack: () -> Unit = {},
    vm: SeriesViewModel = viewModel { SeriesViewModel() },
) {
    val cs = MaterialTheme.colorScheme
    // Kept in the composable rather than the view model, and cleared only by the overlay's dismiss
    // callback.
    var detailOpen by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().padding(14.dp)) {
        // Top bar local (back)
        Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // bi is the interaction source handed to clickableFocusable, and bf is the focus flag
            // that switches the arrow tint.
            val (bi, bf) = rememberFocusInteraction()
            val backMod = Modifier
                .tvFocusable(bf, cs.primary, cs.surfaceVariant, 22.dp)
                .clickableFocusable(bi, action = onBack)
            Box(backMod.padding(6.dp), contentAlignment = Alignment.TopStart) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Înapoi", Modifier.size(26.dp),
                    tint = if (bf) cs.primary else cs.onBackground)
            }
            Spacer(Modifier.width(10.dp))
            Text("Seriale", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = cs.onBackground)
        }

        // While the initial load runs, neither the category list nor the grid is composed.
        if (vm.loading) {
            Center { CircularProgressIndicator(color = cs.primary) }
        } else {
            // weight(1f) gives this row all the height left under the top bar.
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top) {
                // Categorii (stânga)
                Column(Modifier.width(240.dp).fillMaxHeight()) {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // The view model receives "all" as the id for the Toate entry, and it is
                        // compared against selectedCategoryId like any real category id.
                        item { CatItem("Toate", vm.selectedCategoryId == "all") { vm.selectCategory("all") } }
                        // Category ids serve as lazy keys, so they must be unique in the list or
                        // the LazyColumn throws.
                        items(vm.categories, key = { it.categoryId }) { cat ->
                            CatItem(cat.categoryName, vm.selectedCategoryId == cat.categoryId) { vm.selectCategory(cat.categoryId) }
                        }
                    }
                }
                // Grilă (dreapta)
                Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                    // Order matters here: a reload shows the spinner even when the current list is
                    // empty. The error text appears only once loading has finished with no series,
                    // and it falls back to the default message when error is null.
                    when {
                        vm.loadingList -> Center { CircularProgressIndicator(color = cs.primary) }
                        vm.seriesList.isEmpty() -> Center {
                            Text(vm.error ?: "Niciun serial în această categorie", color = cs.onSurfaceVariant)
                        }
                        else -> {
                            // Adaptive(150.dp) fits as many columns of at least 150dp as the width
                            // allows: at 780dp with 12dp spacing, (780+12)/(150+12) gives 4
                            // columns of (780-3*12)/4 = 186dp each.
                            LazyVerticalGrid(
                                columns = GridCells.Adaptive(150.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                // A click shows the detail layer and asks the view model to load
                                // details for this series id; the layer then reads the loaded
                                // result from the view model.
                                items(vm.seriesList, key = { it.seriesId }) { s ->
                                    SeriesCard(s, onClick = { detailOpen = true; vm.openDetail(s.seriesId) })
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // overlay detaliu
    if (detailOpen) {
        // Dismissal removes the layer and calls closeDetail. Because the layer leaves composition,
        // its remembered season choice is dropped too, so reopening starts at the first season
        // again.
        SeriesDetailOverlay(vm, onPlayEpisode, onDismiss = { detailOpen = false; vm.closeDetail() })
    }
}

/**
 * The text turns primary when the row is selected or focused, but only selection makes it
 * semi-bold, so focus and selection stay distinguishable.
 */
@Composable
private fun CatItem(name: String, selected: Boolean, onClick: () -> Unit) {
    val (i, f) = rememberFocusInteraction()
    val cs = MaterialTheme.colorScheme
    val mod = Modifier.fillMaxWidth()
        .tvFocusable(f, cs.primary, cs.surfaceVariant, 8.dp)
        .clickableFocusable(i, action = onClick)
    Box(mod.padding(horizontal = 12.dp, vertical = 11.dp), contentAlignment = Alignment.TopStart) {
        Text(
            name,
            color = if (selected || f) cs.primary else cs.onBackground,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The poster box keeps a 2:3 ratio: in a 186dp column it is 174dp wide after 6dp padding on each
 * side, so 261dp tall.
 */
@Composable
private fun SeriesCard(series: SeriesItem, onClick: () -> Unit) {
    val (i, f) = rememberFocusInteraction()
    val cs = MaterialTheme.colorScheme
    val mod = Modifier
        .tvFocusable(f, cs.primary, cs.surfaceVariant, 10.dp)
        .clickableFocusable(i, action = onClick)
    Column(mod.padding(6.dp)) {
        Box(
            Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(8.dp)).background(cs.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // The repository may be null; in that case, or when resolveImage returns null for the
            // cover, a TV icon is drawn in place of the poster.
            val session = App.container.repository?.session
            val img = session?.resolveImage(series.cover)
            if (img != null) {
                AsyncImage(model = img, contentDescription = series.name, modifier = Modifier.fillMaxSize())
            } else Icon(Icons.Filled.Tv, null, Modifier.size(40.dp), tint = cs.onSurfaceVariant)
        }
        Spacer(Modifier.height(6.dp))
        Text(series.name, color = if (f) cs.primary else cs.onBackground, fontSize = 12.sp,
            maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * The layer reads detailInfo, seasons, loadingDetail and error from the view model, and keeps only
 * the chosen season as local state.
 */
@Composable
private fun SeriesDetailOverlay(vm: SeriesViewModel, onPlayEpisode: (Episode) -> Unit, onDismiss: () -> Unit) {
    // While this layer is composed, the back key closes it instead of reaching the screen's own
    // back handling.
    BackHandler { onDismiss() }
    val cs = MaterialTheme.colorScheme
    // Null means no tab has been picked yet, in which case the first sorted season is shown.
    var selectedSeason by remember { mutableStateOf<String?>(null) }

    Box(Modifier.fillMaxSize().background(cs.background.copy(alpha = 0.96f)).padding(30.dp)) {
        if (vm.loadingDetail) { Center { CircularProgressIndicator(color = cs.primary) } }
        else {
            Column(Modifier.fillMaxSize()) {
                Text(vm.detailInfo?.name ?: "Serial", color = cs.onBackground, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                vm.detailInfo?.plot?.takeIf { it.isNotBlank() }?.let {
                    Spacer(Modifier.height(6.dp))
                    Text(it, color = cs.onSurfaceVariant, fontSize = 13.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
                }
                Spacer(Modifier.height(14.dp))
                // Tabs sezoane
                val seasonKeys = remember(vm.seasons) {
                    // Keys are sorted by numeric value, with non-numeric keys counting as 0. For
                    // example, keys "10", "2" and "x" become "x", "2", "10", whereas plain string
                    // order would put "10" before "2".
                    vm.seasons.keys.sortedBy { it.toIntOrNull() ?: 0 }
                }
                // This is null only when there are no seasons, which leads to the empty message
                // below.
                val curSeason = selectedSeason ?: seasonKeys.firstOrNull()
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(seasonKeys, key = { it }) { key ->
                        val sel = curSeason == key
                        val (ri, rf) = rememberFocusInteraction()
                        val m = Modifier
                            .tvFocusable(rf, cs.primary, cs.surfaceVariant, 20.dp)
                            .clickableFocusable(ri) { selectedSeason = key }
                        Box(m) {
                            Box(Modifier.padding(horizontal = 14.dp, vertical = 8.dp)) {
                                // A season key of "1" is labelled "S1".
                                Text("S$key", color = if (sel || rf) cs.primary else cs.onSurfaceVariant,
                                    fontSize = 13.sp, fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))

                // A selected key that is missing from seasons also yields an empty list.
                val episodes = curSeason?.let { vm.seasons[it] } ?: emptyList()
                if (episodes.isEmpty()) {
                    Center { Text(vm.error ?: "Fără episoade", color = cs.onSurfaceVariant) }
                } else {
                    val firstEpId = episodes.firstOrNull()?.id
                    // FocusRequester pe primul episod; re-cerem la schimbarea sezonului
                    val firstEpFocus = remember { FocusRequester() }
                    // Restarts whenever the season or its first episode changes. The delay lets
                    // the LazyColumn compose the first row before focus is requested, and
                    // runCatching swallows the exception requestFocus throws if the requester is
                    // not attached yet.
                    LaunchedEffect(curSeason, firstEpId) {
                        if (firstEpId != null) { delay(150); runCatching { firstEpFocus.requestFocus() } }
                    }
                    LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Episode ids key the rows, so each row keeps its own remembered focus
                        // state across recomposition.
                        items(episodes, key = { it.id }) { ep ->
                            val (ei, ef) = rememberFocusInteraction()
                            val isFirst = ep.id == firstEpId
                            // Only the first episode carries the requester, so focus lands there
                            // after each season switch.
                            val mod = (if (isFirst) Modifier.focusRequester(firstEpFocus) else Modifier)
                                .fillMaxWidth()
                                .tvFocusable(ef, cs.primary, cs.surfaceVariant, 8.dp)
                                .clickableFocusable(ei) { onPlayEpisode(ep) }
                            Box(mod.padding(horizontal = 14.dp, vertical = 11.dp), contentAlignment = Alignment.CenterStart) {
                                Column {
                                    // The title line combines number and title, for example "3.
                                    // Pilot", and it turns primary while the row is focused.
                                    Text("${ep.episodeNum}. ${ep.title}", color = if (ef) cs.primary else cs.onBackground, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                                    Text("Episod", color = cs.onSurfaceVariant, fontSize = 10.sp)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun Center(content: @Composable () -> Unit) {
    // Fills all the space offered and centers its content; used for the spinners and the empty or
    // error messages.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { content() }
}

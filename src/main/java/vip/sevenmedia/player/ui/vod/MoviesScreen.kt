/*
 * Renders a TV-oriented movie browser with a header back button, a category rail on the left and a
 * poster grid on the right, all driven by state read from MoviesViewModel. Picking a category
 * calls vm.select, and the view model's loading, loadingMovies, movies and error values decide
 * whether a spinner, an empty message or the grid is shown. Clicking a poster stores it in local
 * detail state, which composes MovieDetailOverlay. The overlay's play button forwards that movie
 * to onPlay, and its back button or system back clears detail again.
 */
package vip.sevenmedia.player.ui.vod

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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import vip.sevenmedia.player.App
import vip.sevenmedia.player.data.model.VodStream
import vip.sevenmedia.player.ui.components.clickableFocusable
import vip.sevenmedia.player.ui.components.rememberFocusInteraction
import vip.sevenmedia.player.ui.components.tvFocusable

/**
 * The default vm comes from viewModel, so it is kept by the current ViewModelStoreOwner across
 * recompositions, while detail lives only in this composition.
 */
@Composable
fun MoviesScreen(
    onPlay: (VodStream) -> Unit,
    onBack: () -> Unit = {},
    vm: MoviesViewModel = viewModel { MoviesViewModel() }
) {
    val cs = MaterialTheme.colorScheme
    // Holds the movie whose overlay is open, or null when none is open; a poster click sets it and
    // the overlay's dismiss callback clears it.
    var detail by remember { mutableStateOf<VodStream?>(null) }

    Column(Modifier.fillMaxSize().padding(14.dp)) {
        // Header
        Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The first value goes to clickableFocusable and the Boolean second value tracks
            // focus, switching the arrow tint to primary while focused.
            val (bi, bf) = rememberFocusInteraction()
            Box(
                Modifier
                    .tvFocusable(bf, cs.primary, cs.surfaceVariant, corner = 22.dp)
                    .clickableFocusable(bi, onBack).padding(6.dp),
                contentAlignment = Alignment.TopStart
            ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Înapoi", Modifier.size(26.dp), tint = if (bf) cs.primary else cs.onBackground) }
            Spacer(Modifier.width(10.dp))
            Text("Filme", color = cs.onBackground, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }

        // While vm.loading is true the whole body is a single spinner; the Row in the else branch
        // uses weight(1f) so the rail and grid fill the height left under the header.
        if (vm.loading) { Center { CircularProgressIndicator(color = cs.primary) } }
        else Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Left category rail
            Column(Modifier.width(240.dp).fillMaxHeight()) {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // The "all movies" entry is a fixed first row using the ALL value instead of a
                    // real category, so it is highlighted only when selectedCategoryId equals ALL.
                    item { CatItem("⭐ Toate filmele", vm.selectedCategoryId == ALL, onClick = { vm.select(ALL) }) }
                    // Rows are keyed by categoryId, and LazyColumn throws if two categories share
                    // an id.
                    items(vm.categories, key = { it.categoryId }) { cat ->
                        CatItem(cat.categoryName, vm.selectedCategoryId == cat.categoryId, onClick = { vm.select(cat.categoryId) })
                    }
                }
            }
            // The grid area takes the width left after the 240 dp rail and 12 dp gap. For example,
            // 680 dp remaining with Adaptive(150.dp) and 12 dp spacing gives (680+12)/(150+12) =
            // 4.27, so 4 columns.
            Box(Modifier.weight(1f).fillMaxHeight()) {
                // The order of these branches matters: loadingMovies is checked before emptiness,
                // so a fetch in progress shows a spinner rather than the empty text. When the list
                // is empty, a non-null vm.error replaces the default message.
                when {
                    vm.loadingMovies -> Center { CircularProgressIndicator(color = cs.primary) }
                    vm.movies.isEmpty() -> Center { Text(vm.error ?: "Niciun film în această categorie", color = cs.onSurfaceVariant) }
                    else -> LazyVerticalGrid(
                        columns = GridCells.Adaptive(150.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Posters are keyed by streamId, and a click opens the detail overlay
                        // instead of playing directly.
                        items(vm.movies, key = { it.streamId }) { m ->
                            PosterCard(m) { detail = m }
                        }
                    }
                }
            }
        }
    }

    // Movie detail overlay
    detail?.let { m -> MovieDetailOverlay(m, onPlay = { onPlay(m) }, onDismiss = { detail = null }) }
}

/**
 * A category row: selection or focus turns the text primary, but only selection makes it
 * semi-bold. Long names are cut to one line with an ellipsis.
 */
@Composable
fun CatItem(name: String, selected: Boolean, onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    val (i, f) = rememberFocusInteraction()
    Box(
        Modifier.fillMaxWidth().tvFocusable(f, cs.primary, cs.surfaceVariant, corner = 8.dp)
            .clickableFocusable(i, onClick).padding(horizontal = 12.dp, vertical = 11.dp)
    ) {
        Text(name,
            color = if (selected || f) cs.primary else cs.onBackground,
            fontSize = 14.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * A poster cell with a 2:3 image box above a title of up to two lines. The 6 dp padding on each
 * side makes the image 12 dp narrower than the cell, so a 150 dp cell gets a 138 × 207 dp image.
 */
@Composable
fun PosterCard(movie: VodStream, onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    val (i, f) = rememberFocusInteraction()
    // The repository is read with a safe call, so when it or its session is null no image is
    // resolved and the placeholder icon is shown.
    val session = App.container.repository?.session
    Column(Modifier.tvFocusable(f, cs.primary, cs.surfaceVariant, corner = 10.dp)
        .clickableFocusable(i, onClick).padding(6.dp)) {
        Box(
            Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(8.dp)).background(cs.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            val img = session?.resolveImage(movie.streamIcon)
            // If resolveImage returns null, the Movie icon is drawn instead of starting an image
            // load.
            if (img != null) AsyncImage(model = img, contentDescription = movie.name, modifier = Modifier.fillMaxSize())
            else Icon(Icons.Filled.Movie, null, Modifier.size(40.dp), tint = cs.onSurfaceVariant)
        }
        Spacer(Modifier.height(6.dp))
        Text(movie.name, color = if (f) cs.primary else cs.onBackground, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
private fun MovieDetailOverlay(movie: VodStream, onPlay: () -> Unit, onDismiss: () -> Unit) {
    // While the overlay is composed, system back closes it instead of reaching whatever handler
    // sits under this screen.
    BackHandler { onDismiss() }
    val cs = MaterialTheme.colorScheme
    // The background is 95% opaque, so the screen beneath shows only faintly through it.
    Box(Modifier.fillMaxSize().background(cs.background.copy(alpha = 0.95f)).padding(40.dp), contentAlignment = Alignment.TopStart) {
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(28.dp), verticalAlignment = Alignment.Top) {
            Box(
                Modifier.width(220.dp).aspectRatio(2f / 3f).clip(RoundedCornerShape(10.dp)).background(cs.surfaceVariant),
                contentAlignment = Alignment.Center
            ) {
                val session = App.container.repository?.session
                val img = session?.resolveImage(movie.streamIcon)
                if (img != null) AsyncImage(model = img, contentDescription = null, modifier = Modifier.fillMaxSize())
                else Icon(Icons.Filled.Movie, null, Modifier.size(48.dp), tint = cs.onSurfaceVariant)
            }
            Column(Modifier.weight(1f)) {
                Text(movie.name, color = cs.onBackground, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                // Each field is dropped when blank, and the rating gets a star prefix. For
                // example, releaseDate "2020", a blank genre and rating "7.5" give "2020  ·  ★
                // 7.5". If all three are blank the string is empty and the next line skips the
                // Text.
                val meta = listOfNotNull(
                    movie.releaseDate.takeIf { it.isNotBlank() },
                    movie.genre.takeIf { it.isNotBlank() },
                    movie.rating.takeIf { it.isNotBlank() }?.let { "★ $it" }
                ).joinToString("  ·  ")
                if (meta.isNotBlank()) Text(meta, color = cs.onSurfaceVariant, fontSize = 13.sp)
                Spacer(Modifier.height(14.dp))
                // The plot is capped at eight lines, and a blank plot is replaced by the fallback
                // text.
                Text(movie.plot.ifBlank { "Fără descriere." }, color = cs.onSurfaceVariant, fontSize = 14.sp, maxLines = 8, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(20.dp))
                val playFocus = remember { FocusRequester() }
                // Runs once when the overlay enters composition, moving D-pad focus to the play
                // button. runCatching absorbs the IllegalStateException that requestFocus throws
                // if the requester is not attached yet.
                LaunchedEffect(Unit) { runCatching { playFocus.requestFocus() } }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    // Only the play button gets the FocusRequester, so it is the button focused on
                    // open.
                    ActionBtn("Redă", Icons.Filled.PlayArrow, primary = true, onClick = onPlay, Modifier.focusRequester(playFocus))
                    ActionBtn("Înapoi", Icons.AutoMirrored.Filled.ArrowBack, primary = false, onClick = onDismiss)
                }
            }
        }
    }
}

@Composable
private fun ActionBtn(label: String, icon: ImageVector, primary: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val cs = MaterialTheme.colorScheme
    val (i, f) = rememberFocusInteraction()
    val bg = when { f -> cs.primary; primary -> cs.primary.copy(alpha = 0.85f); else -> cs.surfaceVariant }
    Row(
        modifier.clip(RoundedCornerShape(10.dp)).background(bg).clickableFocusable(i, onClick).padding(horizontal = 22.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Content is tinted onPrimary whenever the background is primary-based, so the icon and
        // label stay readable in both the focused and primary states.
        val tint = if (f || primary) cs.onPrimary else cs.onBackground
        Icon(icon, null, Modifier.size(18.dp), tint = tint)
        Spacer(Modifier.width(8.dp))
        Text(label, color = tint, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * Fills all available space and centres its content; it wraps the spinners and the empty-list
 * message.
 */
@Composable
private fun Center(content: @Composable () -> Unit) =
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { content() }

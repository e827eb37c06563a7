/*
 * Renders a search screen driven by a view model's query text, loading flag and two result lists,
 * choosing one of four states from them. Every edit in the text field goes to vm::onQuery, and
 * whatever the view model then exposes decides what is drawn. Results appear in one lazy list,
 * with the live section above the movie section. Tapping a row passes its item to onPlayLive or
 * onPlayMovie. Both the on-screen back button and the system back action call onBack.
 */
package vip.sevenmedia.player.ui.search

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import vip.sevenmedia.player.data.model.LiveStream
import vip.sevenmedia.player.data.model.VodStream
import vip.sevenmedia.player.ui.components.clickableFocusable
import vip.sevenmedia.player.ui.components.rememberFocusInteraction
import vip.sevenmedia.player.ui.components.tvFocusable

/** Căutare globală — canale live + filme. */
@Composable
fun SearchScreen(
    onPlayLive: (LiveStream) -> Unit,
    onPlayMovie: (VodStream) -> Unit,
    onBack: () -> Unit = {},
    vm: SearchViewModel = viewModel { SearchViewModel() },
) {
    // The scheme is read once per composition, so every color below follows the current theme.
    val cs = MaterialTheme.colorScheme
    // Back cheamă onBack.
    BackHandler { onBack() }
    Column(Modifier.fillMaxSize().padding(18.dp)) {
        // Header — buton ÎNAPOI vizibil + bara de căutare.
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each focusable element needs its own interaction and focused pair. The focused flag
            // also recolors the arrow icon, so focus shows on the icon itself and not only through
            // the modifier.
            val (interaction, focused) = rememberFocusInteraction()
            Box(
                modifier = Modifier
                    .tvFocusable(focused, cs.primary, cs.surfaceVariant, 22.dp)
                    .clickableFocusable(interaction, onBack)
                    .padding(6.dp),
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Înapoi",
                    tint = if (focused) cs.primary else cs.onBackground,
                    modifier = Modifier.size(26.dp),
                )
            }
            Spacer(Modifier.width(10.dp))
            Text("Căutare", color = cs.onBackground, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(20.dp))
            // Câmpul de căutare
            Row(
                modifier = Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(cs.surface)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Search, null, tint = cs.onSurfaceVariant, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(10.dp))
                Box(Modifier.weight(1f)) {
                    // BasicTextField has no placeholder of its own, so the hint is drawn
                    // underneath it in the same Box, and only while the query is completely empty.
                    if (vm.query.isEmpty()) {
                        Text("Caută canale și filme…", color = cs.onSurfaceVariant, fontSize = 15.sp)
                    }
                    // The field is controlled: it always shows vm.query, and each keystroke only
                    // reaches the screen if onQuery updates that value.
                    BasicTextField(
                        value = vm.query,
                        onValueChange = vm::onQuery,
                        singleLine = true,
                        textStyle = TextStyle(color = cs.onBackground, fontSize = 15.sp),
                        cursorBrush = SolidColor(cs.primary),
                    )
                }
            }
        }

        when {
            // Branch order matters here. Loading wins over everything, so the spinner shows even
            // with a blank query or existing results. The blank check comes before the
            // empty-results check, so the no-results message only appears for a non-blank query.
            vm.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = cs.primary)
            }
            // This uses isBlank while the hint above uses isEmpty. For a query of "  ", the hint
            // disappears but the screen shows this prompt rather than the no-results text.
            vm.query.isBlank() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Scrie ca să cauți", color = cs.onSurfaceVariant)
            }
            vm.liveResults.isEmpty() && vm.movieResults.isEmpty() ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Niciun rezultat pentru „${vm.query}”", color = cs.onSurfaceVariant)
                }
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // A section is emitted only when it has rows, so a header never appears alone.
                if (vm.liveResults.isNotEmpty()) {
                    item { SectionLabel("CANALE LIVE") }
                    // Keys must be unique across the whole LazyColumn. The "l" and "m" prefixes
                    // keep a channel and a movie that share streamId 42 apart, as "l42" and "m42".
                    items(vm.liveResults, key = { "l" + it.streamId }) { s ->
                        ResultRow(
                            name = s.name, logo = s.icon, badge = "LIVE", isLive = true,
                            onClick = { onPlayLive(s) },
                        )
                    }
                }
                if (vm.movieResults.isNotEmpty()) {
                    item { SectionLabel("FILME") }
                    items(vm.movieResults, key = { "m" + it.streamId }) { s ->
                        ResultRow(
                            name = s.name, logo = s.streamIcon, badge = "FILM", isLive = false,
                            onClick = { onPlayMovie(s) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a small section header in the theme's primary color, with extra top padding to separate it
 * from the rows of the previous section.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(
        text, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 4.dp, top = 12.dp, bottom = 4.dp),
    )
}

/**
 * Draws one focusable, clickable result row: a remote logo when the URL is non-null, otherwise a
 * fallback icon chosen by isLive. The name follows, with the badge text at the end. Focus recolors
 * the name to primary.
 */
@Composable
private fun ResultRow(name: String, logo: String?, badge: String, isLive: Boolean, onClick: () -> Unit) {
    val (interaction, focused) = rememberFocusInteraction()
    val cs = MaterialTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth()
            .tvFocusable(focused, cs.primary, cs.surfaceVariant, 8.dp)
            .clickableFocusable(interaction, onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only null selects the fallback icon, so any non-null string is handed to AsyncImage.
        if (logo != null) {
            AsyncImage(logo, null, modifier = Modifier.size(34.dp))
        } else {
            Icon(if (isLive) Icons.Filled.Tv else Icons.Filled.Movie, null,
                tint = cs.onSurfaceVariant, modifier = Modifier.size(24.dp))
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the name all the width left between the icon and the badge. Long names
        // are cut to one line with an ellipsis while the badge stays visible.
        Text(name, color = if (focused) cs.primary else cs.onBackground, fontSize = 14.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
        Text(badge, color = cs.onSurfaceVariant, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}

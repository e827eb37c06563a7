/*
 * Three-column live TV screen driven by LiveViewModel: groups on the left, the selected group's
 * channels in the middle and the selected channel's short EPG on the right. The view model holds
 * the lists, both searches, the favorites and the selection. The screen only reads that state and
 * forwards each edit or click back to the view model.
 */
package vip.sevenmedia.player.ui.live

import android.util.Base64
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import vip.sevenmedia.player.App
import vip.sevenmedia.player.data.model.EpgListing
import vip.sevenmedia.player.data.model.LiveStream
import vip.sevenmedia.player.ui.components.clickableFocusable
import vip.sevenmedia.player.ui.components.rememberFocusInteraction
import vip.sevenmedia.player.ui.components.tvFocusable
import vip.sevenmedia.player.ui.vod.CatItem

/** Un rând din coloana de grupuri: Recent / Toate / Favorite / categoriile serverului. */
data class CatRow(val id: String, val name: String, val count: Int)

/**
 * Live TV: grupuri (cu căutare) → canalele grupului (cu căutare) → EPG-ul scurt al canalului selectat.
 * Alegerea unui canal îl pornește; steaua îl pune sau îl scoate din favorite.
 */
@Composable
fun LiveScreen(
    playLive: (LiveStream) -> Unit,
    onBack: () -> Unit,
    initialGroup: String = "all",
    vm: LiveViewModel = viewModel { LiveViewModel() },
) {
    val cs = MaterialTheme.colorScheme
    // Grupul de pornire, odată ce s-au încărcat canalele ("fav" pentru Favorite)
    LaunchedEffect(vm.loading) {
        // This re-runs each time loading changes. Once loading ends with the selection still
        // "all", it selects initialGroup, so a group the user already chose is kept.
        if (!vm.loading && vm.selectedCategoryId == "all") vm.selectCategory(initialGroup)
    }

    Column(Modifier.fillMaxSize().padding(14.dp)) {
        Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // bf drives both the highlight and the arrow's tint, while bi ties focus to the click.
            val (bi, bf) = rememberFocusInteraction()
            Box(
                Modifier.tvFocusable(bf, cs.primary, cs.surfaceVariant, corner = 22.dp)
                    .clickableFocusable(bi, onBack).padding(6.dp),
            ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Înapoi", Modifier.size(26.dp), tint = if (bf) cs.primary else cs.onBackground) }
            Spacer(Modifier.width(10.dp))
            // The title follows initialGroup, not the current selection, so the favorites entry
            // stays titled Favorite after another group is picked.
            Text(if (initialGroup == "fav") "Favorite" else "Live TV", color = cs.onBackground, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }

        // While loading, only a spinner shows. Afterwards the three columns share the height under
        // the header through weight(1f).
        if (vm.loading) { Center { CircularProgressIndicator(color = cs.primary) } }
        else Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Grupuri
            Column(Modifier.width(240.dp).fillMaxHeight()) {
                // Each keystroke goes to onCategorySearch, and the column then shows whatever
                // visibleCatRows holds.
                SearchField(vm.categorySearch, vm::onCategorySearch, "Caută categorie…")
                LazyColumn(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // Row ids are the LazyColumn keys and must be unique. A row named Sport with
                    // count 12 is labelled "Sport (12)".
                    items(vm.visibleCatRows, key = { it.id }) { row ->
                        CatItem("${row.name} (${row.count})", vm.selectedCategoryId == row.id, onClick = { vm.selectCategory(row.id) })
                    }
                }
            }
            // Canale
            Column(Modifier.weight(1f).fillMaxHeight()) {
                // The channel search has its own text, separate from the category search.
                SearchField(vm.channelSearch, vm::onChannelSearch, "Caută canal…")
                // An empty list shows vm.error when it is set, otherwise the no-channel message,
                // so a load error appears here.
                if (vm.channels.isEmpty()) Center { Text(vm.error ?: "Niciun canal în acest grup", color = cs.onSurfaceVariant) }
                else LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // streamId is the key, so each id may appear once in vm.channels. A click
                    // selects the channel and records it as recent before playLive runs.
                    items(vm.channels, key = { it.streamId }) { ch ->
                        ChannelRow(
                            ch,
                            selected = vm.selectedChannel?.streamId == ch.streamId,
                            favorite = ch.streamId in vm.favorites,
                            onPlay = { vm.selectChannel(ch); vm.markRecent(ch.streamId); playLive(ch) },
                            onFavorite = { vm.toggleFavorite(ch.streamId) },
                        )
                    }
                }
            }
            // EPG
            Column(Modifier.width(300.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The title stays empty until a channel is selected.
                Text(vm.selectedChannel?.name ?: "", color = cs.onBackground, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // The listings are composed at once in a plain Column that does not scroll.
                if (vm.epg.isEmpty()) Text("Fără program", color = cs.onSurfaceVariant, fontSize = 13.sp)
                vm.epg.forEach { EpgRow(it) }
            }
        }
    }
}

@Composable
private fun SearchField(value: String, onValueChange: (String) -> Unit, hint: String) {
    val cs = MaterialTheme.colorScheme
    Row(
        Modifier.fillMaxWidth().padding(bottom = 8.dp).clip(RoundedCornerShape(10.dp)).background(cs.surface)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Search, null, tint = cs.onSurfaceVariant, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Box(Modifier.weight(1f)) {
            if (value.isEmpty()) Text(hint, color = cs.onSurfaceVariant, fontSize = 14.sp)
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                singleLine = true,
                textStyle = TextStyle(color = cs.onBackground, fontSize = 14.sp),
                cursorBrush = SolidColor(cs.primary),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun ChannelRow(ch: LiveStream, selected: Boolean, favorite: Boolean, onPlay: () -> Unit, onFavorite: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        val (i, f) = rememberFocusInteraction()
        // The highlight shows on focus or selection, so the chosen channel stays marked after
        // focus leaves. The name turns primary only on focus.
        Row(
            Modifier.weight(1f).tvFocusable(f || selected, cs.primary, cs.surfaceVariant, corner = 8.dp)
                .clickableFocusable(i, onPlay).padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The logo URL comes from the session's resolveImage. With no repository, no session
            // or a null result, the Tv icon is drawn instead.
            val logo = App.container.repository?.session?.resolveImage(ch.icon)
            if (logo != null) AsyncImage(logo, null, modifier = Modifier.size(34.dp))
            else Icon(Icons.Filled.Tv, null, tint = cs.onSurfaceVariant, modifier = Modifier.size(24.dp))
            Spacer(Modifier.width(12.dp))
            Text(ch.name, color = if (f) cs.primary else cs.onBackground, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        val (si, sf) = rememberFocusInteraction()
        // The star is primary when the channel is a favorite or when the star has focus.
        Box(Modifier.tvFocusable(sf, cs.primary, cs.surfaceVariant, corner = 18.dp).clickableFocusable(si, onFavorite).padding(8.dp)) {
            Icon(
                if (favorite) Icons.Filled.Star else Icons.Filled.StarBorder,
                if (favorite) "Scoate din favorite" else "Adaugă la favorite",
                Modifier.size(22.dp),
                tint = if (favorite || sf) cs.primary else cs.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun EpgRow(p: EpgListing) {
    val cs = MaterialTheme.colorScheme
    Column(Modifier.fillMaxWidth()) {
        // This keeps the text after the first space and takes its first five characters: "X
        // 20:30:00" gives "20:30". Text without a space keeps its whole content.
        Text("${p.start.substringAfter(' ').take(5)} – ${p.end.substringAfter(' ').take(5)}", color = cs.primary, fontSize = 12.sp)
        Spacer(Modifier.height(2.dp))
        // The title shows on at most two lines, ending in an ellipsis.
        Text(decodeBase64(p.title), color = cs.onBackground, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

/** Xtream sends EPG titles base64-encoded; a title that isn't stays as it is. */
private fun decodeBase64(text: String): String =
    runCatching { String(Base64.decode(text, Base64.DEFAULT), Charsets.UTF_8) }.getOrDefault(text)

/**
 * Fills its space and centres its content; it holds the spinner and the empty-list message.
 */
@Composable
private fun Center(content: @Composable () -> Unit) =
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { content() }

/*
 * Builds the TV home screen in Compose and keeps the local state it needs: a clock refreshed every
 * second, the subscriber name and expiry loaded once from the repository, and an overlay key.
 * Buttons either call the navigation callbacks passed in by the caller or set the overlay key.
 * While the key is non-null, InfoOverlay is drawn over the whole screen, and its back handling
 * resets the key to null. D-pad focus starts on the first grid tile. When focus moves into the
 * right menu, it is sent to that menu's first entry. BigTile, MenuTile and TopIcon share
 * baseBorder and the focus helpers, so a focused tile is drawn with the primary color.
 */
package vip.sevenmedia.player.ui.home

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.ColorScheme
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
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import vip.sevenmedia.player.App
import vip.sevenmedia.player.ui.components.clickableFocusable
import vip.sevenmedia.player.ui.components.rememberFocusInteraction
import vip.sevenmedia.player.ui.components.tvFocusable

/**
 * Ecranul principal: sus logo, ceas si buton de iesire; in centru grila de 6 butoane
 * si meniul din dreapta (Contul meu, Setari, Cautare, Contact); jos datele abonamentului.
 * Contul meu / Setari / Contact / Catch Up / Playlists deschid un overlay centrat.
 */
@Composable
fun HomeScreen(
    onOpenLive: () -> Unit = {},
    onOpenMovies: () -> Unit = {},
    onOpenSeries: () -> Unit = {},
    onOpenFavorites: () -> Unit = {},
    onOpenSearch: () -> Unit = {},
) {
    // Used only by the power button, which casts it with as?, so when the context is not an
    // Activity the button does nothing.
    val ctx = LocalContext.current
    // This requester is shared by the right column's focusProperties enter rule and the first
    // MenuTile, so focus always lands on that entry from whichever side it enters the column.
    val menuFirst = remember { FocusRequester() }   // prima actiune din meniul drept
    var username by remember { mutableStateOf("") }
    var expiry by remember { mutableStateOf("") }
    // Null means no overlay is shown. The keys "account", "settings" and "contact" pick a branch
    // in InfoOverlay. "Catch Up" and "Playlists" fall through to its else branch, which shows the
    // key itself as the title.
    var overlay by remember { mutableStateOf<String?>(null) }
    var now by remember { mutableStateOf(Date()) }

    // Each tick stores a new Date, which changes the key of the two remember(now) blocks below, so
    // the clock and date text are formatted again every second. The loop ends only when the
    // coroutine is cancelled as the screen leaves composition.
    LaunchedEffect(Unit) { while (true) { now = Date(); delay(1000) } }
    LaunchedEffect(Unit) {
        // With no repository both fields stay empty: the footer then shows "—" for the name and
        // nothing after "Expiră:".
        val repo = App.container.repository ?: return@LaunchedEffect
        // Only success is handled; on failure the fields stay empty, just as when there is no
        // repository.
        repo.account().onSuccess { acc ->
            username = acc.userInfo?.username.orEmpty()
            // The whole chain is null-safe, so a missing userInfo or expEpoch both yield "fără
            // expirare". Otherwise the date is formatted in the device's default locale.
            expiry = acc.userInfo?.expEpoch?.let {
                // expEpoch is in seconds and Date takes milliseconds, so 86400 becomes 86,400,000
                // ms.
                SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(it * 1000))
            } ?: "fără expirare"
        }
    }

    // Uses a 12-hour clock with a US AM/PM marker, so 14:05 shows as "02:05 PM". The date line
    // below uses Romanian weekday and month names.
    val clock = remember(now) { SimpleDateFormat("hh:mm a", Locale.US).format(now) }
    val day = remember(now) { SimpleDateFormat("EEEE, dd MMM yyyy", Locale("ro")).format(now) }

    val cs = MaterialTheme.colorScheme
    // The Box layers its children, so the overlay composed after the main Column is drawn on top
    // of the whole screen.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(Modifier.fillMaxSize().padding(horizontal = 28.dp, vertical = 18.dp)) {

            // ---------------- Topbar ----------------
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // logo in coltul stanga-sus
                Box(
                    Modifier.baseBorder(cs).padding(horizontal = 14.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text("7 MEDIA", color = cs.primary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
                // Together with the spacer after the clock, this splits the free width evenly on
                // both sides of the clock column.
                Spacer(Modifier.weight(1f))
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(clock, color = cs.onBackground, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                    Text(day, color = cs.onSurfaceVariant, fontSize = 12.sp)
                }
                Spacer(Modifier.weight(1f))
                // Finishing the Activity closes the app from the home screen.
                TopIcon(Icons.Filled.PowerSettingsNew, onClick = { (ctx as? Activity)?.finish() })
            }

            Spacer(Modifier.height(20.dp))

            // ---------------- Area centrala: grila de butoane + meniu drept ----------------
            Row(
                Modifier.fillMaxWidth().weight(1f),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // --- Coloana 1: cele 6 butoane (2x3) ---
                Column(
                    Modifier
                        .weight(3f)
                        .focusGroup(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // runCatching below swallows the exception requestFocus throws if this
                    // requester is not yet attached, so the screen just opens with no focused tile
                    // instead of crashing.
                    val firstTile = remember { FocusRequester() }
                    // intram direct pe Live TV, focus pe primul buton
                    LaunchedEffect(Unit) { runCatching { firstTile.requestFocus() } }

                    // Both rows have weight 1, so they split the grid height evenly. Each tile has
                    // weight 1, so there are three equal columns per row.
                    Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                        BigTile("Live TV", Icons.Filled.LiveTv, Modifier.weight(1f).focusRequester(firstTile), onOpenLive)
                        BigTile("Filme", Icons.Filled.Movie, Modifier.weight(1f), onOpenMovies)
                        BigTile("Seriale", Icons.Filled.Tv, Modifier.weight(1f), onOpenSeries)
                    }
                    Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                        // Catch Up and Playlists have no navigation callback. They only open the
                        // overlay, which shows "În curând" for them.
                        BigTile("Catch Up", Icons.Filled.History, Modifier.weight(1f)) {
                            overlay = "Catch Up"
                        }
                        BigTile("Playlists", Icons.AutoMirrored.Filled.PlaylistPlay, Modifier.weight(1f)) {
                            overlay = "Playlists"
                        }
                        BigTile("Favorite", Icons.Filled.FavoriteBorder, Modifier.weight(1f), onOpenFavorites)
                    }
                }

                // --- Coloana 2: meniul dreapta (la intrarea in grup, focus-ul cade pe menuFirst) ---
                Column(
                    Modifier
                        .weight(1.1f)
                        .fillMaxHeight()
                        .focusProperties { enter = { menuFirst } }
                        .focusGroup(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // These lowercase keys must match the when branches in InfoOverlay exactly.
                    // Any mismatch falls into the else branch and shows the raw key as the title.
                    MenuTile("Contul meu", Icons.Filled.AccountCircle, Modifier.weight(1f).focusRequester(menuFirst)) { overlay = "account" }
                    MenuTile("Setări", Icons.Filled.Settings, Modifier.weight(1f)) { overlay = "settings" }
                    // Search navigates through the caller's callback instead of opening an
                    // overlay.
                    MenuTile("Căutare", Icons.Filled.Search, Modifier.weight(1f), onOpenSearch)
                    MenuTile("Contact", Icons.AutoMirrored.Filled.Chat, Modifier.weight(1f)) { overlay = "contact" }
                }
            }

            Spacer(Modifier.height(12.dp))

            // ---------------- Footer: abonament + versiune ----------------
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Abonat: ${username.ifBlank { "—" }}    Expiră: $expiry",
                    color = cs.onSurfaceVariant, fontSize = 12.sp,
                )
                Spacer(Modifier.weight(1f))
                Text("7 Media Player v1.0", color = cs.onSurfaceVariant.copy(alpha = 0.6f), fontSize = 11.sp)
            }
        }

        // ---------------- Overlay centrat ----------------
        overlay?.let { which ->
            InfoOverlay(
                title = which, username = username, expiry = expiry,
                onDismiss = { overlay = null },
            )
        }

    }
}

// One focusable menu entry with an icon and a label.
@Composable
private fun MenuTile(
    label: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The first item of the pair feeds clickableFocusable, and the boolean drives the icon and
    // text colors.
    val (interaction, focused) = rememberFocusInteraction()
    val cs = MaterialTheme.colorScheme
    // The caller's modifier comes first, so its weight and focusRequester sit ahead of the focus
    // chain. The padding comes last, so it indents only the content and leaves the border and
    // focus area unchanged.
    Row(
        modifier = modifier.fillMaxWidth().baseBorder(cs)
            .tvFocusable(
                focused,
                cs.primary,
                cs.surfaceVariant,
                14.dp
            )
            .clickableFocusable(interaction, onClick)
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            icon, contentDescription = label,
            modifier = Modifier.size(26.dp),
            tint = if (focused) cs.primary else cs.onSurfaceVariant
        )
        Spacer(Modifier.width(14.dp))
        Text(
            label, fontSize = 16.sp,
            color = if (focused) cs.primary else cs.onBackground
        )
    }
}

// Full-screen overlay that shows account, contact or settings details, with a back button.
@Composable
private fun InfoOverlay(title: String, username: String, expiry: String, onDismiss: () -> Unit) {
    // Back is handled only while the overlay is composed, so it closes the overlay instead of
    // leaving the home screen.
    BackHandler { onDismiss() }
    val cs = MaterialTheme.colorScheme
    // A 92%-opaque background dims the home screen and mostly hides it behind the text.
    Box(Modifier.fillMaxSize().background(cs.background.copy(alpha = 0.92f)),
        contentAlignment = Alignment.Center) {
        // This state belongs to the overlay, so the device id is read again each time an overlay
        // opens. It shows as empty until the read finishes.
        var deviceId by remember { mutableStateOf("") }
        // Load the device id once; fall back to an empty string on failure.
        LaunchedEffect(Unit) {
            deviceId = runCatching { App.container.sessionStore.deviceId() }.getOrDefault("")
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Only the three lowercase keys set by the right menu have their own branches.
            when (title) {
                "account" -> {
                    Text("Contul meu", color = cs.primary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    Text("Abonat: ${username.ifBlank { "—" }}", color = cs.onBackground, fontSize = 16.sp)
                    Text("Expiră: $expiry", color = cs.onBackground, fontSize = 16.sp)
                }
                "contact" -> {
                    Text("Contact", color = cs.primary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    Text("Pentru suport sau abonament, contactează furnizorul:", color = cs.onBackground, fontSize = 15.sp)
                    Text("provider.example", color = cs.primary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Text("Device ID: $deviceId", color = cs.onSurfaceVariant, fontSize = 13.sp)
                }
                "settings" -> {
                    Text("Setări", color = cs.primary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    Text("Abonat: ${username.ifBlank { "—" }}", color = cs.onBackground, fontSize = 15.sp)
                    Text("Expiră: $expiry", color = cs.onBackground, fontSize = 15.sp)
                    Text("Device ID: $deviceId", color = cs.onSurfaceVariant, fontSize = 13.sp)
                    Text("Versiune: 7 Media Player 1.0", color = cs.onSurfaceVariant, fontSize = 13.sp)
                }
                else -> {
                    // Grid tiles without a screen ("Catch Up", "Playlists") land here and show
                    // their label as the title.
                    Text(title, color = cs.primary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    Text("În curând", color = cs.onSurfaceVariant, fontSize = 16.sp)
                }
            }
            Spacer(Modifier.height(8.dp))
            // The only focusable item in the overlay, so D-pad confirm or back both close it.
            val (src, focused) = rememberFocusInteraction()
            val focusReq = remember { FocusRequester() }
            // Focus moves to the back button when the overlay opens. runCatching keeps a
            // not-yet-attached requester from throwing.
            LaunchedEffect(Unit) { runCatching { focusReq.requestFocus() } }
            // focusRequester is placed before the focusable modifiers so that it targets the focus
            // node they create.
            Box(
                Modifier
                    .focusRequester(focusReq)
                    .baseBorder(cs)
                    .tvFocusable(focused, cs.primary, cs.surfaceVariant)
                    .clickableFocusable(src, onDismiss)
                    .padding(horizontal = 28.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text("Înapoi", color = if (focused) cs.primary else cs.onBackground)
            }
        }
    }
}

// A focusable tile that shows an icon above a label; both take the primary color while focused.
@Composable
private fun BigTile(
    label: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val (interaction, focused) = rememberFocusInteraction()
    val cs = MaterialTheme.colorScheme
    // fillMaxHeight makes the tile fill the row height given by the row's weight. The caller's
    // modifier comes first, so its focusRequester attaches to this tile's focus node.
    val mod = modifier
        .fillMaxHeight()
        .baseBorder(cs)
        .tvFocusable(focused, cs.primary, cs.surfaceVariant, 14.dp)
        .clickableFocusable(interaction, onClick)
    Box(modifier = mod, contentAlignment = Alignment.Center) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(56.dp),
                tint = if (focused) cs.primary else cs.onBackground
            )
            Text(
                text = label,
                color = if (focused) cs.primary else cs.onBackground,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

// Clips to a rounded shape and draws a faint outline along its edge.
private fun Modifier.baseBorder(cs: ColorScheme): Modifier =
    this.clip(RoundedCornerShape(14.dp))
        .border(1.dp, cs.outline.copy(alpha = 0.6f), RoundedCornerShape(14.dp))

/**
 * Focusable icon-only button. Its icon turns primary when focused, and it passes 24.dp to
 * tvFocusable for a rounder focus highlight than the tiles' 14.dp.
 */
@Composable
private fun TopIcon(icon: ImageVector, onClick: () -> Unit) {
    val (interaction, focused) = rememberFocusInteraction()
    val cs = MaterialTheme.colorScheme
    Box(
        modifier = Modifier
            .tvFocusable(focused, cs.primary, cs.surfaceVariant, 24.dp)
            .clickableFocusable(interaction, onClick)
            .padding(10.dp),
        contentAlignment = Alignment.TopStart
    ) { Icon(icon, null, tint = if (focused) cs.primary else cs.onSurfaceVariant) }
}

package vip.sevenmedia.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import vip.sevenmedia.player.App

/**
 * Decides where the app starts by asking the panel for this device's status.
 *
 * If the status is "active" or "trial" with playlists and one of them can be applied,
 * the device goes to the player. If the panel returns no status or cannot be reached,
 * a saved session is restored instead. Otherwise the device goes to Login.
 */
@Composable
fun SplashScreen(onAuthed: () -> Unit, onUnauthed: () -> Unit) {
    // Keyed on Unit, so the check runs once per entry into composition and recompositions never
    // repeat navigation.
    LaunchedEffect(Unit) {
        val container = App.container
        val saved = container.sessionStore.read()
        val deviceId = container.sessionStore.deviceId()
        // A thrown call is kept apart from a successful reply whose data is null; each takes its
        // own branch below.
        val result = runCatching { container.panel.status(deviceId).data }
        val status = result.getOrNull()
        if (result.isSuccess) {
            // States are matched exactly; any other value counts as unusable.
            val usable = status != null && (status.state == "active" || status.state == "trial") &&
                status.playlists.isNotEmpty()
            when {
                // When no playlist can be applied, this falls through to Login even if a saved
                // session exists, because status is non-null.
                usable && container.applyFirstUsable(status!!.playlists) -> onAuthed()
                // A saved session is restored only when the panel answered without a status; an
                // expired or empty status goes to Login instead.
                status == null && saved != null -> { container.setSession(saved); onAuthed() }
                else -> onUnauthed() // nothing usable to play → re-pair
            }
        } else if (saved != null) {
            container.setSession(saved) // panel call failed: keep playing with the saved session
            onAuthed()
        } else {
            onUnauthed()
        }
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Text(
                "7 Media Player",
                style = MaterialTheme.typography.headlineMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            CircularProgressIndicator(Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.primary)
        }
    }
}

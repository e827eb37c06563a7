package vip.sevenmedia.player.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vip.sevenmedia.player.App
import vip.sevenmedia.player.ui.components.clickableFocusable
import vip.sevenmedia.player.ui.components.rememberFocusInteraction
import vip.sevenmedia.player.ui.components.tvFocusable

// Full-screen overlay that shows account, contact or settings details, with a back button.
@Composable
private fun InfoOverlay(title: String, username: String, expiry: String, onDismiss: () -> Unit) {
    BackHandler { onDismiss() }
    val cs = MaterialTheme.colorScheme
    Box(Modifier.fillMaxSize().background(cs.background.copy(alpha = 0.92f)),
        contentAlignment = Alignment.Center) {
        var deviceId by remember { mutableStateOf("") }
        // Load the device id once; fall back to an empty string on failure.
        LaunchedEffect(Unit) {
            deviceId = runCatching { App.container.sessionStore.deviceId() }.getOrDefault("")
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)) {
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
                    Text(title, color = cs.primary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    Text("În curând", color = cs.onSurfaceVariant, fontSize = 16.sp)
                }
            }
            Spacer(Modifier.height(8.dp))
            val (src, focused) = rememberFocusInteraction()
            val focusReq = remember { FocusRequester() }
            LaunchedEffect(Unit) { runCatching { focusReq.requestFocus() } }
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

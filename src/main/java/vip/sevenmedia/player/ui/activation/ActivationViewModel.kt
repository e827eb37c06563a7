package vip.sevenmedia.player.ui.activation

import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import vip.sevenmedia.player.App
import vip.sevenmedia.player.data.remote.RegisterRequest
import vip.sevenmedia.player.data.remote.DeviceStatus

/**
 * Fluxul ecranului de activare:
 *   register → active / trial cu linie utilizabilă → intrăm în app
 *   register → fără linie → afișăm MAC + link de adăugare, facem poll la status (~5s)
 *   expired → afișăm plata, poll la status până o confirmă panoul
 *   blocked → stare terminală
 *   eroare rețea → stare ERROR + mesaj; retry() repornește fluxul.
 */
class ActivationViewModel : ViewModel() {
    var state by mutableStateOf(ActivationState.LOADING)
        private set
    var message by mutableStateOf("")
        private set
    var mac by mutableStateOf("")
        private set
    var deviceKey by mutableStateOf("")
        private set
    var payUrl by mutableStateOf("https://iptv-panel.example/")
        private set
    var priceEur by mutableStateOf(10)
        private set
    var daysLeft by mutableStateOf(0L)
        private set

    private var started = false

    /** Pornește fluxul o singură dată. [onActivated] = trecere în app. */
    fun start(onActivated: () -> Unit) {
        // Calling again (for example on recomposition) must not launch a second registration and
        // poll loop. Only retry clears this flag.
        if (started) return
        started = true
        viewModelScope.launch {
            val c = App.container
            val id = c.sessionStore.deviceId()
            mac = c.sessionStore.mac()
            deviceKey = c.sessionStore.deviceKey()
            // trim removes the stray space when MANUFACTURER or MODEL is empty.
            val name = "${Build.MANUFACTURER} ${Build.MODEL}".trim()

            try {
                val status = c.panel.register(
                    RegisterRequest(id, mac, deviceKey, name, "1.0.0"),
                ).data
                // A null body or a non-terminal status falls through to polling rather than ending
                // the flow.
                if (status != null && handle(status, onActivated)) return@launch
            } catch (_: Exception) {
                // Registration failure ends the coroutine with no polling, so only retry leaves
                // ERROR.
                state = ActivationState.ERROR
                message = "Nu mă pot conecta. Verifică internetul."
                return@launch
            }

            // poll la status fiecare ~5s cât suntem pe ecranul de activare
            while (isActive) {
                delay(5_000)
                // A failed request or null body skips this round and keeps the current state.
                val s = runCatching { c.panel.status(id).data }.getOrNull() ?: continue
                if (handle(s, onActivated)) return@launch
            }
        }
    }

    /** @return true dacă fluxul e terminal (ne-am mutat din ecranul de activare). */
    private suspend fun handle(status: DeviceStatus, onActivated: () -> Unit): Boolean {
        // Blank fields never overwrite values already read from the session store.
        if (status.mac.isNotBlank()) mac = status.mac
        if (status.deviceKey.isNotBlank()) deviceKey = status.deviceKey
        daysLeft = status.daysLeft
        priceEur = status.priceEur
        if (status.payUrl.isNotBlank()) payUrl = status.payUrl

        when (status.state) {
            "active", "trial" -> {
                // If playlists exist but none is usable, the M3U message below is shown.
                if (status.playlists.isNotEmpty() && App.container.applyFirstUsable(status.playlists)) {
                    onActivated()
                    return true
                }
                state = ActivationState.NEED_PLAYLIST
                message = if (status.playlists.isEmpty())
                    "Adaugă o linie pe ${shortHost(payUrl)} folosind MAC-ul și cheia de mai sus."
                else
                    "Linie M3U simplă încă nesuportată — adaugă un link Xtream (get.php)."
                return false
            }
            "expired" -> {
                state = ActivationState.EXPIRED
                return false
            }
            "blocked" -> {
                state = ActivationState.BLOCKED
                // Returning true stops polling without calling onActivated.
                return true
            }
            else -> { // orice altă stare
                state = ActivationState.NEED_PLAYLIST
                return false
            }
        }
    }

    fun retry(onActivated: () -> Unit) {
        started = false
        state = ActivationState.LOADING
        message = ""
        start(onActivated)
    }

    private fun shortHost(url: String) =
        url.substringAfter("://").substringBefore("/").ifBlank { "iptv-panel.example" }
}

/*
 * Turns ExoPlayer state changes and errors into a status string and restarts live streams that
 * fail to start. Both callbacks share coldStartRetries: each error on a live request raises it and
 * rebuilds the media item, and reaching the ready state resets it to zero.
 */
package vip.sevenmedia.player.ui.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import vip.sevenmedia.player.PlaybackRequest

class PlayerStatusListener internal constructor(
    private val request: PlaybackRequest,
    private val player: ExoPlayer,
    private val coldStartRetries: MutableState<Int>,
    private val status: MutableState<String>,
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        // Any other state, such as idle, keeps the current text, so an error message stays
        // visible.
        status.value =
            when (state) {
                Player.STATE_BUFFERING -> "Se încarcă…"
                Player.STATE_READY -> {
                    // A later failure then gets the full retry budget again.
                    coldStartRetries.value = 0
                    ""
                }
                Player.STATE_ENDED -> "Redare terminată"
                else -> status.value
            }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Live streams are retried a few times before the error is shown
        if (
            request.isLive &&
            coldStartRetries.value < 4
        ) {
            // Values 0 to 3 retry, so five errors in a row give four restarts and then the error
            // text.
            coldStartRetries.value = coldStartRetries.value + 1
            status.value = "Pornește canalul…"
            player.setMediaItem(buildItem(request.url, true))
            player.prepare()
        } else {
            status.value = "Eroare la redare: ${error.errorCodeName}"
        }
    }
}

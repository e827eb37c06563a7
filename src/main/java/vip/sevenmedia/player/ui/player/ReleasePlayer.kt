/*
 * Disposal step for a Compose effect: detaches the status listener, then releases the ExoPlayer,
 * which must not be used afterwards.
 */
package vip.sevenmedia.player.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ReleasePlayer(
    private val player: ExoPlayer,
    private val listener: PlayerStatusListener,
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
        player.release()
    }
}

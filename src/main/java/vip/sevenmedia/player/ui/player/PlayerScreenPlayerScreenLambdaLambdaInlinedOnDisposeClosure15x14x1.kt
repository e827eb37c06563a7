package vip.sevenmedia.player.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerScreenPlayerScreenLambdaLambdaInlinedOnDisposeClosure15x14x1(
    private val player: ExoPlayer,
    private val listener: PlayerScreenPlayerScreenListenerClosure4x1x1,
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
        player.release()
    }
}

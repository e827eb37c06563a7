// Stand-in for media3's PlayerView (a renderer's surface): a frame that holds the player; it draws
// no video.
package androidx.media3.ui

import android.content.Context
import android.widget.FrameLayout
import androidx.media3.common.Player

class PlayerView(context: Context) : FrameLayout(context) {
    var player: Player? = null
    var useController = true
    var controllerShowTimeoutMs = 5_000

    fun setShowBuffering(showBuffering: Int) = Unit

    companion object {
        const val SHOW_BUFFERING_NEVER = 0
    }
}

// Stand-in for Compose's Android-only AndroidView: the factory's view is created once and attached
// to the activity's content frame while it is composed; the scene cannot draw Android views.
package androidx.compose.ui.viewinterop

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

/**
 * No update callback, unlike the library's; nothing is drawn.
 */
@Composable
fun <T : View> AndroidView(factory: (Context) -> T, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val view = remember { factory(context) }
    DisposableEffect(view) {
        val frame = (context as Activity).requireViewById<ViewGroup>(android.R.id.content)
        frame.addView(view)
        onDispose { frame.removeView(view) }
    }
    Box(modifier)
}

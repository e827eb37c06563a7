// Stand-in for androidx.activity.compose (an Android-only AAR): setContent hosts the content in a
// Compose scene of a 1280x720 TV screen on the main looper; BackHandler hooks the activity's back press.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import kotlinx.coroutines.Dispatchers

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    composeScene = ImageComposeScene(1280, 720, coroutineContext = Dispatchers.Main) {
        CompositionLocalProvider(
            LocalContext provides this,
            LocalLifecycleOwner provides this,
            LocalViewModelStoreOwner provides this,
            content = content,
        )
    }
}

/**
 * Has no enabled parameter, unlike the library's; each composed handler stays active.
 */
@Composable
fun BackHandler(onBack: () -> Unit) {
    val activity = LocalContext.current as ComponentActivity
    val current by rememberUpdatedState(onBack)
    DisposableEffect(activity) {
        val callback = { current() }
        activity.backCallbacks += callback
        onDispose { activity.backCallbacks -= callback }
    }
}

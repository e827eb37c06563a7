// Stand-in for androidx.activity.ComponentActivity (an Android-only AAR): an Activity that is a
// LifecycleOwner and ViewModelStoreOwner whose lifecycle follows the activity's, with a back-press
// dispatcher, and the Compose scene that setContent hosts its content in.
package androidx.activity

import android.app.Activity
import android.os.Bundle
import androidx.compose.ui.ImageComposeScene
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class ComponentActivity : Activity(), LifecycleOwner, ViewModelStoreOwner {
    private val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = registry
    override val viewModelStore = ViewModelStore()

    /** Back-press callbacks, newest last: the newest one handles a press. */
    internal val backCallbacks = mutableListOf<() -> Unit>()

    /** The scene of a 1280x720 TV screen that setContent composes into. */
    var composeScene: ImageComposeScene? = null
        internal set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        if (!isChangingConfigurations) viewModelStore.clear()
        composeScene?.close()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Android")
    override fun onBackPressed() {
        // Only the newest callback runs, and there is no enabled flag; the library's dispatcher
        // skips disabled callbacks.
        backCallbacks.lastOrNull()?.invoke() ?: super.onBackPressed()
    }
}

/** The TV scene has no system bars to draw behind: nothing to do. */
fun ComponentActivity.enableEdgeToEdge() = Unit

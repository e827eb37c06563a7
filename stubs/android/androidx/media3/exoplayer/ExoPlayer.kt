// Stand-in for media3's ExoPlayer (the video player, a renderer: it decodes nothing). prepare()
// fetches the media item's URL and reports STATE_BUFFERING, then STATE_READY when it answers; a
// failed load is retried as the load error policy says, then reported through onPlayerError.
// Listeners are called on the main looper.
package androidx.media3.exoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class ExoPlayer private constructor(private val sources: DefaultMediaSourceFactory) : Player {
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var sources = DefaultMediaSourceFactory(DefaultHttpDataSource.Factory())

        fun setMediaSourceFactory(factory: DefaultMediaSourceFactory) = apply { sources = factory }
        fun build() = ExoPlayer(sources)
    }

    private val main = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<Player.Listener>()
    private var item: MediaItem? = null
    /** Counts prepare() and release(): the loads of an older one are dropped. */
    private var generation = 0

    var playWhenReady = false
    var playbackState = Player.STATE_IDLE
        private set

    fun addListener(listener: Player.Listener) { listeners += listener }
    fun removeListener(listener: Player.Listener) { listeners -= listener }
    fun setMediaItem(item: MediaItem) { this.item = item }
    /**
     * Only sets the flag: unlike media3's ExoPlayer, listeners get no onPlayWhenReadyChanged or
     * onIsPlayingChanged, and nothing starts playing.
     */
    fun play() { playWhenReady = true }
    fun pause() { playWhenReady = false }

    fun prepare() {
        // With no media item set, this returns at once and the state stays STATE_IDLE. Media3's
        // ExoPlayer, when prepared with an empty playlist, moves to STATE_ENDED instead.
        val item = item ?: return
        val current = ++generation
        setState(Player.STATE_BUFFERING)
        load(item, current, 0)
    }

    fun release() {
        generation++
        playbackState = Player.STATE_IDLE
        listeners.clear()
    }

    private fun load(item: MediaItem, current: Int, errorCount: Int) {
        thread(isDaemon = true) {
            val failure = try {
                sources.dataSourceFactory.load(item.uri)
                null
            } catch (e: IOException) {
                e
            }
            main.post {
                if (current != generation) return@post
                if (failure == null) {
                    setState(Player.STATE_READY)
                    return@post
                }
                val policy = sources.loadErrorHandlingPolicy
                val count = errorCount + 1
                if (count <= policy.getMinimumLoadableRetryCount(DATA_TYPE_MEDIA)) {
                    val delay = policy.getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo(failure, count))
                    main.postDelayed({ if (current == generation) load(item, current, count) }, delay)
                } else {
                    setState(Player.STATE_IDLE)
                    val error = PlaybackException(errorCodeName(failure), failure)
                    listeners.forEach { it.onPlayerError(error) }
                }
            }
        }
    }

    private fun setState(state: Int) {
        playbackState = state
        main.post { listeners.forEach { it.onPlaybackStateChanged(state) } }
    }

    private fun errorCodeName(e: IOException) = when (e) {
        is HttpDataSource.InvalidResponseCodeException -> "ERROR_CODE_IO_BAD_HTTP_STATUS"
        is SocketTimeoutException -> "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT"
        else -> "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED"
    }

    private companion object {
        const val DATA_TYPE_MEDIA = 1
    }
}

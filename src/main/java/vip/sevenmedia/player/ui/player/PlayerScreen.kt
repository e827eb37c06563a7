/*
 * Shows a full-screen video player for the playback request held in App.container, or a message
 * with a back exit when there is none. An ExoPlayer is built once with an HTTP source and a retry
 * policy that waits on 503 and 425 responses, then handed to a PlayerView. PlayerStatusListener
 * receives the request, the player, the retry counter and the status state, and the text in that
 * status state drives an overlay. The player pauses and resumes with the host lifecycle, and back
 * calls onExit.
 */
package vip.sevenmedia.player.ui.player

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.ui.PlayerView
import vip.sevenmedia.player.App

@OptIn(UnstableApi::class)
@Composable
fun PlayerScreen(onExit: () -> Unit) {
    val context = LocalContext.current
    // The request is read once, on first composition; a later change to pendingPlayback is not
    // picked up while this screen stays composed.
    val request = remember { App.container.pendingPlayback }
    // With no request the function returns before any player is created, so nothing needs
    // releasing on this path.
    if (request == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Nimic de redat", color = MaterialTheme.colorScheme.onSurface)
        }
        // Nu lăsa utilizatorul „prins” — buton Back oricând
        BackHandler {
            onExit()
        }
        return
    }
    // Kept as a MutableState object, not only a delegate, so the same instance can be passed to
    // PlayerStatusListener while the overlay reads it through status.
    val statusState = remember { mutableStateOf("") }
    val status by statusState
    // Handed to the listener as shared mutable state; this screen only creates it at zero.
    val coldStartRetries = remember { mutableStateOf(0) }
    // remember keeps one player across recompositions. It is built, given its item and prepared in
    // one step, and playWhenReady makes playback start as soon as enough is buffered.
    val player = remember {
        val httpFactory =
            DefaultHttpDataSource.Factory()
                .setUserAgent("7MediaPlayer/1.0 (Android)")
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(12000)
                .setReadTimeoutMs(12000)
        // La 503/425 se reîncearcă după 2 s; cel puțin 10 reîncercări pe încărcare.
        val warmupPolicy =
            object : DefaultLoadErrorHandlingPolicy() {
                // Only HTTP 503 and 425 get a fixed 2 000 ms wait; every other error, including
                // other status codes, keeps the default delay.
                override fun getRetryDelayMsFor(info: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
                    val cause = info.exception
                    if (cause is HttpDataSource.InvalidResponseCodeException) {
                        if (cause.responseCode == 503 || cause.responseCode == 425) return 2_000L
                    }
                    return super.getRetryDelayMsFor(info)
                }

                // Returned for every data type, so each load tolerates at least 10 failed attempts
                // before the error is reported.
                override fun getMinimumLoadableRetryCount(dataType: Int): Int = 10
            }
        val mediaSourceFactory =
            DefaultMediaSourceFactory(httpFactory)
                .setLoadErrorHandlingPolicy(warmupPolicy)
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()
            .apply {
                playWhenReady = true
                setMediaItem(buildItem(request.url, request.isLive))
                prepare()
            }
    }
    // Keyed on Unit, so the listener is attached once; the value of ReleasePlayer is the dispose
    // result that runs when the screen leaves composition.
    DisposableEffect(Unit) {
        val listener =
            PlayerStatusListener(
                request,
                player,
                coldStartRetries,
                statusState,
            )
        player.addListener(listener)
        ReleasePlayer(player, listener)
    }
    // Pauză când aplicația trece în background (home / recentele).
    // Reluare când utilizatorul revine în app.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Adding an observer replays events up to the current state, so ON_START arrives at once and
    // calls play(). A new lifecycleOwner removes the old observer before adding again.
    DisposableEffect(lifecycleOwner) {
        val obs = androidx.lifecycle.LifecycleEventObserver { _, ev ->
            when (ev) {
                androidx.lifecycle.Lifecycle.Event.ON_STOP -> player.pause()
                androidx.lifecycle.Lifecycle.Event.ON_START -> player.play()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(obs)
        RemoveLifecycleObserver(lifecycleOwner, obs)
    }
    BackHandler {
        onExit()
    }
    Box(Modifier.fillMaxSize()) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    this.player = player
                    useController = true
                    controllerShowTimeoutMs = 3500
                    keepScreenOn = true
                    // The built-in buffering spinner is off because the overlay below draws its
                    // own spinner from status.
                    setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                    setBackgroundColor(Color.Black.toArgb())
                    layoutParams =
                        android.view.ViewGroup.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        )
                    // Nu forțăm raport fix 16:9 — ocupă ecranul / ratio sursă.
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
        // An empty status shows nothing. Any other text appears at the bottom, and only the two
        // loading texts also show a centered spinner.
        if (status.isNotEmpty()) {
            Box(Modifier.align(Alignment.Center), contentAlignment = Alignment.Center) {
                if (status == "Se încarcă…" || status == "Pornește canalul…") {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                }
            }
            Text(status, modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp), color = MaterialTheme.colorScheme.onSurface)
        }
    }
}

@OptIn(UnstableApi::class)
internal fun buildItem(url: String, isLive: Boolean): MediaItem {
    val item = MediaItem.Builder().setUri(url)
    // The mime type comes from the URL suffix alone: "a/live.m3u8" is tagged HLS and "a/ch.ts"
    // MPEG-TS, while "a/live.m3u8?t=1" matches neither and gets no mime type.
    if (url.endsWith(".m3u8", ignoreCase = true)) {
        item.setMimeType("application/x-mpegURL")
    } else if (url.endsWith(".ts", ignoreCase = true)) {
        item.setMimeType("video/mp2t")
    }
    return item.build()
}

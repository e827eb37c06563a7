/*
 * Builds the app's navigation graph and runs a background check that can end the session from any
 * screen. Splash sends the user to home or activation, and each of those transitions drops the
 * previous screen from the back stack. Live, favorites and search share one callback that stores a
 * playback request in the shared container and then opens the player route.
 */
package vip.sevenmedia.player.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.delay
import vip.sevenmedia.player.App
import vip.sevenmedia.player.PlaybackRequest
import vip.sevenmedia.player.data.model.LiveStream
import vip.sevenmedia.player.ui.activation.ActivationScreen

@Composable
fun AppRoot() {
    val nav = rememberNavController()

    // Every 3 minutes ask the panel again: blocked or expired? drop the session.
    LaunchedEffect(Unit) {
        while (true) {
            delay(180_000)
            // The check runs only while a session repository exists.
            if (App.container.repository != null) {
                val did = App.container.sessionStore.deviceId()
                // Any failure becomes null, so a network error keeps the session and the loop goes
                // on.
                val st = runCatching { App.container.panel.status(did).data }.getOrNull()
                if (st != null && (st.state == "blocked" || st.state == "expired")) {
                    App.container.sessionStore.clear(); App.container.clear()
                    // popUpTo(0) clears the whole back stack, so Back cannot return to a signed-in
                    // screen.
                    nav.navigate("activation") { popUpTo(0) }
                }
            }
        }
    }

    NavHost(navController = nav, startDestination = "splash") {
        composable("splash") {
            SplashScreen(
                onAuthed = { nav.navigate("home") { popUpTo("splash") { inclusive = true } } },
                onUnauthed = { nav.navigate("activation") { popUpTo("splash") { inclusive = true } } },
            )
        }
        composable("activation") {
            ActivationScreen(onActivated = {
                nav.navigate("home") { popUpTo("activation") { inclusive = true } }
            })
        }
        composable("home") { HomeRoute(nav)(this, it) }
        // Opens a live channel from any screen (live/favorites/search).
        val playLive: (LiveStream) -> Unit = { ch ->
            App.container.repository?.session?.also { s ->
                App.container.pendingPlayback = PlaybackRequest(
                    s.liveUrl(ch.streamId, "m3u8"), ch.name, isLive = true, streamId = ch.streamId
                )
                nav.navigate("player")
            }
        }
        composable("live") { LiveRoute(nav, playLive)(this, it) }
        composable("favorites") { FavoritesRoute(nav, playLive)(this, it) }
        composable("search") { SearchRoute(playLive, nav)(this, it) }
        // Movies and series.
        composable("movies") { MoviesRoute(nav)(this, it) }
        composable("series") { SeriesRoute(nav)(this, it) }
        composable("player") { PlayerRoute(nav)(this, it) }
    }
}

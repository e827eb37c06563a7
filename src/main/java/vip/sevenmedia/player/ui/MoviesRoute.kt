/*
 * Movies nav destination. Back pops the stack. Playing a movie builds a PlaybackRequest from the
 * current session, stores it in App.container.pendingPlayback and opens the "player" route.
 */
package vip.sevenmedia.player.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import vip.sevenmedia.player.App
import vip.sevenmedia.player.PlaybackRequest
import vip.sevenmedia.player.data.model.VodStream
import vip.sevenmedia.player.ui.vod.MoviesScreen

internal class MoviesRoute(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        BackHandler(onBack = onBack)
        // The session is read at click time rather than when the lambda is built.
        val onPlayMovie = remember(nav) {
            { movie: VodStream ->
                val session = App.container.repository?.session
                // With no repository or no session, the click does nothing.
                if (session != null) {
                    // The request is stored before navigating, so it is already set when the
                    // player route is composed.
                    App.container.pendingPlayback = PlaybackRequest(
                        url = session.movieUrl(movie.streamId, movie.containerExtension),
                        title = movie.name,
                        isLive = false,
                        streamId = movie.streamId,
                    )
                    nav.navigate("player")
                }
                Unit
            }
        }
        MoviesScreen(onPlay = onPlayMovie, onBack = onBack)
    }
}

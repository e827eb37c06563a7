/*
 * Series nav destination. A chosen episode becomes a PlaybackRequest whose url comes from the
 * session's episodeUrl and whose streamId is the episode id.
 */
package vip.sevenmedia.player.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import vip.sevenmedia.player.App
import vip.sevenmedia.player.PlaybackRequest
import vip.sevenmedia.player.ui.series.SeriesScreen

/** Series route: back pops the stack, choosing an episode queues it and opens the player. */
internal class SeriesRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // These lambdas are not remembered, so each recomposition builds new ones.
        BackHandler { nav.popBackStack() }
        SeriesScreen(
            onPlayEpisode = { ep ->
                val repo = App.container.repository
                if (repo != null) {
                    val session = repo.session
                    App.container.pendingPlayback = PlaybackRequest(
                        url = session.episodeUrl(ep.id, ep.containerExtension),
                        title = ep.title,
                        isLive = false,
                        streamId = ep.id,
                    )
                    // This navigates by Routes.PLAYER, only after pendingPlayback is set; with no
                    // repository, a choice does nothing.
                    nav.navigate(Routes.PLAYER)
                }
            },
            onBack = { nav.popBackStack() },
        )
    }
}

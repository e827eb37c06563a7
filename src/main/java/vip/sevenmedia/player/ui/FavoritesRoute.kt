/*
 * Nav destination for favorites. It reuses the live screen opened on the "fav" group, and both the
 * system back key and the screen's own back button pop the stack.
 */
package vip.sevenmedia.player.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import vip.sevenmedia.player.data.model.LiveStream
import vip.sevenmedia.player.ui.live.LiveScreen

internal class FavoritesRoute(
    private val nav: NavHostController,
    private val playLive: (LiveStream) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        BackHandler(onBack = onBack)
        LiveScreen(playLive = playLive, onBack = onBack, initialGroup = "fav")
    }
}

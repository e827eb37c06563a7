/*
 * Player nav destination: it shows PlayerScreen and pops the back stack when the screen exits.
 */
package vip.sevenmedia.player.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import vip.sevenmedia.player.ui.player.PlayerScreen

/** Player route: leaving the player pops the stack. */
internal class PlayerRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // This lambda is not remembered, so each recomposition passes a new one.
        PlayerScreen(onExit = { nav.popBackStack() })
    }
}

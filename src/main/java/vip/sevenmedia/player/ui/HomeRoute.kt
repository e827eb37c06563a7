/*
 * Home nav destination. Each section button of HomeScreen navigates to a route string, and each of
 * those strings must match a destination registered in the nav graph.
 */
package vip.sevenmedia.player.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import vip.sevenmedia.player.ui.home.HomeScreen

internal class HomeRoute(
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // These are remembered per nav, so HomeScreen gets the same lambdas on recomposition; they
        // are passed by position in HomeScreen's parameter order.
        val onLive = remember(nav) { { nav.navigate("live") } }
        val onMovies = remember(nav) { { nav.navigate("movies") } }
        val onSeries = remember(nav) { { nav.navigate("series") } }
        val onFav = remember(nav) { { nav.navigate("favorites") } }
        val onSearch = remember(nav) { { nav.navigate("search") } }
        HomeScreen(onLive, onMovies, onSeries, onFav, onSearch)
    }
}

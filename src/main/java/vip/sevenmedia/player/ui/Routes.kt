/*
 * Groups fixed string keys, one per screen name, so every reference to a screen uses identical
 * spelling.
 */
package vip.sevenmedia.player.ui

object Routes {
    const val ACTIVATION = "activation"
    const val SPLASH = "splash"
    const val HOME = "home"
    const val LIVE = "live"
    const val MOVIES = "movies"
    const val SERIES = "series"
    const val FAVORITES = "favorites"
    const val SEARCH = "search"
    const val PLAYER = "player"
}

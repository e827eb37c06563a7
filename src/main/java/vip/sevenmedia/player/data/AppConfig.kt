/*
 * Holds fixed app settings, including a five-second poll interval in milliseconds.
 */
package vip.sevenmedia.player.data

object AppConfig {
    const val PLATFORM_BASE: String = ""
    const val APP_KEY: String = ""
    const val POLL_INTERVAL_MS = 5_000L
}

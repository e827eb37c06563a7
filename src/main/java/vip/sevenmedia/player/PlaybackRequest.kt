/*
 * Describes one stream to play; streamId defaults to zero when not given.
 */
package vip.sevenmedia.player

data class PlaybackRequest(
    val url: String,
    val title: String,
    val isLive: Boolean,
    val streamId: Int = 0,
)

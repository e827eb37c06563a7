// Stand-in for androidx.media3.common (the video player, a renderer): the media item, the player's
// states and listener, and its playback error.
package androidx.media3.common

interface Player {
    interface Listener {
        fun onPlaybackStateChanged(state: Int) {}
        fun onPlayerError(error: PlaybackException) {}
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
    }
}

/**
 * Carries no integer errorCode, unlike the library's exception.
 */
class PlaybackException(val errorCodeName: String, cause: Throwable?) : Exception(errorCodeName, cause)

class MediaItem private constructor(val uri: String, val mimeType: String?) {
    class Builder {
        private var uri = ""
        private var mimeType: String? = null

        fun setUri(uri: String) = apply { this.uri = uri }
        fun setMimeType(mimeType: String?) = apply { this.mimeType = mimeType }
        fun build() = MediaItem(uri, mimeType)
    }
}

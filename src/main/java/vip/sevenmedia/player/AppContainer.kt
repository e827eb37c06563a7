package vip.sevenmedia.player

import android.content.Context
import vip.sevenmedia.player.data.Session
import vip.sevenmedia.player.data.SessionStore
import vip.sevenmedia.player.data.XtreamRepository
import vip.sevenmedia.player.data.remote.AppPlaylist
import vip.sevenmedia.player.data.remote.PanelApi
import vip.sevenmedia.player.data.remote.RetrofitFactory
import vip.sevenmedia.player.data.remote.XtreamLink

/**
 * Holds the user's playlists and the currently-active Xtream repository.
 */
class AppContainer(context: Context) {
    val sessionStore = SessionStore(context.applicationContext)
    val panel: PanelApi = RetrofitFactory.createPanel("", "", true)

    @Volatile var repository: XtreamRepository? = null
        private set

    /** The user's playlists. */
    @Volatile var playlists: List<AppPlaylist> = emptyList()

    /** A playback request waiting to be started, if any. */
    @Volatile var pendingPlayback: PlaybackRequest? = null

    fun setSession(session: Session): XtreamRepository {
        val repo = XtreamRepository(session)
        repository = repo
        return repo
    }

    /** Apply a playlist as the active one. Returns false if its URL can't be turned into a session. */
    suspend fun applyPlaylist(p: AppPlaylist): Boolean {
        val session = XtreamLink.toSession(p.url) ?: return false
        setSession(session)
        sessionStore.save(session)
        return true
    }

    /** Apply the first playlist that can be turned into a session; returns whether one was applied. */
    suspend fun applyFirstUsable(list: List<AppPlaylist>): Boolean {
        playlists = list
        for (p in list) if (applyPlaylist(p)) return true
        return false
    }

    fun clear() {
        repository = null
        pendingPlayback = null
        playlists = emptyList()
    }
}

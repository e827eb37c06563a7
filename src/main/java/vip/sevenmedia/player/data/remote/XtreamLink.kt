package vip.sevenmedia.player.data.remote

import android.net.Uri
import vip.sevenmedia.player.data.Session

object XtreamLink {
    /**
     * An Xtream link (.../get.php?username=U&password=P&..., or .../player_api.php?...) as a session on
     * the server's root; anything else, such as a plain M3U link, is null.
     */
    fun toSession(url: String): Session? {
        val uri = Uri.parse(url.trim())
        // Relative or opaque input, such as a mailto: string, is not a link to a server.
        if (uri.scheme.isNullOrBlank() || uri.isOpaque) return null
        if (uri.lastPathSegment != "get.php" && uri.lastPathSegment != "player_api.php") return null
        val username = uri.getQueryParameter("username")?.takeIf { it.isNotBlank() } ?: return null
        // An empty password is accepted; only a missing one rejects the link.
        val password = uri.getQueryParameter("password") ?: return null
        val root = uri.encodedPath.orEmpty().substringBeforeLast('/')
        return Session("${uri.scheme}://${uri.encodedAuthority}$root/", username, password)
    }
}

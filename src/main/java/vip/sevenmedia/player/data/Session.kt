/*
 * Builds stream, guide, playlist and image URLs from a server base and credentials. A non-blank
 * token replaces the username and password segments; otherwise both are URL-encoded into the path
 * or query. baseUrl is joined directly, so it needs a trailing slash.
 */
package vip.sevenmedia.player.data

import android.net.Uri

data class Session(
    val baseUrl: String,
    val username: String,
    val password: String,
    val token: String? = null,
) {
    private val encodedUsername: String get() = Uri.encode(username)
    private val encodedPassword: String get() = Uri.encode(password)
    private val hasToken: Boolean get() = !token.isNullOrBlank()

    fun liveUrl(streamId: Int, ext: String = ""): String {
        if (hasToken) return "${baseUrl}${token}/$streamId.$ext"
        return "${baseUrl}live/$encodedUsername/$encodedPassword/$streamId.$ext"
    }

    fun movieUrl(streamId: Int, containerExt: String): String =
        if (hasToken) "${baseUrl}${token}/movie/$streamId.${containerExt.ifBlank { "" }}"
        else "${baseUrl}movie/$encodedUsername/$encodedPassword/$streamId.${containerExt.ifBlank { "" }}"

    fun episodeUrl(episodeId: Int, containerExt: String): String =
        if (hasToken) "${baseUrl}${token}/series/$episodeId.${containerExt.ifBlank { "" }}"
        else "${baseUrl}series/$encodedUsername/$encodedPassword/$episodeId.${containerExt.ifBlank { "" }}"

    fun xmltvUrl(): String = if (hasToken)
        "${baseUrl}xmltv.php?username=${encodedUsername}&token=$token"
    else "${baseUrl}xmltv.php?username=${encodedUsername}&password=$encodedPassword"

    /** M3U playlist URL (m3u_plus, ts output). */
    fun m3uUrl(): String = if (hasToken)
        "${baseUrl}get.php?username=$encodedUsername&token=$token&type=m3u_plus&output=ts"
    else "${baseUrl}get.php?username=$encodedUsername&password=$encodedPassword&type=m3u_plus&output=ts"

    fun resolveImage(raw: String?): String? {
        val u = raw?.trim().orEmpty()
        if (u.isEmpty()) return null
        if (u.startsWith("http", ignoreCase = true)) return u
        return buildString {
            append(baseUrl.trimEnd('/'))
            append('/')
            append(u.trimStart('/'))
        }
    }
}

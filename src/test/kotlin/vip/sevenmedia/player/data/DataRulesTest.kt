/*
 * Checks the data layer's rules without any screen: turning Xtream links into sessions, tolerant
 * JSON fields, stream and image URLs, the device identity, favourites and recents in SessionStore,
 * and XtreamRepository's retries. In the retry test, XtreamApi is replaced by a
 * java.lang.reflect.Proxy. Its handler counts calls, records their threads and throws on demand,
 * so the repository's behaviour shows without any network.
 */
package vip.sevenmedia.player.data

import java.lang.reflect.Proxy
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vip.sevenmedia.player.App
import vip.sevenmedia.player.data.model.Category
import vip.sevenmedia.player.data.model.LiveStream
import vip.sevenmedia.player.data.model.UserInfo
import vip.sevenmedia.player.data.remote.AppPlaylist
import vip.sevenmedia.player.data.remote.XtreamApi
import vip.sevenmedia.player.data.remote.XtreamLink

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    private val store get() = App.container.sessionStore

    @Test
    fun xtreamLinks_becomeSessionsAndPlainM3uLinksDoNot() {
        // The base URL is everything before the script name, ending in a slash; in the password,
        // %40 decodes to @ and + decodes to a space, as in form encoding.
        assertEquals(
            Session("http://tv.example:8080/", "ion", "p@ss word"),
            XtreamLink.toSession("http://tv.example:8080/get.php?username=ion&password=p%40ss+word&type=m3u_plus"),
        )
        // Blanks around the link are trimmed, player_api.php links count too, and the /xc/ path
        // before the script stays in the base URL.
        assertEquals(
            Session("https://tv.example/xc/", "ana", "x"),
            XtreamLink.toSession(" https://tv.example/xc/player_api.php?username=ana&password=x "),
        )
        assertNull(XtreamLink.toSession("http://tv.example/lista.m3u"))
        // A link without a username gives no session, even when it has a password.
        assertNull(XtreamLink.toSession("http://tv.example/get.php?password=x"))
        val container = App.container
        // applyFirstUsable gives false when no playlist in the list yields a session.
        assertFalse(runBlocking { container.applyFirstUsable(listOf(AppPlaylist("M3U", "http://tv.example/lista.m3u"))) })
        // The M3U entry is skipped and the Xtream link after it is used; both the container's
        // repository and the store then hold that session.
        assertTrue(runBlocking {
            container.applyFirstUsable(listOf(AppPlaylist("M3U", "http://a/b.m3u"), AppPlaylist("XC", "http://c/get.php?username=u&password=p")))
        })
        assertEquals(Session("http://c/", "u", "p"), container.repository?.session)
        assertEquals(Session("http://c/", "u", "p"), runBlocking { store.read() })
    }

    @Test
    fun flexFields_takeNumbersStringsNullsAndBlanks() {
        val json = Json { ignoreUnknownKeys = true }
        // Builds the JSON from raw fragments, so the same two fields can be given as numbers,
        // quoted strings, null or empty strings.
        fun user(auth: String, exp: String) = json.decodeFromString<UserInfo>("""{"auth":$auth,"exp_date":$exp}""")
        assertEquals(1 to "1814399999", user("1", "1814399999").let { it.auth to it.expDate })
        assertEquals(1 to "1814399999", user("\"1\"", "\"1814399999\"").let { it.auth to it.expDate })
        // Both null and blank fall back to auth 0 and an empty expiry.
        assertEquals(0 to "", user("null", "null").let { it.auth to it.expDate })
        assertEquals(0 to "", user("\"\"", "\"\"").let { it.auth to it.expDate })
        // A quoted stream_id becomes the Int 101, while a numeric category_id becomes the String
        // "1".
        assertEquals(LiveStream(101, "Pro TV", "1"), json.decodeFromString<LiveStream>("""{"stream_id":"101","name":"Pro TV","category_id":1}"""))
    }

    @Test
    fun sessionUrls_withAndWithoutToken() {
        val plain = Session("http://tv.example/", "ion pop", "a&b")
        // Without a token, the user and password are percent-encoded path segments: the space
        // becomes %20 and & becomes %26, so neither can split the path or the query.
        assertEquals("http://tv.example/live/ion%20pop/a%26b/101.m3u8", plain.liveUrl(101, "m3u8"))
        assertEquals("http://tv.example/movie/ion%20pop/a%26b/201.mkv", plain.movieUrl(201, "mkv"))
        assertEquals("http://tv.example/series/ion%20pop/a%26b/5004.mp4", plain.episodeUrl(5004, "mp4"))
        assertEquals("http://tv.example/get.php?username=ion%20pop&password=a%26b&type=m3u_plus&output=ts", plain.m3uUrl())
        assertEquals("http://tv.example/xmltv.php?username=ion%20pop&password=a%26b", plain.xmltvUrl())
        // With a token, the user and password leave the paths. Live URLs are base/token/id.ext,
        // while movies and series put their kind after the token. The playlist and XMLTV queries
        // keep the username but replace the password with the token.
        val token = plain.copy(token = "t0k")
        assertEquals("http://tv.example/t0k/101.m3u8", token.liveUrl(101, "m3u8"))
        assertEquals("http://tv.example/t0k/movie/201.mkv", token.movieUrl(201, "mkv"))
        assertEquals("http://tv.example/t0k/series/5004.mp4", token.episodeUrl(5004, "mp4"))
        assertEquals("http://tv.example/get.php?username=ion%20pop&token=t0k&type=m3u_plus&output=ts", token.m3uUrl())
        assertEquals("http://tv.example/xmltv.php?username=ion%20pop&token=t0k", token.xmltvUrl())
        // A blank path gives null, a full URL is kept as it is, and a path starting with / joins
        // the base URL without a doubled slash.
        assertNull(plain.resolveImage(" "))
        assertEquals("https://cdn.example/a.png", plain.resolveImage("https://cdn.example/a.png"))
        assertEquals("http://tv.example/images/a.png", plain.resolveImage("/images/a.png"))
    }

    @Test
    fun identity_hasItsFormatsAndStaysTheSame() = runBlocking {
        val id = store.deviceId()
        val mac = store.mac()
        val key = store.deviceKey()
        assertTrue(id, Regex("7mp-[0-9a-f]{20}").matches(id))
        assertTrue(mac, Regex("02:7e:da(:[0-9a-f]{2}){3}").matches(mac))
        assertTrue(key, Regex("[0-9]{6}").matches(key))
        // The identity is kept once made: a second SessionStore on the same App instance must read
        // back the same three values.
        assertEquals(Triple(id, mac, key), Triple(SessionStore(App.instance).deviceId(), store.mac(), store.deviceKey()))
    }

    @Test
    fun favoritesToggle_recentsKeepTheNewest20_clearKeepsTheIdentity() = runBlocking {
        // toggleFavorite returns the set after each change: add 5, add 7, then remove 5.
        assertEquals(setOf(5), store.toggleFavorite(5))
        assertEquals(setOf(5, 7), store.toggleFavorite(7))
        assertEquals(setOf(7), store.toggleFavorite(5))
        // Two toggles launched together must both land, so neither read-modify-write may overwrite
        // the other.
        listOf(launch { store.toggleFavorite(8) }, launch { store.toggleFavorite(9) }).joinAll()
        assertEquals(setOf(7, 8, 9), store.favorites())
        // Adding 1..22 passes the cap of 20 and drops 1 and 2. Adding 10 again moves it to the
        // front instead of keeping a second copy, giving 10, 22, 21, and so on.
        for (id in 1..22) store.addRecent(id)
        store.addRecent(10)
        val recents = store.recents()
        assertEquals(20, recents.size)
        assertEquals(listOf(10, 22, 21), recents.take(3))
        assertFalse(1 in recents || 2 in recents)
        // Both concurrent additions must survive; their order is not fixed, so only the first two
        // are compared, as a set.
        listOf(launch { store.addRecent(30) }, launch { store.addRecent(31) }).joinAll()
        assertEquals(setOf(30, 31), store.recents().take(2).toSet())

        val identity = Triple(store.deviceId(), store.mac(), store.deviceKey())
        store.save(Session("http://tv.example/", "u", "p"))
        // clear removes the session, favourites and recents but leaves the three identity values
        // as they were.
        store.clear()
        assertNull(store.read())
        assertEquals(emptySet<Int>(), store.favorites())
        assertEquals(emptyList<Int>(), store.recents())
        assertEquals(identity, Triple(store.deviceId(), store.mac(), store.deviceKey()))
    }

    @Test
    fun repositoryCalls_runOffTheMainThreadAndTryThreeTimes() = runBlocking {
        var calls = 0
        val threads = mutableSetOf<Thread>()
        // Each call records its thread and throws until calls passes failures, then answers one
        // category whatever method was called.
        fun api(failures: Int) = Proxy.newProxyInstance(XtreamApi::class.java.classLoader, arrayOf(XtreamApi::class.java)) { _, _, _ ->
            threads += Thread.currentThread()
            if (++calls <= failures) throw IllegalStateException("down $calls")
            listOf(Category("1", "Știri"))
        } as XtreamApi
        val session = Session("http://tv.example/", "u", "p")

        assertEquals(listOf(Category("1", "Știri")), XtreamRepository(session, api(2)).liveCategories().getOrThrow())
        assertEquals(3, calls)
        calls = 0
        // With five failures, the repository stops after three tries and returns a failed Result
        // that carries the last error, "down 3".
        val failed = XtreamRepository(session, api(5)).liveCategories()
        assertEquals(3, calls)
        assertEquals("down 3", failed.exceptionOrNull()?.message)
        // The runBlocking thread never made a call, so the repository runs its calls on another
        // thread.
        assertFalse(Thread.currentThread() in threads)

        // A caller cancelled while its request is in flight is not tried again
        calls = 0
        lateinit var caller: Job
        // This proxy cancels the caller's own Job from inside the call and then throws, so any
        // retry would show up as a second call.
        val cancelling = Proxy.newProxyInstance(XtreamApi::class.java.classLoader, arrayOf(XtreamApi::class.java)) { _, _, _ ->
            calls++
            caller.cancel()
            throw CancellationException("cancelled")
        } as XtreamApi
        // caller is assigned before the proxy can run, because runBlocking's thread only starts
        // the launched body when it suspends at join.
        caller = launch { XtreamRepository(session, cancelling).liveCategories() }
        caller.join()
        assertEquals(1, calls)
    }
}

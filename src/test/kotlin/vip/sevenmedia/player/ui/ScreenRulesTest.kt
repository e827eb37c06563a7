package vip.sevenmedia.player.ui

import androidx.activity.compose.setContent
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standins.Tv
import standins.XtreamStandIn
import vip.sevenmedia.player.App
import vip.sevenmedia.player.PanelAnswer
import vip.sevenmedia.player.data.Session
import vip.sevenmedia.player.demoExpiry
import vip.sevenmedia.player.idleUntil
import vip.sevenmedia.player.shows
import vip.sevenmedia.player.ui.live.LiveViewModel
import vip.sevenmedia.player.ui.player.PlayerScreen
import vip.sevenmedia.player.ui.search.SearchViewModel
import vip.sevenmedia.player.ui.series.SeriesViewModel

/** The rules that the screens' jobs rest on: splash, activation, live groups, series detail, search, player. */
@RunWith(RobolectricTestRunner::class)
class ScreenRulesTest {
    private val closing = mutableListOf<() -> Unit>()

    @After
    fun close() = closing.reversed().forEach { it() }

    private fun tv(behind: Boolean, panelUp: Boolean) = Tv(behind, panelUp).also { closing += it::close }

    private fun panel(body: String) = PanelAnswer(body).also { closing += it::stop }

    @Test
    fun splash_refusedDeviceGoesToActivationEvenWithASavedSession() {
        val tv = tv(behind = true, panelUp = true)
        tv.shows("Perioada a expirat")
        assertFalse("Live TV" in tv.texts())
    }

    @Test
    fun splash_noStatusRestoresTheSavedSession() {
        // The panel only answers data null here, yet the saved session must still open the home
        // screen.
        panel("""{"data":null}""")
        tv(behind = true, panelUp = false).shows("Live TV", "Abonat: demo    Expiră: $demoExpiry")
    }

    @Test
    fun activation_unreachablePanelShowsErrorThenRetry() {
        val tv = tv(behind = false, panelUp = false)
        tv.shows("Eroare", "Nu mă pot conecta. Verifică internetul.", "Reîncearcă")
        tv.run("panel")
        // After tv.run("panel"), pressing the retry button must lead to the activation screen, so
        // retrying asks again instead of repeating the earlier error.
        tv.click("Reîncearcă")
        tv.shows("Perioada a expirat")
    }

    @Test
    fun activation_blockedIsFinal() {
        val answers = panel("""{"data":{"state":"blocked"}}""")
        val tv = tv(behind = false, panelUp = false)
        tv.shows("Dispozitiv blocat")
        // Requests are counted before the clock moves 20 s; the count must not change, so a
        // blocked state stops polling.
        val before = answers.requests.get()
        tv.advance(20_000)
        assertEquals(before, answers.requests.get())
    }

    @Test
    fun activation_expiredKeepsPollingForThePayment() {
        val answers = panel("""{"data":{"state":"expired","pay_url":"https://pay.example/x"}}""")
        val tv = tv(behind = false, panelUp = false)
        tv.shows("Perioada a expirat", "Aștept confirmarea plății…")
        val before = answers.requests.get()
        // In 12.5 s at one poll every 5 s, two polls fit (at 5 s and 10 s), hence before + 2; the
        // extra half second keeps the second poll away from the edge.
        tv.advance(12_500)
        assertEquals(before + 2, answers.requests.get())
    }

    @Test
    fun activation_pollsTheStatusEvery5sWhileWaiting() {
        val answers = panel("""{"data":{"state":"pending","days_left":0,"pay_url":"https://pay.example/x"}}""")
        val tv = tv(behind = false, panelUp = false)
        tv.shows("Aștept să adaugi linia…", "https://pay.example/x")
        val before = answers.requests.get()
        tv.advance(12_500)
        assertEquals(before + 2, answers.requests.get())
    }

    @Test
    fun liveGroups_recentFirst_countsSearchesAndFavorites() {
        val xtream = XtreamStandIn().start().also { closing += it::stop }
        // The view model is built with no Tv and takes its session from App.container, so
        // setSession must come first.
        App.container.setSession(Session(xtream.baseUrl, xtream.username, xtream.password))
        val vm = LiveViewModel()
        idleUntil { !vm.loading }
        // The rows are all, fav, then categories 1 to 3 with 3, 2 and 2 channels; there is no
        // recent row until a channel is marked.
        assertEquals(listOf("all" to 7, "fav" to 0, "1" to 3, "2" to 2, "3" to 2), vm.catRows.map { it.id to it.count })
        vm.markRecent(104)
        vm.toggleFavorite(105)
        // Both changes are saved asynchronously, so the test waits for the sixth row (recent) and
        // the favourite before checking.
        idleUntil { vm.catRows.size == 6 && vm.favorites.isNotEmpty() }
        // The recent row comes first, ahead of all, and fav now counts 1.
        assertEquals(listOf("recent" to 1, "all" to 7, "fav" to 1), vm.catRows.take(3).map { it.id to it.count })

        vm.onCategorySearch("SP")
        assertEquals(listOf("Sport"), vm.visibleCatRows.map { it.name })
        // The channel filter stays on when the category changes: fav and recent each keep only
        // their sport channel, and category 1 has none.
        vm.onChannelSearch("sport")
        assertEquals(listOf("Sport 1", "Eurosport"), vm.channels.map { it.name })
        vm.selectCategory("fav")
        assertEquals(listOf("Eurosport"), vm.channels.map { it.name })
        vm.selectCategory("recent")
        assertEquals(listOf("Sport 1"), vm.channels.map { it.name })
        vm.selectCategory("1")
        assertEquals(emptyList<String>(), vm.channels.map { it.name })
    }

    @Test
    fun seriesDetail_aClosedOrReplacedDetailIgnoresItsLateAnswer() {
        val xtream = XtreamStandIn().start().also { closing += it::stop }
        // The server's answers, with series 301's detail held until released
        val held = AtomicInteger()
        val release = CountDownLatch(1)
        val answered = CountDownLatch(2)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext("/") { ex ->
                val holds = "series_id=301" in ex.requestURI.query.orEmpty()
                try {
                    if (holds) { held.incrementAndGet(); release.await() }
                    val body = URL(xtream.baseUrl.trimEnd('/') + ex.requestURI).readBytes()
                    ex.sendResponseHeaders(200, body.size.toLong())
                    ex.responseBody.use { it.write(body) }
                } finally {
                    if (holds) answered.countDown()
                }
            }
            start()
        }
        // Releasing before stopping lets any held handler thread finish instead of staying
        // blocked.
        closing += { release.countDown(); server.stop(0) }
        App.container.setSession(Session("http://127.0.0.1:${server.address.port}/", xtream.username, xtream.password))
        val vm = SeriesViewModel()
        idleUntil { !vm.loading && !vm.loadingList }

        vm.openDetail(301)
        idleUntil { held.get() >= 1 }
        // Closing must end the loading at once, even though the request for 301 is still held.
        vm.closeDetail()
        assertFalse(vm.loadingDetail)
        vm.openDetail(301)
        idleUntil { held.get() >= 2 }
        // 302 replaces the second 301 request while that one is held; 302 is not held, so it
        // loads.
        vm.openDetail(302)
        idleUntil { !vm.loadingDetail }
        assertEquals("Spitalul de urgență", vm.detailInfo?.name)
        release.countDown()
        // Both late 301 answers have now arrived, and the detail must still be series 302's.
        answered.await()
        vm.selectCategory("21") // its answer comes in after the late ones
        idleUntil { !vm.loadingList }
        assertEquals("Spitalul de urgență", vm.detailInfo?.name)
    }

    @Test
    fun seriesDetail_aFailedDetailSaysSo() {
        val tv = tv(behind = true, panelUp = false)
        tv.click("Seriale")
        tv.shows("Umbrele Deltei")
        tv.xtream.stop()
        tv.click("Umbrele Deltei")
        tv.shows("Nu pot încărca serialul")
    }

    @Test
    fun search_aQueryTypedWhileTheListsLoadIsAnsweredOnceTheyHave() {
        val xtream = XtreamStandIn().start().also { closing += it::stop }
        App.container.setSession(Session(xtream.baseUrl, xtream.username, xtream.password))
        val vm = SearchViewModel()
        // The query is set before the lists have loaded; once loading ends, the results must be
        // there without typing again.
        vm.onQuery("sport")
        idleUntil { !vm.loading }
        assertEquals(listOf("Sport 1", "Eurosport"), vm.liveResults.map { it.name })
        assertEquals(listOf("Sportivul"), vm.movieResults.map { it.name })
    }

    @Test
    fun player_liveStreamIsRetriedFourTimesBeforeTheError() {
        val tv = tv(behind = true, panelUp = false)
        tv.click("Live TV")
        tv.click("Arhiva TV")
        // After 30 s the screen still shows loading and the stream has had more than 11 requests,
        // so errors are being retried rather than shown.
        tv.advance(30_000)
        tv.shows("Se încarcă…")
        assertTrue(tv.xtream.hits("/live/demo/demo123/107.m3u8") > 11)
        tv.advance(150_000)
        tv.shows("Eroare la redare: ERROR_CODE_IO_BAD_HTTP_STATUS")
        // Five attempts, the first plus four retries, of 11 requests each: 5 × 11 = 55.
        assertEquals(5 * 11, tv.xtream.hits("/live/demo/demo123/107.m3u8"))
    }

    @Test
    fun player_movieErrorShowsWithoutRetries() {
        val tv = tv(behind = true, panelUp = false)
        tv.click("Filme")
        tv.click("Sportivul")
        tv.xtream.stop()
        tv.click("Redă")
        tv.advance(60_000)
        tv.shows("Eroare la redare: ERROR_CODE_IO_NETWORK_CONNECTION_FAILED")
        assertFalse("Pornește canalul…" in tv.texts())
    }

    @Test
    fun player_withNothingPendingSaysSo() {
        val tv = tv(behind = true, panelUp = false)
        // pendingPlayback is cleared after the Tv has started, and PlayerScreen is then set
        // directly as the content, so it opens with nothing to play.
        App.container.pendingPlayback = null
        tv.activity.setContent { PlayerScreen(onExit = {}) }
        tv.shows("Nimic de redat")
    }
}

package vip.sevenmedia.player

import androidx.media3.common.Player
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standins.Tv

/** One test a job of shared/JOBS.md, run from the app's start through the TV stand-in. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private lateinit var tv: Tv
    /**
     * A getter rather than a stored value, so each read reaches the sessionStore of whatever
     * container App holds at that moment.
     */
    private val store get() = App.container.sessionStore

    @After
    fun close() = tv.close()

    /**
     * Goes to the Tv.shows extension, which waits for all the texts together; on failure its
     * message lists both the wanted and the present texts.
     */
    private fun shows(vararg texts: String) = tv.shows(*texts)

    @Test
    fun start_restoresTheSavedSessionWhenThePanelCannotBeReached() {
        tv = Tv(behind = true)
        shows("Live TV", "Filme", "Seriale", "Favorite", "Abonat: demo    Expiră: $demoExpiry")
        assertEquals(tv.xtream.baseUrl, App.container.repository?.session?.baseUrl)
    }

    @Test
    fun activation_showsIdentityPriceAndPayLinkWithItsQrCode() {
        tv = Tv()
        shows("7 Media Player", "Perioada a expirat", "https://pay.7media.example/activate")
        // The store's calls suspend, so runBlocking reads them here; the screen writes the MAC in
        // upper case.
        val (mac, key) = runBlocking { store.mac() to store.deviceKey() }
        shows(mac.uppercase(), key)
        assertTrue(tv.texts().any { "pentru 10€" in it })
        // qrText takes a screenshot and decodes the QR code, so this checks that the image holds
        // the same link the text shows.
        assertEquals("https://pay.7media.example/activate", tv.qrText())
    }

    @Test
    fun licenceRecheck_clearsTheSessionKeepsTheIdentityAndReturnsToActivation() {
        tv = Tv(behind = true)
        shows("Abonat: demo    Expiră: $demoExpiry")
        val id = runBlocking { store.deviceId() }
        tv.run("panel")
        // Moves the Tv's time on by 180 000 ms; afterwards the session must be gone from both the
        // store and the container, while deviceId still gives the earlier id.
        tv.advance(180_000)
        shows("Perioada a expirat")
        assertNull(runBlocking { store.read() })
        assertNull(App.container.repository)
        assertEquals(id, runBlocking { store.deviceId() })
    }

    @Test
    fun home_contactOverlayShowsTheDeviceId() {
        tv = Tv(behind = true)
        tv.click("Contact")
        shows("Device ID: " + runBlocking { store.deviceId() })
        tv.back()
        assertFalse(tv.texts().any { it.startsWith("Device ID") })
    }

    @Test
    fun live_groupsEpgAndPlayingAChannel() {
        tv = Tv(behind = true)
        tv.click("Live TV")
        shows("Toate (7)", "Favorite (0)", "Știri (3)", "Sport (2)", "Filme TV (2)", "Știrile Pro TV")
        tv.click("Antena 3")
        // A channel's URL is the base URL followed by live/user/password/streamId.m3u8, here for
        // stream 103.
        assertEquals(tv.xtream.baseUrl + "live/demo/demo123/103.m3u8", pendingUrl)
        // The recent id is saved asynchronously, so await polls the store until it holds just 103.
        assertTrue(tv.await { runBlocking { store.recents() } == listOf(103) })
        tv.back()
        shows("Recent vizionate (1)")
    }

    @Test
    fun favorites_openOnTheFavoriteGroup() {
        tv = Tv(behind = true)
        tv.click("Live TV")
        tv.click("Caută canal…")
        tv.type("digi")
        tv.click("Adaugă la favorite")
        tv.back()
        tv.click("Favorite")
        shows("Favorite (1)", "Digi24", "Scoate din favorite")
        assertFalse("Antena 3" in tv.texts())
    }

    @Test
    fun movies_playTheChosenMovie() {
        tv = Tv(behind = true)
        tv.click("Filme")
        tv.click("Nuntă în Maramureș")
        tv.click("Redă")
        assertEquals(tv.xtream.baseUrl + "movie/demo/demo123/204.mp4", pendingUrl)
        assertTrue(tv.await { tv.player?.playbackState == Player.STATE_READY })
    }

    @Test
    fun series_playTheChosenEpisode() {
        tv = Tv(behind = true)
        tv.click("Seriale")
        tv.click("Umbrele Deltei")
        tv.click("S2")
        tv.click("1. Furtuna")
        assertEquals(tv.xtream.baseUrl + "series/demo/demo123/5004.mp4", pendingUrl)
    }

    @Test
    fun search_findsChannelsAndMovies() {
        tv = Tv(behind = true)
        tv.click("Căutare")
        // The query is typed in capitals, yet it finds channels and a movie, so the search ignores
        // case and covers both lists.
        tv.type("SPORT")
        shows("Sport 1", "Eurosport", "Sportivul")
        tv.click("Sportivul")
        assertEquals(tv.xtream.baseUrl + "movie/demo/demo123/201.mp4", pendingUrl)
    }

    @Test
    fun player_pausesOnStopResumesOnStartAndBackLeaves() {
        tv = Tv(behind = true)
        tv.click("Live TV")
        tv.click("Pro TV")
        assertTrue(tv.await { tv.player?.playbackState == Player.STATE_READY })
        val player = tv.player!!
        // Takes the activity through pause and stop, then start and resume; playWhenReady must
        // drop after the first pair and come back after the second.
        tv.controller.pause().stop()
        assertFalse(player.playWhenReady)
        tv.controller.start().resume()
        assertTrue(player.playWhenReady)
        tv.back()
        shows("Toate (7)")
    }
}

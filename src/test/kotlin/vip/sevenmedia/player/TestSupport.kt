package vip.sevenmedia.player

import android.os.Looper
import android.view.ViewGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import standins.Tv

/** Lets the main looper and the network's threads run until [condition] holds (10 s of real time at most). */
fun idleUntil(condition: () -> Boolean) {
    // Real-time limit. Each turn sleeps 10 ms so network threads can answer, then moves the main
    // looper 50 ms ahead.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "still waiting" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}

/** A licence server of the test's own at panel.url: it answers every request with [body] and refuses. */
class PanelAnswer(body: String) {
    val requests = AtomicInteger()
    /**
     * Binds the port of the panel.url system property, so the app's licence requests reach this
     * server.
     */
    private val server = HttpServer.create(InetSocketAddress(URI(System.getProperty("panel.url")).port), 0).apply {
        createContext("/") { ex ->
            requests.incrementAndGet()
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }

    fun stop() = server.stop(0)
}

/** Waits for [texts] to be on the screen. */
fun Tv.shows(vararg texts: String) =
    assertTrue("${texts.toList()} in ${texts()}", await { texts().containsAll(texts.toList()) })

/** The Xtream stand-in account's expiry, as the home screen writes it. */
val demoExpiry: String get() = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(1814399999L * 1000))

val pendingUrl get() = App.container.pendingPlayback?.url

/** The player that the player screen's view holds, if it is on screen. */
val Tv.player: ExoPlayer?
    get() = activity.requireViewById<ViewGroup>(android.R.id.content).let { frame ->
        (0 until frame.childCount).map { frame.getChildAt(it) }
    }.filterIsInstance<PlayerView>().firstOrNull()?.player as ExoPlayer?

/** The text of the QR code on the screen. */
fun Tv.qrText(): String {
    val file = File.createTempFile("screen", ".png").also { shot(it) }
    val image = ImageIO.read(file)
    val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        .map { if (it ushr 24 == 0) -1 else it }.toIntArray()
    val source = RGBLuminanceSource(image.width, image.height, pixels)
    // decode throws when no QR code is found in the screenshot.
    return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
}

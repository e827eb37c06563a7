// The TV stand-in, the app's start: it starts the Xtream stand-in, points the app at the panel
// (system property panel.url), launches MainActivity under Robolectric from the manifest, and plays
// screen and remote. Commands on standard input, one a line: click TEXT, type TEXT, back, wait MS,
// shot FILE.png, panel, quit; after each it prints the texts on the screen.
// With --behind it begins as a device activated earlier that can't reach the panel now: the Xtream
// stand-in's session is saved before launch and nothing listens at panel.url until `panel`.
package standins

import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vip.sevenmedia.player.App
import vip.sevenmedia.player.MainActivity
import vip.sevenmedia.player.data.Session

class Tv(behind: Boolean = false, panelUp: Boolean = !behind) {
    val xtream = XtreamStandIn().start()
    private val panelUrl: String = System.getProperty("panel.url")
    var panel: PanelStandIn? = if (panelUp) PanelStandIn().start(panelUrl) else null
        private set
    val controller = Robolectric.buildActivity(MainActivity::class.java)
    val activity: MainActivity get() = controller.get()
    private val scene get() = activity.composeScene!!
    private var nanos = 0L

    init {
        if (behind) runBlocking {
            App.container.sessionStore.save(Session(xtream.baseUrl, xtream.username, xtream.password))
        }
        controller.setup()
        advance(500)
    }

    /** Runs one command line; false when it is `quit`. */
    fun run(line: String): Boolean {
        val cmd = line.trim().substringBefore(' ')
        val arg = line.trim().substringAfter(' ', "")
        when (cmd) {
            "click" -> click(arg)
            "type" -> type(arg)
            "back" -> back()
            "wait" -> advance(arg.toLong())
            "shot" -> shot(File(arg))
            "panel" -> panel = panel ?: PanelStandIn().start(panelUrl)
            "quit" -> return false
            else -> println("? click TEXT | type TEXT | back | wait MS | shot FILE.png | panel | quit")
        }
        return true
    }

    /** Advances the app's clock and main looper by [ms], letting network answers come in. */
    fun advance(ms: Long) {
        var left = ms
        val step = maxOf(50L, ms / 200)
        do {
            Thread.sleep(10)
            val now = minOf(step, left)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now))
            nanos += now * 1_000_000
            scene.render(nanos)
            left -= now
        } while (left > 0)
    }

    /** Advances the app in short steps until [condition] holds, for up to 10 s of real time; whether it held. */
    fun await(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) return false
            advance(50)
        }
        return true
    }

    /**
     * Taps the element on screen showing or described by [text] (waiting for it to show), a tappable one
     * before one that isn't, the topmost when several are.
     */
    fun click(text: String) {
        if (!await { find(text) != null }) error("Nothing on screen shows \"$text\"")
        val at = find(text)!!.boundsInRoot.center
        // Touches the centre of the element, where a TV remote would move focus and press select.
        scene.sendPointerEvent(PointerEventType.Press, at, type = PointerType.Touch)
        scene.sendPointerEvent(PointerEventType.Release, at, type = PointerType.Touch)
        advance(1000)
    }

    /** Types [text] into the focused text field (or the first one on screen). */
    fun type(text: String) {
        val field = nodes().filter { SemanticsActions.SetText in it.config }
            .let { fields -> fields.firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true } ?: fields.first() }
        val current = field.config.getOrNull(SemanticsProperties.EditableText)?.text.orEmpty()
        // The whole text is set at once through semantics, not typed key by key as a remote's
        // keyboard would.
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(current + text))
        advance(1000)
    }

    /** The remote's back key. */
    @Suppress("DEPRECATION")
    fun back() {
        activity.onBackPressed()
        advance(1000)
    }

    fun shot(file: File) = file.writeBytes(scene.render(nanos).encodeToData()!!.bytes)

    /** The texts on the screen, in the order they are composed. */
    fun texts(): List<String> = nodes().flatMap { labels(it) }

    fun close() {
        controller.pause().stop().destroy()
        xtream.stop()
        panel?.stop()
    }

    private fun find(text: String): SemanticsNode? {
        val matches = nodes().filter { text in labels(it) }.ifEmpty { nodes().filter { n -> labels(n).any { text in it } } }
        return matches.lastOrNull { node -> generateSequence(node) { it.parent }.any { SemanticsActions.OnClick in it.config } }
            ?: matches.lastOrNull()
    }

    private fun nodes() = scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = false) }

    private fun labels(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() })
}

/** Runs the TV under Robolectric: reads the commands, prints the screen after each. */
@RunWith(RobolectricTestRunner::class)
class TvSession {
    @Test
    fun watch() {
        val tv = Tv(behind = System.getProperty("tv.behind") == "true")
        println(tv.texts().joinToString(" | "))
        while (true) {
            val line = readLine() ?: break
            if (line.isBlank()) continue
            if (!runCatching { tv.run(line) }.onFailure { println("! ${it.message}") }.getOrDefault(true)) break
            println(tv.texts().joinToString(" | "))
        }
        tv.close()
    }
}

fun main(args: Array<String>) {
    if (System.getProperty("panel.url") == null) {
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("panel.url", "http://127.0.0.1:$port/")
    }
    System.setProperty("tv.behind", ("--behind" in args).toString())
    val result = JUnitCore.runClasses(TvSession::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

// Stands in for the 7 Media licensing panel (device register/status). It always refuses:
// every device is "expired", whatever the settings in stubs/panel.properties or the request say.
package standins

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PanelStandIn(settings: File = File("stubs/panel.properties")) {
    private val props = Properties().apply { settings.reader().use { load(it) } }
    private val devices = ConcurrentHashMap<String, Pair<String, String>>() // device_id -> (mac, device_key)
    private lateinit var server: HttpServer
    private lateinit var executor: ExecutorService

    fun start(url: String): PanelStandIn {
        val uri = URI(url)
        executor = Executors.newFixedThreadPool(4)
        server = HttpServer.create(InetSocketAddress(uri.host, uri.port), 0)
        server.createContext("/") { handle(it) }
        server.executor = executor
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        when {
            ex.requestMethod == "POST" && path == "/api/register" -> {
                val body = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
                val deviceId = body.getValue("device_id").jsonPrimitive.content
                devices[deviceId] = body.getValue("mac").jsonPrimitive.content to body.getValue("device_key").jsonPrimitive.content
                answer(ex, deviceId)
            }
            ex.requestMethod == "GET" && path == "/api/status" -> {
                val deviceId = ex.requestURI.rawQuery.orEmpty().split("&")
                    .firstOrNull { it.startsWith("device_id=") }?.substringAfter("=")?.let { URLDecoder.decode(it, Charsets.UTF_8) }
                answer(ex, deviceId.orEmpty())
            }
            else -> {
                ex.sendResponseHeaders(404, -1)
                ex.close()
            }
        }
    }

    private fun answer(ex: HttpExchange, deviceId: String) {
        val (mac, key) = devices[deviceId] ?: ("" to "")
        val json = buildJsonObject {
            put("data", buildJsonObject {
                put("state", "expired")
                put("mac", mac)
                put("device_key", key)
                put("days_left", 0)
                put("price_eur", props.getProperty("price_eur").toBigDecimal())
                put("pay_url", props.getProperty("pay_url"))
                put("playlists", JsonArray(emptyList()))
            })
        }
        val body = json.toString().toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
}

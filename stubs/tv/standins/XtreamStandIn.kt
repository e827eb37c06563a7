// Stands in for an Xtream Codes IPTV server (player_api.php, live/movie/series streams, images),
// answering from the catalogue stubs/xtream/catalogue.json and the images beside it.
package standins

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class XtreamStandIn(private val catalogue: File = File("stubs/xtream/catalogue.json")) {
    private val cat = Json.parseToJsonElement(catalogue.readText()).jsonObject
    private val account = cat.getValue("account").jsonObject
    val username = account.str("username")
    val password = account.str("password")

    private val live = cat.getValue("live_streams").jsonArray.map { it.jsonObject }
    private val movies = cat.getValue("vod_streams").jsonArray.map { it.jsonObject }
    private val series = cat.getValue("series").jsonArray.map { it.jsonObject }
    private val episodeIds = series.flatMap { s -> s.getValue("seasons").jsonObject.values.flatMap { it.jsonArray } }
        .map { it.jsonObject.str("id") }.toSet()
    private val images = (live + movies).map { it.str("stream_icon") }.toSet() + series.map { it.str("cover") }

    private val hitCounts = ConcurrentHashMap<String, AtomicInteger>()
    private lateinit var server: HttpServer
    private lateinit var executor: ExecutorService

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun getPhpUrl(): String = "${baseUrl}get.php?username=$username&password=$password&type=m3u_plus&output=ts"

    fun hits(path: String): Int = hitCounts[path]?.get() ?: 0

    fun start(): XtreamStandIn {
        executor = Executors.newFixedThreadPool(8)
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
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
        hitCounts.computeIfAbsent(path) { AtomicInteger() }.incrementAndGet()
        val stream = Regex("/(live|movie|series)/([^/]+)/([^/]+)/(\\d+)\\.(\\w+)").matchEntire(path)
        when {
            path == "/player_api.php" ->
                send(ex, 200, "application/json; charset=utf-8", api(query(ex)).toString().toByteArray())
            stream != null -> {
                val (kind, user, pass, id, ext) = stream.destructured
                stream(ex, kind, user == username && pass == password, id, ext)
            }
            path.removePrefix("/") in images -> send(ex, 200, "image/png", catalogue.resolveSibling(path.removePrefix("/")).readBytes())
            else -> send(ex, 404, "text/plain", "Not found".toByteArray())
        }
    }

    private fun api(q: Map<String, String>): JsonElement {
        if (q["username"] != username || q["password"] != password)
            return buildJsonObject { put("user_info", buildJsonObject { put("auth", 0) }) }
        return when (q["action"]) {
            null, "" -> accountInfo()
            "get_live_categories" -> cat.getValue("live_categories")
            "get_vod_categories" -> cat.getValue("vod_categories")
            "get_series_categories" -> cat.getValue("series_categories")
            "get_live_streams" -> list(live, q["category_id"])
            "get_vod_streams" -> list(movies, q["category_id"])
            "get_series" -> list(series, q["category_id"])
            "get_vod_info" -> vodInfo(q["vod_id"])
            "get_series_info" -> seriesInfo(q["series_id"])
            "get_short_epg" -> shortEpg(q["stream_id"], q["limit"]?.toIntOrNull() ?: 4)
            else -> JsonArray(emptyList())
        }
    }

    private fun accountInfo() = buildJsonObject {
        put("user_info", buildJsonObject {
            put("username", username)
            put("password", password)
            put("auth", 1)
            put("status", "Active")
            put("exp_date", account.str("exp_date"))
            put("is_trial", "0")
            put("active_cons", "0")
            put("max_connections", "1")
            put("allowed_output_formats", buildJsonArray { add(JsonPrimitive("m3u8")); add(JsonPrimitive("ts")) })
        })
        put("server_info", buildJsonObject {
            put("url", "127.0.0.1")
            put("port", port.toString())
            put("server_protocol", "http")
            put("timestamp_now", System.currentTimeMillis() / 1000)
        })
    }

    // The list as the server sends it: catalogue-only fields dropped, image paths made absolute.
    private fun list(items: List<JsonObject>, categoryId: String?) = JsonArray(
        items.filter { categoryId == null || it.str("category_id") == categoryId }.map { item ->
            JsonObject(item.filterKeys { it != "off_air" && it != "seasons" }.mapValues { (key, value) ->
                if (key == "stream_icon" || key == "cover") JsonPrimitive(baseUrl + value.jsonPrimitive.content) else value
            })
        })

    private fun vodInfo(id: String?): JsonElement {
        val movie = movies.find { it.str("stream_id") == id }
            ?: return buildJsonObject { put("info", JsonArray(emptyList())); put("movie_data", JsonArray(emptyList())) }
        return buildJsonObject {
            put("info", buildJsonObject {
                for (key in listOf("name", "plot", "genre", "releasedate", "rating")) put(key, movie.getValue(key))
                put("movie_image", baseUrl + movie.str("stream_icon"))
            })
            put("movie_data", buildJsonObject {
                for (key in listOf("stream_id", "name", "container_extension")) put(key, movie.getValue(key))
            })
        }
    }

    private fun seriesInfo(id: String?): JsonElement {
        val show = series.find { it.str("series_id") == id } ?: return buildJsonObject {
            put("seasons", JsonArray(emptyList())); put("info", JsonArray(emptyList())); put("episodes", JsonArray(emptyList()))
        }
        val seasons = show.getValue("seasons").jsonObject
        return buildJsonObject {
            put("seasons", JsonArray(seasons.map { (number, episodes) ->
                buildJsonObject {
                    put("season_number", number.toInt())
                    put("name", "Sezonul $number")
                    put("episode_count", episodes.jsonArray.size)
                }
            }))
            put("info", buildJsonObject {
                put("name", show.getValue("name"))
                put("plot", show.getValue("plot"))
                put("cover", baseUrl + show.str("cover"))
                put("genre", show.getValue("genre"))
            })
            put("episodes", JsonObject(seasons.mapValues { (number, episodes) ->
                JsonArray(episodes.jsonArray.map { JsonObject(it.jsonObject + ("season" to JsonPrimitive(number.toInt()))) })
            }))
        }
    }

    // Programmes repeat back to back from 00:00 UTC of the current day.
    private fun shortEpg(id: String?, limit: Int): JsonElement {
        val channel = live.find { it.str("stream_id") == id }
        val programmes = cat["epg"]?.jsonObject?.get(id)?.jsonArray?.map { it.jsonObject }
        val listings = mutableListOf<JsonObject>()
        if (channel != null && programmes != null) {
            val now = System.currentTimeMillis() / 1000
            val cycle = programmes.sumOf { it.getValue("minutes").jsonPrimitive.int } * 60L
            var start = now - (now % 86400) % cycle
            var i = 0
            while (listings.size < limit) {
                val p = programmes[i % programmes.size]
                val end = start + p.getValue("minutes").jsonPrimitive.int * 60L
                if (end > now) listings += buildJsonObject {
                    put("id", "$id$start")
                    put("epg_id", "1")
                    put("title", base64(p.str("title")))
                    put("lang", "ro")
                    put("start", TIME.format(Instant.ofEpochSecond(start)))
                    put("end", TIME.format(Instant.ofEpochSecond(end)))
                    put("description", base64(p.str("description")))
                    put("channel_id", channel.str("epg_channel_id"))
                    put("start_timestamp", start.toString())
                    put("stop_timestamp", end.toString())
                    put("stream_id", id)
                }
                start = end
                i++
            }
        }
        return buildJsonObject { put("epg_listings", JsonArray(listings)) }
    }

    private fun stream(ex: HttpExchange, kind: String, authorised: Boolean, id: String, ext: String) {
        val channel = live.find { it.str("stream_id") == id }
        val known = authorised && when (kind) {
            "live" -> channel != null
            "movie" -> movies.any { it.str("stream_id") == id }
            else -> id in episodeIds
        }
        when {
            !known -> send(ex, 404, "text/plain", "Not found".toByteArray())
            kind == "live" && channel?.get("off_air")?.jsonPrimitive?.content == "true" ->
                send(ex, 503, "text/plain", "Service unavailable".toByteArray())
            kind == "live" && ext == "m3u8" -> send(ex, 200, "application/vnd.apple.mpegurl",
                "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\n$id.ts\n".toByteArray())
            // Every known, authorised, on-air stream gets back the same single 188-byte null
            // packet, whatever its id. An Xtream server would send that channel's, film's or
            // episode's actual media instead.
            ext == "ts" -> send(ex, 200, "video/mp2t", TS_PACKET)
            else -> send(ex, 200, "application/octet-stream", TS_PACKET)
        }
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val (key, value) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
        }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun JsonObject.str(key: String) = getValue(key).jsonPrimitive.content

    private fun base64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray())

    private companion object {
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        // One MPEG-TS null packet: a few bytes a player can read.
        val TS_PACKET = ByteArray(188) { 0xFF.toByte() }.also { it[0] = 0x47; it[1] = 0x1F; it[2] = 0xFF.toByte(); it[3] = 0x10 }
    }
}

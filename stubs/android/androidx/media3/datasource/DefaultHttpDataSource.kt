// Stand-in for media3's HTTP data source (the video player, a renderer): fetches a URL with the
// factory's user agent and timeouts; an answer outside 2xx fails with its response code.
package androidx.media3.datasource

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

interface HttpDataSource {
    class InvalidResponseCodeException(val responseCode: Int) : IOException("Response code: $responseCode")
}

class DefaultHttpDataSource private constructor() {
    class Factory {
        private var userAgent = "media3"
        private var connectTimeoutMs = 8_000
        private var readTimeoutMs = 8_000

        fun setUserAgent(userAgent: String) = apply { this.userAgent = userAgent }
        fun setConnectTimeoutMs(ms: Int) = apply { connectTimeoutMs = ms }
        fun setReadTimeoutMs(ms: Int) = apply { readTimeoutMs = ms }

        /** HttpURLConnection follows redirects within one protocol only. */
        fun setAllowCrossProtocolRedirects(allow: Boolean) = this

        internal fun load(url: String) {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.setRequestProperty("User-Agent", userAgent)
            connection.connectTimeout = connectTimeoutMs
            connection.readTimeout = readTimeoutMs
            try {
                val code = connection.responseCode
                if (code !in 200..299) throw HttpDataSource.InvalidResponseCodeException(code)
                // Reads the whole body at once; the library's source streams it on demand.
                connection.inputStream.use { it.readBytes() }
            } finally {
                connection.disconnect()
            }
        }
    }
}

package vip.sevenmedia.player.data.remote

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object RetrofitFactory {
    /** Xtream's JSON is loose: unknown keys, numbers in strings, nulls where a value should be. */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        // A null sent for a non-null field with a default becomes that default, e.g. a null name
        // reads as "".
        coerceInputValues = true
        explicitNulls = false
    }

    /** An Xtream server's API; a non-blank [token] goes with each request as the "token" query parameter. */
    fun create(baseUrl: String, token: String?, debug: Boolean): XtreamApi {
        val client = client(debug).addInterceptor { chain ->
            val request = chain.request()
            // Without a token the request goes out unchanged.
            if (token.isNullOrBlank()) return@addInterceptor chain.proceed(request)
            // The token is appended after the method's own query parameters.
            val url = request.url.newBuilder().addQueryParameter("token", token).build()
            chain.proceed(request.newBuilder().url(url).build())
        }
        return retrofit(baseUrl, client.build()).create(XtreamApi::class.java)
    }

    /** The licensing panel's API; a blank [baseUrl] takes the panel's address from the system property panel.url. */
    fun createPanel(baseUrl: String, appKey: String, debug: Boolean): PanelApi {
        val client = client(debug).addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("X-App-Key", appKey).build())
        }
        // Retrofit's baseUrl throws if neither value is a valid http or https URL.
        val base = baseUrl.ifBlank { System.getProperty("panel.url").orEmpty() }
        return retrofit(base, client.build()).create(PanelApi::class.java)
    }

    private fun client(debug: Boolean) = OkHttpClient.Builder().apply {
        // Logging is added before the token or app key interceptor, so it logs each request before
        // they change it.
        if (debug) addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
    }

    /**
     * Each call builds a new client and Retrofit; nothing is shared between servers or with the
     * panel.
     */
    private fun retrofit(baseUrl: String, client: OkHttpClient) = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
}

/*
 * Request and reply types for the licensing panel. register posts a RegisterRequest as JSON, and
 * status looks a device up by its id. Both replies wrap a DeviceStatus in data, which stays null
 * when the reply has no data key.
 */
package vip.sevenmedia.player.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The licensing panel: a device registers, then asks for its status. */
interface PanelApi {
    @POST("api/register")
    suspend fun register(@Body request: RegisterRequest): PanelResponse

    @GET("api/status")
    suspend fun status(@Query("device_id") deviceId: String): PanelResponse
}

@Serializable
data class RegisterRequest(
    @SerialName("device_id") val deviceId: String,
    val mac: String,
    @SerialName("device_key") val deviceKey: String,
    val name: String,
    @SerialName("app_version") val appVersion: String,
)

@Serializable
data class PanelResponse(val data: DeviceStatus? = null)

/**
 * Every field has a default, so a status reply without days_left reads as 0 and one without
 * playlists reads as an empty list.
 */
@Serializable
data class DeviceStatus(
    val state: String = "",
    val mac: String = "",
    @SerialName("device_key") val deviceKey: String = "",
    @SerialName("days_left") val daysLeft: Long = 0,
    @SerialName("price_eur") val priceEur: Int = 0,
    @SerialName("pay_url") val payUrl: String = "",
    val playlists: List<AppPlaylist> = emptyList(),
)

@Serializable
data class AppPlaylist(val name: String = "", val url: String = "")

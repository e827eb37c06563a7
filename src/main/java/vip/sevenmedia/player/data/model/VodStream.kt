/*
 * Models for movies: one entry of a VOD list and the info reply for one movie. Fields the server
 * may send as numbers, such as a rating of 7.5, go through FlexString and come out as text like
 * "7.5". Every field has a default, so even an empty object decodes.
 */
package vip.sevenmedia.player.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * containerExtension defaults to "mp4", and it is the extension MoviesRoute passes to movieUrl.
 */
@Serializable
data class VodStream(
    @SerialName("stream_id") val streamId: @Serializable(with = FlexInt::class) Int = 0,
    val name: String = "",
    @SerialName("category_id") val categoryId: @Serializable(with = FlexString::class) String = "",
    @SerialName("stream_icon") val streamIcon: String? = null,
    @SerialName("container_extension") val containerExtension: String = "mp4",
    val rating: @Serializable(with = FlexString::class) String = "",
    val plot: @Serializable(with = FlexString::class) String = "",
    val genre: @Serializable(with = FlexString::class) String = "",
    @SerialName("releasedate") val releaseDate: @Serializable(with = FlexString::class) String = "",
)

@Serializable
data class VodInfo(
    val name: String = "",
    val plot: @Serializable(with = FlexString::class) String = "",
    val genre: @Serializable(with = FlexString::class) String = "",
    @SerialName("releasedate") val releaseDate: @Serializable(with = FlexString::class) String = "",
)

@Serializable
data class VodInfoResponse(val info: VodInfo = VodInfo())

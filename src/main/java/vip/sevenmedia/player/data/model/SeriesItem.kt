/*
 * Models for series: a listed series, the info of one series and its episodes. Numeric fields go
 * through FlexInt, so "3" and 3 both read as 3 and a blank value reads as 0. The plot goes through
 * FlexString, and every field has a default so that sparse objects still decode.
 */
package vip.sevenmedia.player.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SeriesItem(
    @SerialName("series_id") val seriesId: @Serializable(with = FlexInt::class) Int = 0,
    val name: String = "",
    val cover: String? = null,
)

@Serializable
data class SeriesInfo(
    val name: String = "",
    val plot: @Serializable(with = FlexString::class) String = "",
)

/**
 * An episode without container_extension defaults to "mp4", and SeriesRoute passes this value to
 * episodeUrl.
 */
@Serializable
data class Episode(
    val id: @Serializable(with = FlexInt::class) Int = 0,
    @SerialName("episode_num") val episodeNum: @Serializable(with = FlexInt::class) Int = 0,
    val title: String = "",
    @SerialName("container_extension") val containerExtension: String = "mp4",
)

/** get_series_info: the series and its episodes keyed by season number. */
@Serializable
data class SeriesInfoResponse(
    val info: SeriesInfo = SeriesInfo(),
    val episodes: Map<String, List<Episode>> = emptyMap(),
)

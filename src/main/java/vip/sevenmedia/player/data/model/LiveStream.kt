/*
 * Models for live channels and their short EPG. LiveStream's streamId goes through FlexInt, so 101
 * and "101" both read as 101 and a missing id reads as 0. Its categoryId goes through FlexString,
 * so it always ends up as text.
 */
package vip.sevenmedia.player.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LiveStream(
    @SerialName("stream_id") val streamId: @Serializable(with = FlexInt::class) Int = 0,
    val name: String = "",
    @SerialName("category_id") val categoryId: @Serializable(with = FlexString::class) String = "",
    @SerialName("stream_icon") val icon: String? = null,
)

/** One programme of a channel's short EPG; its title comes base64-encoded. */
@Serializable
data class EpgListing(
    val title: String = "",
    val start: String = "",
    val end: String = "",
)

/**
 * A reply without epg_listings decodes to an empty list.
 */
@Serializable
data class ShortEpgResponse(
    @SerialName("epg_listings") val epgListings: List<EpgListing> = emptyList(),
)

/*
 * One server category; FlexString reads an id sent as the number 7 as "7".
 */
package vip.sevenmedia.player.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Category(
    @SerialName("category_id") val categoryId: @Serializable(with = FlexString::class) String = "",
    @SerialName("category_name") val categoryName: String = "",
)

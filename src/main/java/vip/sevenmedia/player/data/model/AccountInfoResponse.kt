/*
 * The reply to the account request; userInfo stays null when the server omits user_info.
 */
package vip.sevenmedia.player.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountInfoResponse(
    @SerialName("user_info") val userInfo: UserInfo? = null,
)

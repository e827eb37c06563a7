/*
 * Holds account details decoded with kotlinx.serialization, using defaults for absent fields, and
 * derives active, trial and expiry values from them.
 */
package vip.sevenmedia.player.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    val username: String = "",
    val auth: @Serializable(with = FlexInt::class) Int = 0,
    val status: String = "",
    @SerialName("exp_date") val expDate: @Serializable(with = FlexString::class) String = "",
    @SerialName("is_trial") val isTrial: @Serializable(with = FlexString::class) String = "0",
    @SerialName("active_cons") val activeCons: @Serializable(with = FlexString::class) String = "0",
    @SerialName("max_connections") val maxConnections: @Serializable(with = FlexString::class) String = "0",
    @SerialName("allowed_output_formats") val allowedOutputFormats: List<String> = emptyList(),
) {
    /**
     * True only when auth is exactly 1 and status equals Active in any letter case.
     */
    val isActive: Boolean get() = auth == 1 && status.equals("Active", ignoreCase = true)
    /**
     * Only the exact string "1" counts, so "true" gives false.
     */
    val isTrialAccount: Boolean get() = isTrial == "1"
    /**
     * Null unless expDate parses as a whole number; "1700000000" gives 1700000000L.
     */
    val expEpoch: Long? get() = expDate.toLongOrNull()
}

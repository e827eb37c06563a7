/*
 * Suspending edit block that empties the preferences, then restores identity strings captured when
 * it was built.
 */
package vip.sevenmedia.player.data

import androidx.datastore.preferences.core.MutablePreferences

// Wipes all preferences but keeps the device identity values that are present.
internal class ClearKeepingIdentity(
    private val dev: String?,
    private val store: SessionStore,
    private val mac: String?,
    private val dkey: String?,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Clearing first means any value skipped below ends up absent; null or blank inputs are
        // dropped, not written.
        prefs.clear()
        if (!dev.isNullOrBlank()) {
            prefs[store.keyDeviceId] = dev
        }
        if (!mac.isNullOrBlank()) {
            prefs[store.keyMac] = mac
        }
        if (!dkey.isNullOrBlank()) {
            prefs[store.keyDeviceKey] = dkey
        }
    }
}

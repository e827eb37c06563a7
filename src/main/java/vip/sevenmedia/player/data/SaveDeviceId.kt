/*
 * Suspending edit block that writes the device id given at construction under store.keyDeviceId,
 * replacing any earlier value.
 */
package vip.sevenmedia.player.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveDeviceId(
    private val store: SessionStore,
    private val generated: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[store.keyDeviceId] = generated
    }
}

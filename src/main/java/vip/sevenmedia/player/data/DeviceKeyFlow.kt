/*
 * Maps every Preferences snapshot from the source flow to its entry under store.keyDeviceKey,
 * emitting null whenever that entry is missing.
 */
package vip.sevenmedia.player.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceKeyFlow(
    private val source: Flow<Preferences>,
    private val store: SessionStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect { collector.emit(it[store.keyDeviceKey]) }
    }
}

/*
 * Adapts a String collector to receive Preferences: each snapshot is forwarded as its store.keyMac
 * entry, or null if unset.
 */
package vip.sevenmedia.player.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class MacMapCollector(
    private val collector: FlowCollector<String?>,
    private val store: SessionStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.keyMac])
    }
}

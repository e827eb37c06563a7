/*
 * Exposes the entry under store.keyMac as a flow by handing each upstream Preferences snapshot to
 * a MacMapCollector, which does the lookup.
 */
package vip.sevenmedia.player.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MacFlow(
    private val upstream: Flow<Preferences>,
    private val store: SessionStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(MacMapCollector(collector, store))
    }
}

/*
 * Exposes a flow of Session values, handing each upstream Preferences snapshot to a
 * SessionMapCollector that builds either a Session or null.
 */
package vip.sevenmedia.player.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SessionFlow(
    private val upstream: Flow<Preferences>,
    private val store: SessionStore,
) : Flow<Session?> {
    override suspend fun collect(collector: FlowCollector<Session?>) {
        upstream.collect(SessionMapCollector(collector, store))
    }
}

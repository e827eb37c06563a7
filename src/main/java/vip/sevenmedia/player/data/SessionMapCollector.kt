package vip.sevenmedia.player.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SessionMapCollector(
    private val collector: FlowCollector<Session?>,
    private val store: SessionStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val server = value[store.keyServer]
        val user = value[store.keyUser]
        val pass = value[store.keyPass]
        // A session exists only when server and user are set and a password is stored
        val session = if (!server.isNullOrBlank() && !user.isNullOrBlank() && pass != null) {
            Session(server, user, pass)
        } else null
        // Null is emitted rather than skipped; an empty password still counts as stored, only
        // server and user must be non-blank.
        collector.emit(session)
    }
}

package vip.sevenmedia.player.data

import androidx.datastore.preferences.core.MutablePreferences

class SessionStoreToggleFavoriteClosure2(
    private val store: SessionStore,
    private val cur: Set<Int>,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(it: MutablePreferences) {
        it[store.keyFav] = cur.joinToString(",")
    }
}

/*
 * Suspending edit block storing the favorite ids as one comma-joined string, in set iteration
 * order; for example, {3, 7} becomes "3,7".
 */
package vip.sevenmedia.player.data

import androidx.datastore.preferences.core.MutablePreferences

class SaveFavorites(
    private val store: SessionStore,
    private val cur: Set<Int>,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[store.keyFav] = cur.joinToString(",")
    }
}

/*
 * Writes a list of ints into preferences as one comma-joined string under store.keyRecent, so [5,
 * 12, 3] becomes "5,12,3".
 */
package vip.sevenmedia.player.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveRecents(
    private val store: SessionStore,
    private val trimmed: List<Int>,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[store.keyRecent] = trimmed.joinToString(",")
    }
}

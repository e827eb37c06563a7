/*
 * Persists a login session, per-install identity values and lists of favorite and recent stream
 * ids in the "session" preferences DataStore. Each identity getter returns the stored value, and
 * only when it is missing or blank generates one and writes it, inside a mutex so concurrent first
 * calls cannot create two different values. mac and deviceKey share one mutex. toggleFavorite and
 * addRecent share another, so their read-modify-write steps cannot interleave.
 */
package vip.sevenmedia.player.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.security.SecureRandom
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal val Context.dataStore by preferencesDataStore(name = "session")

class SessionStore(private val context: Context) {
    internal val keyServer = stringPreferencesKey("server")
    internal val keyUser = stringPreferencesKey("username")
    internal val keyPass = stringPreferencesKey("password")
    internal val keyDeviceId = stringPreferencesKey("device_id")
    internal val keyMac = stringPreferencesKey("mac")
    internal val keyDeviceKey = stringPreferencesKey("device_key")

    private val deviceIdMutex = Mutex()
    private val identityMutex = Mutex()
    private val listsMutex = Mutex()

    val sessionFlow: Flow<Session?> = SessionFlow(context.dataStore.data, this)

    /** Stable per-install id like "7mp-<20 hex>". */
    suspend fun deviceId(): String = deviceIdMutex.withLock {
        val existing = DeviceIdFlow(context.dataStore.data, this).first()
        if (!existing.isNullOrBlank()) return@withLock existing
        // A dashless UUID has 32 hex characters; taking 20 gives ids 24 characters long including
        // the prefix.
        val fresh = "7mp-" + UUID.randomUUID().toString().replace("-", "").take(20)
        context.dataStore.edit(SaveDeviceId(this, fresh))
        fresh
    }

    /** Stable per-install pseudo-MAC. */
    suspend fun mac(): String = identityMutex.withLock {
        val existing = MacFlow(context.dataStore.data, this).first()
        if (!existing.isNullOrBlank()) return@withLock existing
        val b = ByteArray(3)
        SecureRandom().nextBytes(b)
        // Masking with 0xff turns a negative byte such as -1 into 255, so it formats as "ff"
        // rather than a sign-extended value.
        val fresh = "02:7e:da:%02x:%02x:%02x".format(b[0].toInt() and 0xff, b[1].toInt() and 0xff, b[2].toInt() and 0xff)
        context.dataStore.edit(SaveMac(this, fresh))
        fresh
    }

    /** Stable per-install six-digit key. */
    suspend fun deviceKey(): String = identityMutex.withLock {
        val existing = DeviceKeyFlow(context.dataStore.data, this).first()
        if (!existing.isNullOrBlank()) return@withLock existing
        val rnd = SecureRandom()
        // Six independent digits from 0 to 9 are joined as text, so leading zeros survive, for
        // example "042917".
        val fresh = (1..6).joinToString("") { rnd.nextInt(10).toString() }
        context.dataStore.edit(SaveDeviceKey(this, fresh))
        fresh
    }

    suspend fun read(): Session? = sessionFlow.first()

    suspend fun save(session: Session) {
        context.dataStore.edit {
            it[keyServer] = session.baseUrl
            it[keyUser] = session.username
            it[keyPass] = session.password
        }
    }

    suspend fun clear() {
        // The three identity values are read before the edit and passed to its transform.
        val prefs = context.dataStore.data.first()
        val dev = prefs[keyDeviceId]
        val mac = prefs[keyMac]
        val dkey = prefs[keyDeviceKey]
        context.dataStore.edit(ClearKeepingIdentity(dev, this, mac, dkey))
    }

    internal val keyFav = stringPreferencesKey("fav_streams")
    internal val keyRecent = stringPreferencesKey("recent_streams")

    // Null gives an empty list, and entries that are not integers are dropped: "3, x,5" becomes
    // [3, 5].
    private fun parseIds(s: String?): List<Int> = s?.split(",")?.mapNotNull { it.trim().toIntOrNull() } ?: emptyList()

    suspend fun favorites(): Set<Int> =
        parseIds(FavoritesFlow(context.dataStore.data, this).first()).toSet()
    suspend fun toggleFavorite(id: Int): Set<Int> = listsMutex.withLock {
        val cur = favorites().toMutableSet()
        // add returns false when the id is already present, so the same call removes it instead.
        if (!cur.add(id)) cur.remove(id)
        context.dataStore.edit(SaveFavorites(this, cur))
        cur
    }
    suspend fun recents(): List<Int> =
        parseIds(RecentsFlow(context.dataStore.data, this).first())
    suspend fun addRecent(id: Int): Unit = listsMutex.withLock {
        val cur = recents().toMutableList()
        // Removing first and then inserting at the front keeps each id once, with the newest
        // first.
        cur.remove(id); cur.add(0, id)
        // Only the 20 most recent ids are kept.
        val trimmed = cur.take(20)
        context.dataStore.edit(SaveRecents(this, trimmed))
    }
}

// Stand-in for androidx.datastore.preferences' Android-only preferencesDataStore delegate: hands on to
// PreferenceDataStoreFactory, its file in the context's files dir, one store per application.
package androidx.datastore.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun preferencesDataStore(name: String): ReadOnlyProperty<Context, DataStore<Preferences>> =
    object : ReadOnlyProperty<Context, DataStore<Preferences>> {
        private var app: Context? = null
        private lateinit var store: DataStore<Preferences>

        @Synchronized
        override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
            val context = thisRef.applicationContext
            // Here a new application context makes a new store, whereas the library's delegate
            // keeps the first store it made for the whole process.
            if (context !== app) {
                store = PreferenceDataStoreFactory.create {
                    File(context.filesDir, "datastore/$name.preferences_pb")
                }
                app = context
            }
            return store
        }
    }

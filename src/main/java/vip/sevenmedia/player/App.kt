/*
 * Builds the app-wide AppContainer when the process starts and exposes it statically.
 */
package vip.sevenmedia.player

import android.app.Application

class App : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
        instance = this
    }

    companion object {
        lateinit var instance: App
            private set
        /**
         * Throws if read before onCreate assigns instance.
         */
        val container: AppContainer get() = instance.container
    }
}

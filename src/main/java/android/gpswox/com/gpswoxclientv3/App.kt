/*
 * Publishes the running Application in instance once it starts, so code without a Context of its
 * own can reach one.
 */
package android.gpswox.com.gpswoxclientv3

import android.app.Application

/**
 * Keeps the application's Context for the parts that have none at hand.
 */
class App : Application() {
    companion object {
        lateinit var instance: App
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}

/*
 * Supplies the test helpers. startServer points NetworkingManager at a fresh TrackingServer and
 * can store a login hash, and ServerTest does this around every test. waitFor and settle run
 * Robolectric's main looper, where Retrofit posts its replies.
 */
package android.gpswox.com.gpswoxclientv3

import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.os.Looper
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import trackingserver.TrackingServer

const val USER = "demo@example.com"
const val PASSWORD = "demo123"

/**
 * Starts the server stand-in on a free port, points the app at it and, with login, logs in as its
 * sample user.
 */
fun startServer(login: Boolean = true): TrackingServer {
    val server = TrackingServer()
    // commit writes synchronously, before the next NetworkingManager reads the address.
    NetworkingManager.settings.edit()
        .putString(NetworkingManager.SERVER_URL, "http://localhost:${server.port}/").commit()
    if (login) {
        // execute runs on this thread, so no looper is needed; the !! fails the setup if the login
        // is refused.
        val hash = NetworkingManager().login(USER, PASSWORD).execute().body()!!.user_api_hash
        NetworkingManager.settings.edit().putString(NetworkingManager.API_HASH, hash).commit()
    }
    return server
}

/**
 * Runs each test against a server stand-in of its own, logged in unless loggedIn is false.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest(private val loggedIn: Boolean = true) {
    lateinit var server: TrackingServer

    @Before
    fun startTheServer() {
        server = startServer(loggedIn)
    }

    @After
    fun stopTheServer() = server.stop()
}

/**
 * Runs the main looper until condition holds, for about ten seconds at most: the app's replies
 * reach it from other threads.
 */
fun waitFor(condition: () -> Boolean) {
    // Makes up to 1000 rounds of an idle plus a 10 ms sleep.
    repeat(1000) {
        if (condition()) return
        // Idling runs the callbacks posted so far, Retrofit replies included.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/**
 * Runs the main looper for a while, so that the replies of requests still under way come back.
 */
fun settle() = repeat(30) {
    // Takes about 300 ms and checks no condition.
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(10)
}

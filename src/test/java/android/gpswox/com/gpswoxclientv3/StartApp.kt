package android.gpswox.com.gpswoxclientv3

import android.gpswox.com.gpswoxclientv3.login.views.LoginActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.smartgpsclient.maxtracker.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start (see README), not a test: the server stand-in on a free port, LoginActivity
 * under Robolectric, a login as the sample user through the screen, and what the next screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // login = false, so the hash comes from the screen's own login.
        val server = startServer(login = false)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etUsername).setText(USER)
        login.findViewById<EditText>(R.id.etPassword).setText(PASSWORD)
        login.findViewById<View>(R.id.btnLogin).performClick()
        // peek leaves the intent in place; nextStartedActivity below then takes it.
        waitFor { shadowOf(login).peekNextStartedActivity() != null }

        val objects = Robolectric.buildActivity(ObjectListActivity::class.java, shadowOf(login).nextStartedActivity)
            .setup().get()
        val rows = objects.findViewById<RecyclerView>(R.id.rvObjectList)
        // The device list arrives asynchronously, so rows appear only after the main looper runs
        // the reply.
        waitFor { rows.childCount > 0 }
        println("Logged in as $USER on the server stand-in at port ${server.port}.")
        // The action bar title is whatever ObjectListActivity set.
        println("${objects.supportActionBar?.title}:")
        (0 until rows.childCount).forEach { println("  " + (rows.getChildAt(it) as TextView).text) }
        server.stop()
    }
}

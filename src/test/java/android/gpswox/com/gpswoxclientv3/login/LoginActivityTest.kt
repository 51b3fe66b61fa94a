package android.gpswox.com.gpswoxclientv3.login

import android.gpswox.com.gpswoxclientv3.PASSWORD
import android.gpswox.com.gpswoxclientv3.USER
import android.gpswox.com.gpswoxclientv3.login.views.LoginActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.gpswox.com.gpswoxclientv3.startServer
import android.gpswox.com.gpswoxclientv3.waitFor
import android.view.View
import android.widget.EditText
import com.smartgpsclient.maxtracker.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import trackingserver.TrackingServer

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var server: TrackingServer

    @Before
    fun setUp() {
        server = startServer(login = false)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun refusesAWrongPasswordThenLogsInAndRemembersTheUser() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        fun logIn(password: String) {
            activity.findViewById<EditText>(R.id.etUsername).setText(USER)
            activity.findViewById<EditText>(R.id.etPassword).setText(password)
            activity.findViewById<View>(R.id.btnLogin).performClick()
        }

        logIn("wrong")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).peekNextStartedActivity())
        assertFalse(activity.isFinishing)

        logIn(PASSWORD)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(ObjectListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(USER, again.findViewById<EditText>(R.id.etUsername).text.toString())
        assertEquals(PASSWORD, again.findViewById<EditText>(R.id.etPassword).text.toString())
    }
}

package android.gpswox.com.gpswoxclientv3.login

import android.gpswox.com.gpswoxclientv3.PASSWORD
import android.gpswox.com.gpswoxclientv3.ServerTest
import android.gpswox.com.gpswoxclientv3.USER
import android.gpswox.com.gpswoxclientv3.login.views.LoginActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.gpswox.com.gpswoxclientv3.waitFor
import android.view.View
import android.widget.EditText
import com.smartgpsclient.maxtracker.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * loggedIn = false, so no hash is stored before the screen logs in.
 */
class LoginActivityTest : ServerTest(loggedIn = false) {
    @Test
    fun refusesAWrongPasswordThenLogsInAndRemembersTheUser() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Fills both fields and clicks the button, as a user would.
        fun logIn(password: String) {
            activity.findViewById<EditText>(R.id.etUsername).setText(USER)
            activity.findViewById<EditText>(R.id.etPassword).setText(password)
            activity.findViewById<View>(R.id.btnLogin).performClick()
        }

        logIn("wrong")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // The text is the message from the error body, which LoginViewModel passes on.
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).peekNextStartedActivity())
        assertFalse(activity.isFinishing)

        logIn(PASSWORD)
        // Waits because the reply reaches the main looper from another thread.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(ObjectListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // A new activity gets a new view model, which reads the credentials the successful login
        // stored.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(USER, again.findViewById<EditText>(R.id.etUsername).text.toString())
        assertEquals(PASSWORD, again.findViewById<EditText>(R.id.etPassword).text.toString())
    }
}

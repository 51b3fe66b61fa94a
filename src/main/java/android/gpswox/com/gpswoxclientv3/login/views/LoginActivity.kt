/*
 * Sends the typed username and password to LoginViewModel.login and reacts to each result it
 * publishes. Loading shows a spinner, a failure shows its message as a toast, and success opens
 * ObjectListActivity and closes this screen.
 */
package android.gpswox.com.gpswoxclientv3.login.views

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.base.BaseActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.activity.viewModels
import com.hovrcarpool.hovrandroid.util.Result
import com.smartgpsclient.maxtracker.R

class LoginActivity : BaseActivity() {

    private val mViewModel: LoginViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Observes the credentials the view model read from settings.
        mViewModel.mUsername.observe(this, UsernameObserver(this))
        mViewModel.mPassword.observe(this, PasswordObserver(this))
        mViewModel.mLoginResult.observe(this) {
            // Hides on every change first, so only the Loading state leaves the spinner showing.
            hideLoading()
            when (it) {
                is Result.Loading -> showLoading()
                is Result.Success -> {
                    startActivity(Intent(this, ObjectListActivity::class.java))
                    // Removes the login screen from the back stack, so Back does not return to it.
                    finish()
                }
                is Result.Failure -> makeToast(it.message.message)
            }
        }

        findViewById<View>(R.id.btnLogin).setOnClickListener {
            mViewModel.login(
                findViewById<EditText>(R.id.etUsername).text.toString(),
                findViewById<EditText>(R.id.etPassword).text.toString()
            )
        }
    }
}

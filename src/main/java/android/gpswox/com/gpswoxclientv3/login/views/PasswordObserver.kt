/*
 * Copies each non-empty string this observer receives into the activity's password field, so an
 * empty value leaves the field as it is.
 */
package android.gpswox.com.gpswoxclientv3.login.views

import android.widget.EditText
import androidx.lifecycle.Observer
import com.smartgpsclient.maxtracker.R

internal class PasswordObserver (private val activity: LoginActivity): Observer<String?> {
    override fun onChanged(value:String?) {
        // A null value throws NullPointerException at the double-bang operator.
        if (value!!.isNotEmpty()) {
            activity.findViewById<EditText>(R.id.etPassword).setText(value)
        }
    }
}

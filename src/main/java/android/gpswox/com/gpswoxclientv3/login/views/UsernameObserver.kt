package android.gpswox.com.gpswoxclientv3.login.views

import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import com.smartgpsclient.maxtracker.R

internal class UsernameObserver (private val activity: LoginActivity): Observer<String?> {
    override fun onChanged(value:String?) {
        // An empty value leaves the username field as typed instead of clearing it.
        if (value!!.isNotEmpty()) {
            (activity.findViewById<View>(R.id.etUsername) as EditText).setText(value)
        }
    }
}

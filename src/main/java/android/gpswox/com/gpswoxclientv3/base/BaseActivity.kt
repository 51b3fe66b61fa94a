/*
 * Lets subclasses show or hide a centred spinner laid over their content, and show short toasts.
 * The spinner is built and attached the first time either loading method runs.
 */
package android.gpswox.com.gpswoxclientv3.base

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

/**
 * A spinner over the content while a request runs, and short messages.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * The first access adds the bar after whatever setContentView placed, so it draws on top. The
     * value -2 is WRAP_CONTENT for both sizes.
     */
    private val progress by lazy {
        ProgressBar(this).also {
            findViewById<ViewGroup>(android.R.id.content).addView(
                it, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER)
            )
        }
    }

    fun showLoading() {
        progress.visibility = View.VISIBLE
    }

    fun hideLoading() {
        progress.visibility = View.GONE
    }

    fun makeToast(text: String?) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }
}

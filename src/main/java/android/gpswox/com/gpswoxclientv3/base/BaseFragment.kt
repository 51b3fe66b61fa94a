/*
 * Forwards loading and toast calls to the hosting activity. That activity must be a BaseActivity,
 * or the cast in host throws.
 */
package android.gpswox.com.gpswoxclientv3.base

import androidx.fragment.app.Fragment

/**
 * Shows its loading state and messages through the BaseActivity that hosts it.
 */
open class BaseFragment : Fragment() {

    private val host get() = requireActivity() as BaseActivity

    fun showLoading() = host.showLoading()

    fun hideLoading() = host.hideLoading()

    fun makeToast(text: String?) = host.makeToast(text)
}

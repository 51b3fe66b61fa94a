/*
 * Lets the user edit the geofence radius held in the activity-scoped AlertsViewModel, then starts
 * saving the geofence with its alert. The result arrives through mAddAlertGeofenceResponse:
 * success goes back to the previous screen, and failure shows a toast.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.alerts.draw_geofence

import android.gpswox.com.gpswoxclientv3.base.BaseFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.alerts.AlertsViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.hovrcarpool.hovrandroid.util.Result
import com.smartgpsclient.maxtracker.R

/**
 * A circle of the given radius around the object's position, saved as a geofence with its alert.
 */
class DrawGeofenceFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so the radius and results are shared with the other alert
     * screens.
     */
    private val mSharedViewModel: AlertsViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_draw_geofence, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val etRadius = view.findViewById<EditText>(R.id.etRadius)
        etRadius.setText(mSharedViewModel.mRadius.toString())
        // Tied to the view's lifecycle, so an observer does not outlive its view when the view is
        // recreated.
        mSharedViewModel.mAddAlertGeofenceResponse.observe(viewLifecycleOwner) {
            hideLoading()
            when (it) {
                is Result.Loading -> showLoading()
                is Result.Success -> findNavController().navigateUp()
                is Result.Failure -> makeToast(it.message.message)
            }
        }
        view.findViewById<View>(R.id.btnSave).setOnClickListener {
            // Rejects text that is not a number, empty text, zero and negative values; 150.5
            // passes.
            val radius = etRadius.text.toString().toDoubleOrNull()
            if (radius == null || radius <= 0) {
                makeToast(getString(R.string.invalid_value))
            } else {
                // Stored before the call, so addGeofenceAndAlert uses the new radius.
                mSharedViewModel.mRadius = radius
                mSharedViewModel.addGeofenceAndAlert()
            }
        }
    }
}

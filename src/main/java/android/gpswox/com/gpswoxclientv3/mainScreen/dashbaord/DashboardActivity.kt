/*
 * Requests, for the object id it was given, that object's history between the view model's from
 * and to times. It shows the device name, distance, move duration and stop duration as the server
 * formats them. The shown date follows mSelectedDate, and the two buttons open the history and
 * alerts screens.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.dashbaord

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.base.BaseActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.alerts.AlertsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.gpswox.com.gpswoxclientv3.utils.Constant
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import com.hovrcarpool.hovrandroid.util.Result
import com.smartgpsclient.maxtracker.R

/**
 * Today's figures of the object that ObjectListActivity opened, and the ways to its history and
 * its alerts.
 */
class DashboardActivity : BaseActivity() {

    private val mViewModel: DashboardViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        // Is 0 when the extra is missing; that 0 is still sent to the server and to
        // HistorySelectActivity.
        val deviceId = intent.getIntExtra(ObjectListActivity.OBJECT_ID, 0)
        mViewModel.mSelectedDate.observe(this) {
            findViewById<TextView>(R.id.tvSelectedDate).text = it
        }
        mViewModel.mHistoryData.observe(this) {
            // Hides on every state first, so only Loading leaves the spinner visible.
            hideLoading()
            when (it) {
                is Result.Loading -> showLoading()
                is Result.Success -> it.data?.let { data ->
                    title = data.device.name
                    findViewById<TextView>(R.id.tvDistance).text = data.distanceSum
                    findViewById<TextView>(R.id.tvMoveDuration).text = data.moveDuration
                    findViewById<TextView>(R.id.tvStopDuration).text = data.stopDuration
                }
                is Result.Failure -> makeToast(it.message.message)
            }
        }
        // Runs on every onCreate, so a recreated activity requests the history again.
        mViewModel.getHistory(null, deviceId, mViewModel.fromTimeMillis, mViewModel.toTimeMillis)

        findViewById<View>(R.id.btnHistory).setOnClickListener {
            // Passes the id under Constant.OBJECT_ID, the key HistorySelectActivity reads.
            startActivity(
                Intent(this, HistorySelectActivity::class.java).putExtra(Constant.OBJECT_ID, deviceId)
            )
        }
        findViewById<View>(R.id.btnAlerts).setOnClickListener {
            // Opens the alerts screen without passing any object id.
            startActivity(Intent(this, AlertsActivity::class.java))
        }
    }
}

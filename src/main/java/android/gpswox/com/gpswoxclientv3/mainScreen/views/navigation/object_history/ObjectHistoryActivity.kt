/*
 * Shows one device's history in a screen with a toolbar and bottom navigation, whose tabs are
 * destinations of a navigation host. On creation it reads the device and time range from the
 * launching intent and asks the view model to fetch history. Once a successful result arrives, it
 * retitles the toolbar with the device name.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.object_history

import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.gpswox.com.gpswoxclientv3.models.history.HistoryResponse
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hovrcarpool.hovrandroid.util.Result
import com.smartgpsclient.maxtracker.R

class ObjectHistoryActivity : AppCompatActivity() {

    /**
     * The view model survives configuration changes, but onCreate runs again and re-requests
     * history each time.
     */
    private val mViewModel: ObjectHistoryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_object_history)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val navController = Navigation.findNavController(this, R.id.objectHistoryNavHost)
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottomNavObjectHistory)
        bottomNav.setupWithNavController(navController)

        // The launching intent must carry a DeviceHistoryData under "deviceData", and the cast
        // throws if it is missing or of another type.
        val deviceData = intent.getSerializableExtra("deviceData") as HistorySelectActivity.DeviceHistoryData

        mViewModel.getHistory(deviceData.device_id, deviceData.from_date, deviceData.from_time, deviceData.to_date, deviceData.to_time)

        // The observer is registered after the request starts, and LiveData replays its latest
        // value to a new observer, so an early result still arrives. Loading and failure results
        // leave the title unchanged.
        mViewModel.mHistoryData.observe(this, Observer<Result<HistoryResponse>> { historyResult ->
            if (historyResult is Result.Success) {
                historyResult.data?.let { data ->
                    findViewById<Toolbar>(R.id.toolbar).title = data.device.name
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        // Up finishes the activity but still returns the superclass result.
        return super.onOptionsItemSelected(item)
    }
}

/*
 * Only sets the activity_alerts layout. Its fragments share one AlertsViewModel through this
 * activity.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.alerts

import android.gpswox.com.gpswoxclientv3.base.BaseActivity
import android.os.Bundle
import com.smartgpsclient.maxtracker.R

/**
 * Hosts the alerts of an object: AddAlertFragment, and the geofence screen it leads to.
 */
class AlertsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alerts)
    }
}

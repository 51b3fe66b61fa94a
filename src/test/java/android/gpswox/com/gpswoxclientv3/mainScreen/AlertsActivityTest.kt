/*
 * Drives AlertsActivity against the test server through its switches, then checks the alerts,
 * custom events and geofences that the server ends up storing. setUp feeds the first device back
 * as the object list's result. Each test then toggles switches and polls the server with blocking
 * NetworkingManager calls until the expected state appears. Before the next click, a test waits
 * until the switch it used is enabled again. A third test checks the geofence outline helper on
 * its own.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen

import android.app.Activity
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.ServerTest
import android.gpswox.com.gpswoxclientv3.base.getAllPoints
import android.gpswox.com.gpswoxclientv3.mainScreen.alerts.AlertsActivity
import android.gpswox.com.gpswoxclientv3.models.alerts.Alert
import android.gpswox.com.gpswoxclientv3.settle
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.gpswox.com.gpswoxclientv3.waitFor
import android.location.Location
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.smartgpsclient.maxtracker.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AlertsActivityTest : ServerTest() {
    private lateinit var activity: AlertsActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AlertsActivity::class.java).setup().get()
        // Truck 01, picked through the object list
        activity.findViewById<View>(R.id.viewObjectSelect).performClick()
        // getDevices returns groups, so [0].items[0] is the first device of the first group. It is
        // fetched from the server, so the result carries the same JSON the list would send.
        val device = NetworkingManager().getDevices().execute().body()!![0].items[0]
        // The click above must have started an activity for result, or
        // nextStartedActivityForResult is null. The reply imitates the object list's RESULT_OK
        // with objectData.
        shadowOf(activity).receiveResult(
            shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("objectData", Gson().toJson(device))
        )
        // Waiting here keeps each test from clicking before the picked device has been applied.
        waitFor { switch(R.id.swIgnAlert).isEnabled }
    }

    private fun switch(id: Int) = activity.findViewById<SwitchCompat>(id)

    /**
     * Reads the server's stored alerts directly, bypassing the activity, so the asserts see what
     * was really saved.
     */
    private fun alerts(): List<Alert> = NetworkingManager().getAlerts().execute().body()!!

    @Test
    fun switchesIgnitionOnAndOffAndSavesAGeofence() {
        // Turning ignition on saves two alerts named "Ignition". The wait also needs the switch
        // enabled again, so the next step starts only after that request has finished.
        switch(R.id.swIgnAlert).performClick()
        waitFor { alerts().count { it.name == "Ignition" } == 2 && switch(R.id.swIgnAlert).isEnabled }
        // Enabling ignition also left these two custom events for device 1's protocol, one for on
        // and one for off.
        val events = NetworkingManager().getCustomeEventByDevice(arrayListOf(1)).execute().body()!!
        assertEquals(listOf("Ignição Ligada", "Ignição Desligada"), events.customEvent.items.map { it.value })
        // Both reloads of the list, one after each alert, have come back.
        settle()
        waitFor { switch(R.id.swIgnAlert).isEnabled }

        switch(R.id.swIgnAlert).performClick()
        // Turning ignition off deletes both ignition alerts.
        waitFor { alerts().none { it.name == "Ignition" } }

        // The geofence switch opens a form holding etRadius. findViewById returns null until that
        // form is shown.
        switch(R.id.swGeofence).performClick()
        waitFor { activity.findViewById<EditText>(R.id.etRadius) != null }
        activity.findViewById<EditText>(R.id.etRadius).setText("300")
        activity.findViewById<View>(R.id.btnSave).performClick()
        waitFor { switch(R.id.swGeofence)?.isChecked == true }
        // single() holds only because both ignition alerts were removed above; any leftover alert
        // fails it.
        val geofenceAlert = alerts().single()
        assertEquals("Alerta cerca virtual1", geofenceAlert.name)
        // The saved alert points at exactly one geofence, the one made with the 300 m radius.
        assertEquals(1, geofenceAlert.geofences.size)
    }

    @Test
    fun aRefusedAlertPutsTheSwitchBack() {
        // After this, the stored hash no longer matches the server's, so every later call is
        // refused with 401. commit() writes at once, so the next click already uses the new hash.
        NetworkingManager.settings.edit().putString(NetworkingManager.API_HASH, "expired").commit()
        switch(R.id.swIgnAlert).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // settle() lets late replies arrive before counting. One ignition attempt gives exactly
        // one toast, and its text is "Unauthorized", not the "Log in first" the server puts in the
        // body.
        settle()
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(false, switch(R.id.swIgnAlert).isChecked)

        // A refused speed alert, saved at once or after an empty value, leaves its switch off too.
        for (inputs in listOf(listOf("90"), listOf("", "90"))) {
            // Each button press adds one toast. ["90"] takes the count from 1 to 2, and ["", "90"]
            // takes it from 2 to 4, with the empty value giving its own toast before the refusal.
            val toasts = ShadowToast.shownToastCount()
            switch(R.id.swSpeed).performClick()
            // The speed switch opens a dialog straight away; its etInput and btnPositive are
            // reused for every input.
            val dialog = ShadowDialog.getLatestDialog()
            inputs.forEach {
                dialog.findViewById<EditText>(R.id.etInput).setText(it)
                dialog.findViewById<View>(R.id.btnPositive).performClick()
            }
            waitFor { ShadowToast.shownToastCount() == toasts + inputs.size }
            assertEquals(false, switch(R.id.swSpeed).isChecked)
        }

        // So does a motion alert once the server can't be reached.
        server.stop()
        // With the server stopped, the motion alert cannot connect. Its single toast takes the
        // count from 4 to 5.
        switch(R.id.swMotion).performClick()
        waitFor { ShadowToast.shownToastCount() == 5 }
        assertEquals(false, switch(R.id.swMotion).isChecked)
    }

    @Test
    fun geofenceOutlineIsTheRadiusAway() {
        // getAllPoints must give 36 points, each 200 m from the center within 1 m as measured by
        // Location.distanceBetween.
        val center = LatLng(54.6872, 25.2797)
        val outline = getAllPoints(center, 200.0)
        assertEquals(36, outline.size)
        outline.forEach {
            val metres = FloatArray(1)
            Location.distanceBetween(center.latitude, center.longitude, it.latitude, it.longitude, metres)
            assertEquals(200.0, metres[0].toDouble(), 1.0)
        }
    }
}

/*
 * Runs the history flow end to end. showHistory fills HistorySelectActivity's date and time
 * fields, takes the intent that activity starts, and builds ObjectHistoryActivity from it, because
 * Robolectric only records started activities. The test reads the route and markers on the history
 * map and the summary texts. It compares them with the server's summary for the same period, then
 * shows a shorter period to see the distance change.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.ServerTest
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.object_history.ObjectHistoryActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.object_history.map.ObjectHistoryMap
import android.gpswox.com.gpswoxclientv3.utils.Constant
import android.gpswox.com.gpswoxclientv3.utils.MarkerImageConstant
import android.gpswox.com.gpswoxclientv3.waitFor
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.smartgpsclient.maxtracker.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Locale

class ObjectHistoryActivityTest : ServerTest() {
    /**
     * from and to are "yyyy-MM-dd HH:mm" strings: the part before the space fills the date field
     * and the rest fills the time field. A string without a space would put the whole text in both
     * fields.
     */
    private fun showHistory(from: String, to: String): ObjectHistoryActivity {
        val select = Robolectric.buildActivity(
            HistorySelectActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), HistorySelectActivity::class.java)
                .putExtra(Constant.OBJECT_ID, 1)
        ).setup().get()
        select.findViewById<EditText>(R.id.etFromDate).setText(from.substringBefore(' '))
        select.findViewById<EditText>(R.id.etFromTime).setText(from.substringAfter(' '))
        select.findViewById<EditText>(R.id.etToDate).setText(to.substringBefore(' '))
        select.findViewById<EditText>(R.id.etToTime).setText(to.substringAfter(' '))
        select.findViewById<View>(R.id.btnShowHistory).performClick()
        val history = Robolectric.buildActivity(
            ObjectHistoryActivity::class.java, shadowOf(select).nextStartedActivity
        ).setup().get()
        // The title turns "Truck 01" once device 1's data has arrived, so the history screen is
        // ready to read.
        waitFor { history.findViewById<Toolbar>(R.id.toolbar).title == "Truck 01" }
        return history
    }

    @Test
    fun drawsThePeriodsRouteWithItsSummary() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val now = System.currentTimeMillis()
        // The period runs from a day before now to a minute after it, both cut to the minute.
        val whole = listOf(format.format(now - 86_400_000), format.format(now + 60_000))
        val history = showHistory(whole[0], whole[1])

        // The map is the nav host's only child fragment; the cast fails if any other fragment is
        // present.
        val map = history.supportFragmentManager.findFragmentById(R.id.objectHistoryNavHost)!!
            .childFragmentManager.fragments.single() as ObjectHistoryMap
        val googleMap = map.mGoogleMap!!
        // data.json: Truck 01 has 9 positions, stopped, moving, stopped and moving again.
        assertEquals(9, googleMap.polylines.single().points.size)
        // The four markers match the four runs listed above. The first run is stopped, so the
        // first marker's bitmap is the stopped image.
        assertEquals(4, googleMap.markers.size)
        assertEquals(
            MarkerImageConstant.mapMarkerImages[MarkerImageConstant.STATUS_STOPPED],
            googleMap.markers[0].iconShown!!.bitmap
        )
        // The server builds this summary from the same minute strings the activity sent, so the
        // texts must match it exactly.
        val summary = server.history(1, whole[0], whole[1])
        assertEquals(summary["distanceSum"], history.findViewById<TextView>(R.id.tvDistanceSum).text.toString())
        assertEquals(summary["moveDuration"], history.findViewById<TextView>(R.id.tvMoveDuration).text.toString())
        assertEquals(summary["stopDuration"], history.findViewById<TextView>(R.id.tvStopDuration).text.toString())

        // The last half hour holds only part of the route.
        val recent = showHistory(format.format(now - 1_800_000), whole[1])
        assertNotEquals(
            summary["distanceSum"], recent.findViewById<TextView>(R.id.tvDistanceSum).text.toString()
        )
    }
}

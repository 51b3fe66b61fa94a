/*
 * Opens the dashboard for device 1 and checks its default period, which runs from midnight to the
 * current minute. It also checks that the distance and durations shown equal the server's own
 * summary for that period. It then requests history with a caption and waits for that reply, so
 * nothing is left in flight.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.ServerTest
import android.gpswox.com.gpswoxclientv3.mainScreen.dashbaord.DashboardActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.dashbaord.DashboardViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.gpswox.com.gpswoxclientv3.waitFor
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.hovrcarpool.hovrandroid.util.Result
import com.smartgpsclient.maxtracker.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Locale

class DashboardActivityTest : ServerTest() {
    @Test
    fun showsTodaysPeriodAndTheServersSummary() {
        val activity = Robolectric.buildActivity(
            DashboardActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DashboardActivity::class.java)
                .putExtra(ObjectListActivity.OBJECT_ID, 1)
        ).setup().get()
        // The text is empty until a history reply has been bound, which is what the wait below
        // relies on.
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        waitFor { text(R.id.tvDistance).isNotEmpty() }

        // Takes the DashboardViewModel from the activity's own store, so its times are those the
        // screen used.
        val viewModel = ViewModelProvider(activity)[DashboardViewModel::class.java]
        // Both parts come from toTimeMillis in the default locale. If toTimeMillis is 14:37, the
        // label is "<day> 00:00 - <day> 14:37".
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(viewModel.toTimeMillis)
        val now = SimpleDateFormat("HH:mm", Locale.getDefault()).format(viewModel.toTimeMillis)
        assertEquals("$day 00:00 - $day $now", text(R.id.tvSelectedDate))
        // The server counts positions up to the end of the minute "to", so the current minute is
        // included on both sides.
        val summary = server.history(1, "$day 00:00", "$day $now")
        assertEquals(summary["distanceSum"], text(R.id.tvDistance))
        assertEquals(summary["moveDuration"], text(R.id.tvMoveDuration))
        assertEquals(summary["stopDuration"], text(R.id.tvStopDuration))

        // A caption given to getHistory is the label instead.
        viewModel.getHistory("Last week", 1, viewModel.fromTimeMillis, viewModel.toTimeMillis)
        waitFor { text(R.id.tvSelectedDate) == "Last week" }
        // Its reply must come before the server stops, else it reaches the next test.
        waitFor { viewModel.mHistoryData.value is Result.Success }
    }
}

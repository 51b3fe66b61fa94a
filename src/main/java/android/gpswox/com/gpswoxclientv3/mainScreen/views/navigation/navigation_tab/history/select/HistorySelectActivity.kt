/*
 * Collects a history period in four text fields, prefilled with today's date, 00:00 and the
 * current time. It sends them, with the id it was started with, to ObjectHistoryActivity as one
 * Serializable DeviceHistoryData under the key deviceData.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.object_history.ObjectHistoryActivity
import android.gpswox.com.gpswoxclientv3.utils.Constant
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.smartgpsclient.maxtracker.R
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The period of an object's history, today 00:00 to now at first.
 */
class HistorySelectActivity : AppCompatActivity() {

    /**
     * Holds the raw text of the fields, neither parsed nor checked, so a mistyped date is passed
     * on unchanged.
     */
    data class DeviceHistoryData(
        val device_id: Int,
        val from_date: String,
        val from_time: String,
        val to_date: String,
        val to_time: String
    ) : Serializable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_select)

        // Uses the default locale and time zone.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        field(R.id.etFromDate).setText(today)
        field(R.id.etFromTime).setText("00:00")
        field(R.id.etToDate).setText(today)
        // HH:mm is a 24-hour format, so the period runs from midnight to the current minute.
        field(R.id.etToTime).setText(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date()))

        findViewById<View>(R.id.btnShowHistory).setOnClickListener {
            // Reads the fields at click time, so the user's edits are used.
            val data = DeviceHistoryData(
                intent.getIntExtra(Constant.OBJECT_ID, 0),
                field(R.id.etFromDate).text.toString(),
                field(R.id.etFromTime).text.toString(),
                field(R.id.etToDate).text.toString(),
                field(R.id.etToTime).text.toString()
            )
            startActivity(Intent(this, ObjectHistoryActivity::class.java).putExtra("deviceData", data))
        }
    }

    /**
     * Looks the view up on every call; no views are cached.
     */
    private fun field(id: Int) = findViewById<EditText>(id)
}

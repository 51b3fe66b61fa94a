/*
 * Checks ObjectListActivity when it is opened for a result. It lists the server's three devices,
 * filters them by a case-insensitive search, returns the tapped device as objectId, protocol and
 * objectData JSON, and finishes. The same adapter is then given a nameless device and an empty
 * reply. A second test calls DeviceListCallback directly and checks the Result it posts for a
 * network failure, an error response and an empty list.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen

import android.app.Activity
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.ServerTest
import android.gpswox.com.gpswoxclientv3.mainScreen.objctlist.DeviceListCallback
import android.gpswox.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.objctlist.ObjectListViewModel
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.utils.adapters.ObjectListAdapter
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.gpswox.com.gpswoxclientv3.waitFor
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.hovrcarpool.hovrandroid.util.Result
import com.smartgpsclient.maxtracker.R
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Response
import java.io.IOException

class ObjectListActivityTest : ServerTest() {
    @Test
    fun listsSearchesAndReturnsThePickedDevice() {
        val activity = Robolectric.buildActivity(
            ObjectListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ObjectListActivity::class.java)
                .putExtra("forActivityResult", true)
        ).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvObjectList)
        // Assumes every row is a TextView child of the RecyclerView; only laid-out children are
        // counted.
        fun rows() = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        waitFor { list.childCount == 3 }
        assertEquals(listOf("Truck 01", "Van 02", "Car 03"), rows())

        // "VAN" still matches "Van 02", so the search ignores case.
        activity.findViewById<EditText>(R.id.edSearch).setText("VAN")
        waitFor { list.childCount == 1 }
        list.getChildAt(0).performClick()

        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Van 02 has id 2 and the teltonika protocol in the server's device data.
        assertEquals(2, result.getIntExtra("objectId", 0))
        assertEquals("teltonika", result.getStringExtra("protocol"))
        assertEquals("Van 02", Gson().fromJson(result.getStringExtra("objectData"), Device::class.java).name)
        assertTrue(activity.isFinishing)

        // The activity's filter drops a device without a name, even for an empty query.
        val adapter = list.adapter as ObjectListAdapter
        // Device(id = 9) has no name, so with an empty query the filter shows 3 items, not 4.
        adapter.addAll(listOf(Device(id = 9)))
        adapter.getFilter().filter("")
        waitFor { adapter.itemCount == 3 }

        // An empty reply, as DeviceListCallback gives it, adds no rows.
        ViewModelProvider(activity)[ObjectListViewModel::class.java].mDeviceList.value = Result.success(emptyList())
        // The count of 4 is the three devices plus id 9. The empty success adds nothing, and the
        // filtered count of 3 no longer shows.
        assertEquals(4, adapter.itemCount)
    }

    @Test
    fun deviceListCallbackReportsFailuresAndAnEmptyList() {
        val viewModel = ObjectListViewModel()
        val callback = DeviceListCallback(viewModel)
        val call = NetworkingManager().getDevices()
        // Reads the message of the Throwable inside the posted Failure; the cast fails if a
        // Success was posted instead.
        fun failure() = (viewModel.mDeviceList.value as Result.Failure).message.message

        // Any failure yields the fixed text, whatever the exception's own message says.
        callback.onFailure(call, IOException("refused"))
        assertEquals("Something went wrong try again", failure())
        // Retrofit's Response.error builds a response whose message is "Response.error()", and
        // that message is what the Failure carries.
        callback.onResponse(call, Response.error(500, "".toResponseBody()))
        assertEquals("Response.error()", failure())
        callback.onResponse(call, Response.success(emptyList()))
        assertEquals(emptyList<Device>(), (viewModel.mDeviceList.value as Result.Success).data)
    }
}

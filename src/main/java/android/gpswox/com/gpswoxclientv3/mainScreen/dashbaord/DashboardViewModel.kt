/*
 * Loads a device's movement history for a time window and publishes it to observers through
 * LiveData. The init block seeds a default window, but getHistory takes its window from its
 * arguments. getHistory formats that window into request fields, sets mSelectedDate to a label and
 * enqueues the request. The request's callback then moves mHistoryData from Loading to a success
 * or failure Result.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.dashbaord

import android.gpswox.com.gpswoxclientv3.models.history.HistoryResponse
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hovrcarpool.hovrandroid.util.Result
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardViewModel : ViewModel() {

    /**
     * Holds Loading while a request is pending, then Success with the body or Failure with a
     * message; each getHistory call starts this sequence again.
     */
    val mHistoryData = MutableLiveData<Result<HistoryResponse>>()
    var fromTimeMillis = 0L
    var toTimeMillis = 0L

    /**
     * The default window runs from midnight of the current day in the device's time zone to the
     * moment the view model is created; getHistory never reads these fields.
     */
    init {
        val c = Calendar.getInstance()
        c[Calendar.HOUR_OF_DAY] = 0
        c[Calendar.MINUTE] = 0
        c[Calendar.SECOND] = 0
        fromTimeMillis = c.timeInMillis

        toTimeMillis = Calendar.getInstance().timeInMillis
    }

    val mSelectedDate = MutableLiveData<String>()

    fun getHistory(
        selectedDate: String?,
        deviceId: Int,
        fromDateTime: Long,
        toDateTime: Long
    ) {
        viewModelScope.launch {
            mHistoryData.value = Result.Loading()


            // Both formats use the default time zone and drop seconds, so a fromDateTime at
            // 08:05:40 local time is sent as from_time "08:05".
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

            val params = HashMap<String, String>()

            params["device_id"] = deviceId.toString()
            params["from_date"] = dateFormat.format(fromDateTime)
            params["from_time"] = timeFormat.format(fromDateTime)
            params["to_date"] = dateFormat.format(toDateTime)
            params["to_time"] = timeFormat.format(toDateTime)

            // With no label passed in, one is built from the sent fields, giving for example
            // "<from_date> 08:05 - <to_date> 17:30".
            if (selectedDate.isNullOrEmpty()) {
                mSelectedDate.value = params["from_date"] + " " + params["from_time"] + " - " +
                        params["to_date"] + " " + params["to_time"]
            } else {
                mSelectedDate.value = selectedDate
            }

            val call = NetworkingManager().getDeviceHistory(
                params
            )


            call.enqueue(object : Callback<HistoryResponse?> {
                override fun onFailure(call: Call<HistoryResponse?>, t: Throwable) {
                    mHistoryData.value =
                        Result.failure(Throwable("Something went wrong try again"))
                }

                override fun onResponse(
                    call: Call<HistoryResponse?>,
                    response: Response<HistoryResponse?>?
                ) {
                    Log.e("DeviceList", "$response")
                    // A null or unsuccessful response fails with the HTTP status message, which is
                    // null when the response is null. A transport error in onFailure ignores the
                    // Throwable and uses a fixed message.
                    if (response != null && response.isSuccessful) {
                        val data = response.body()
                        // A body that is missing fails as the transport does.
                        mHistoryData.value = data?.let { Result.success(it) }
                            ?: Result.failure(Throwable("Something went wrong try again"))
                    } else {
                        mHistoryData.value =
                            Result.failure(Throwable(response?.message()))
                    }
                }
            })
        }
    }
}

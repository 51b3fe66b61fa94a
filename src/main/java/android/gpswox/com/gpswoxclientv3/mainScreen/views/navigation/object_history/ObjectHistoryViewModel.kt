/*
 * Fetches a device's history over the network and publishes the request state as Loading, success
 * or failure through one LiveData that the screen observes. Each getHistory call first replaces
 * the current value with Loading.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.object_history

import android.gpswox.com.gpswoxclientv3.models.history.HistoryResponse
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hovrcarpool.hovrandroid.util.Result
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ObjectHistoryViewModel : ViewModel() {

    /**
     * It is set with .value, which must happen on the main thread. Retrofit's Android callbacks
     * are delivered there, as is the synchronous Loading assignment.
     */
    val mHistoryData = MutableLiveData<Result<HistoryResponse>>()

    fun getHistory(deviceId : Int, fromDate: String, fromTime: String, toDate: String, toTime: String) {
        mHistoryData.value = Result.Loading()
        viewModelScope.launch {
            val data = HashMap<String, Any?>()
            // The device id is sent as a string, and dates and times pass through unchanged.
            data["device_id"] = deviceId.toString()
            data["from_date"] = fromDate
            data["from_time"] = fromTime
            data["to_date"] = toDate
            data["to_time"] = toTime
            NetworkingManager().getDeviceHistory(data).enqueue(object : Callback<HistoryResponse> {
                override fun onFailure(call: Call<HistoryResponse>, t: Throwable) {
                    // Transport errors drop the original Throwable and report a fixed message.
                    mHistoryData.value = Result.failure(Throwable("Something went wrong try again"))
                }

                override fun onResponse(call: Call<HistoryResponse>, response: Response<HistoryResponse>?) {
                    Log.e("DeviceList", response.toString())
                    if (response != null && response.isSuccessful) {
                        // A successful response with a null body fails as the transport does.
                        mHistoryData.value = response.body()?.let { Result.success(it) }
                            ?: Result.failure(Throwable("Something went wrong try again"))
                    } else {
                        // An HTTP error carries the response's status message, which can be empty.
                        mHistoryData.value = Result.failure(Throwable(response?.message()))
                    }
                }

            })
        }
    }

}

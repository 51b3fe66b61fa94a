package android.gpswox.com.gpswoxclientv3.mainScreen.objctlist

import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.util.Log
import com.hovrcarpool.hovrandroid.util.Result
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Results are written straight into the view model's mDeviceList.
 */
class DeviceListCallback(private val viewModel: ObjectListViewModel) : Callback<List<DevicesCallResult>> {

    override fun onFailure(call: Call<List<DevicesCallResult>>, t: Throwable) {
        Log.e("DeviceList", t.localizedMessage)
        viewModel.mDeviceList.value =
            Result.failure(Throwable("Something went wrong try again"))
    }

    override fun onResponse(
        call: Call<List<DevicesCallResult>>,
        response: Response<List<DevicesCallResult>>
    ) {
        // The success path uses only the items of the first element in the returned list, and
        // none when the list or the body is empty.
        Log.e("DeviceList", "$response")
        if (response.isSuccessful) {
            val data = response.body()
            viewModel.mDeviceList.value =
                Result.success(data?.firstOrNull()?.items.orEmpty())
        } else {
            // On a non-2xx reply, the failure carries the HTTP status message.
            viewModel.mDeviceList.value =
                Result.failure(Throwable(response.message()))
        }
    }
}

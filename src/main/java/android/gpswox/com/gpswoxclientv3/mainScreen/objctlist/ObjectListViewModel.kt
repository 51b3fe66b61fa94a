/*
 * Holds the state of the device list request. getDeviceList publishes Loading, then
 * DeviceListCallback, which is given this view model, handles the reply.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.objctlist

import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.hovrcarpool.hovrandroid.util.Result

class ObjectListViewModel : ViewModel() {

    val mDeviceList = MutableLiveData<Result<List<Device>>>()

    fun getDeviceList() {
        // Sets the value directly, so this must be called on the main thread.
        mDeviceList.value = Result.Loading()
        NetworkingManager().getDevices().enqueue(DeviceListCallback(this))
    }
}

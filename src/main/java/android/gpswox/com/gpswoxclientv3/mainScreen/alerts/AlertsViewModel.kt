/*
 * Holds the alert screen's state for one device and makes its server calls: ignition, motion and
 * overspeed alerts, a circle geofence with its alert, and loading and deleting alerts. Public
 * methods launch coroutines in viewModelScope. Blocking NetworkingManager calls run on Default, or
 * on IO through request. Each outcome is posted as Loading and then as a Result on one of the
 * SingleLiveEvent fields. The m-prefixed device fields must be set before any call, because every
 * request reads mDeviceId. removeAlert works from the list kept by the last successful loadAlerts.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.alerts

import android.gpswox.com.gpswoxclientv3.base.getAllPoints
import android.gpswox.com.gpswoxclientv3.base.toJSON
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.alerts.Alert
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.geofences.GeofencesGetResult
import android.gpswox.com.gpswoxclientv3.models.setup.custom_events.CustomEventResponseWrapper
import android.gpswox.com.gpswoxclientv3.utils.Constant
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.gpswox.com.gpswoxclientv3.widget.SingleLiveEvent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.hovrcarpool.hovrandroid.util.Result

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import retrofit2.Call
import retrofit2.Response

class AlertsViewModel : ViewModel() {
    companion object {
        const val GEOFENCE_NAME = "Cerca Virtual"
        const val ALERT_GEOFENCE_NAME = "Alerta cerca virtual"
        const val GEOFENCE_TYPE_CIRCLE = "circle"
        /**
         * The id is appended with no separator, so device 42 gives "Cerca Virtual42".
         * addGeofenceAndAlert finds the new geofence again by this exact name.
         */
        fun getGeofenceName(deviceId: Int): String {
            return GEOFENCE_NAME + deviceId
        }

        /**
         * Same scheme for the alert, e.g. "Alerta cerca virtual42". createAlert gives every
         * geofence alert this name.
         */
        fun getGeofenceAlertName(deviceId: Int): String {
            return ALERT_GEOFENCE_NAME + deviceId
        }
    }

    /**
     * Each type gives the alert name and the type string sent to the server. The ordinal (IGNITION
     * 0, MOTION 1, OVER_SPEED 2) is also the error code of that type's failed requests, so
     * reordering the constants changes those codes.
     */
    enum class CustomEventType : EventTypeProperty {
        IGNITION {
            override val alertsName: String
                get() = "Ignition"
            override val typeName: String
                get() = "custom"
        },
        MOTION {
            override val alertsName: String
                get() = "Motion"
            override val typeName: String
                get() = "custom"
        },
        OVER_SPEED {
            override val alertsName: String
                get() = "Overspeed"
            override val typeName: String
                get() = "overspeed"
        }
    }

    interface EventTypeProperty {
        val typeName: String
        val alertsName: String
    }

    val selectedDeviceEvent = SingleLiveEvent<Device>()

    /**
     * loadAlerts sets this to Loading and then to the request's Result.
     */
    val mAlerts = SingleLiveEvent<Result<List<Alert>>>()

    /**
     * Gets each non-geofence alert creation. When addAlert makes two alerts, the second result
     * replaces the first in the value.
     */
    val mAddCustomAlertResponse = SingleLiveEvent<Result<Any>>()

    val mDeleteAlertResponse = SingleLiveEvent<Result<SuccessResponse>>()

    /**
     * Nothing is posted here if adding the geofence or finding it again fails.
     */
    val mAddAlertGeofenceResponse = SingleLiveEvent<Result<Any>>()

    /**
     * 0 stands for no device, and getAlerts does nothing then.
     */
    var mDeviceId = 0

    var mDeviceName = ""

    var mDeviceProtocol = ""

    var mPosition = LatLng(0.0, 0.0)

    var mImageUrl = ""

    /**
     * Passed with mPosition to getAllPoints, and sent as text by addGeofence.
     */
    var mRadius = 200.0

    var mGeofenceType = ""

    /**
     * The alerts of the last load, which removeAlert looks up.
     */
    private var mLoadedAlerts = listOf<Alert>()

    /**
     * Serializes loadAlerts, so two loads never interleave their Loading and result posts.
     */
    private val mLoadingAlerts = Mutex()


    /**
     * Get the list of alerts by device
     */
    fun getAlerts() {
        if (mDeviceId == 0) return

        viewModelScope.launch { loadAlerts() }
    }

    /**
     * Add an alert for the given devices.
     * Create the event with a custom tag if it doesn't exist yet
     * @param eventType (CustomEventType) The event type
     * @param deviceIdList (List<Int>) The list of devices to add the alert
     */
    fun addAlert(
        eventType: CustomEventType,
        deviceIdList: MutableList<Int>,
        speed: Int?=null
    ) {
        viewModelScope.launch {
            // Ignition and motion first need the ids of their on and off custom events. Overspeed
            // needs none and carries the speed limit instead.
            if(eventType!= CustomEventType.OVER_SPEED){
                // A lookup that can't reach the server fails as an unresolved one does.
                withContext(Dispatchers.Default) {
                    // getEvent blocks on network calls, so it runs on Default rather than the main
                    // thread.
                    runCatching { getEvent(eventType) }.getOrDefault(listOf(-1, -1))
                }.let { events ->
                    // Unresolved events come back as [-1, -1]: one alert, so one failure.
                    events.distinct().forEach { eventId ->
                        sendAlert(eventId, deviceIdList, eventType)
                    }
                }
            }
            else {
                // speed may be null here, and it is passed to the server as it is.
                sendAlert(speed=speed,devices=deviceIdList,eventType=eventType)
            }
        }
    }

    /**
     * Delete an alert by ID
     */
    fun destroyAlert(alertId: Int) {
        viewModelScope.launch { removeAlert(alertId) }
    }

    /**
     * Blocking. Looks up the device's custom events and returns the ids of the on and off events
     * for eventType, creating any that are missing. If a creation fails it yields 0, and the whole
     * result becomes [-1, -1]. OVER_SPEED, an unsuccessful response and an empty body give the
     * same result.
     */
    private fun getEvent(eventType: CustomEventType): List<Int> {
        val response = NetworkingManager().getCustomeEventByDevice(arrayListOf(mDeviceId)).execute()
        if (response.isSuccessful) {
            response.body()?.let { responseWrapper ->
                when (eventType) {
                    CustomEventType.IGNITION -> {
                        // The first item with a matching value wins. If there is none, the on
                        // event is created with value true, and the off event below with false.
                        val idOn = responseWrapper.customEvent.items.firstOrNull {
                            it.value == Constant.IGNITION_ON
                        }?.id ?: addCustomEvent(
                            Constant.IGNITION_ON,
                            Constant.TAG_IGNITION,
                            true
                        )
                        val idOff = responseWrapper.customEvent.items.firstOrNull {
                            it.value == Constant.IGNITION_OFF
                        }?.id ?: addCustomEvent(
                            Constant.IGNITION_OFF,
                            Constant.TAG_IGNITION,
                            false
                        )
                        // Both ids must be known. If either is 0, control falls through to the
                        // unresolved return.
                        if (idOn != 0 && idOff != 0) return Pair(idOn, idOff).toList()
                    }
                    CustomEventType.MOTION -> {
                        val idOn = responseWrapper.customEvent.items.firstOrNull {
                            it.value == Constant.MOTION_ON
                        }?.id ?: addCustomEvent(
                            Constant.MOTION_ON,
                            Constant.TAG_MOTION,
                            true
                        )
                        val idOff = responseWrapper.customEvent.items.firstOrNull {
                            it.value == Constant.MOTION_OFF
                        }?.id ?: addCustomEvent(
                            Constant.MOTION_OFF,
                            Constant.TAG_MOTION,
                            false
                        )
                        if (idOn != 0 && idOff != 0) return Pair(idOn, idOff).toList()
                    }
                    else -> {
                    }
                }
            }
        }
        // -1 ids mean the events couldn't be resolved
        return Pair(-1, -1).toList()
    }

    /**
     * Blocking. Returns the new event's id, or 0 when the call is refused or the body carries no
     * id, which getEvent treats as unresolved.
     */
    private fun addCustomEvent(message: String, tag: String, value: Boolean): Int {
        val response =
            NetworkingManager().addCustomEvent(
                mDeviceProtocol, message, tag, 1, value, 0
            ).execute()
        if (response.isSuccessful) response.body()?.item?.id?.let {
            return it
        }

        return 0
    }

    /**
     * Add a geofence and its alert
     */
    fun addGeofenceAndAlert() {
        viewModelScope.launch {
            // addGeofence blocks on its call, so it runs on Default.
            val response = withContext(Dispatchers.Default) {
                runCatching { addGeofence() }.getOrNull()
            }
            // A call that can't reach the server ends here, as a refused one does.
            if (response?.isSuccessful != true) return@launch
            val siblingResponse = withContext(Dispatchers.Default) {
                runCatching { getAllGeofence() }.getOrNull()
            }
            // The add response gives no id, so the geofence list is fetched and searched for the
            // device's geofence name. The first match in list order is used, and no match ends
            // quietly with nothing posted.
            if (siblingResponse?.isSuccessful == true) {
                siblingResponse.body()?.let { result ->
                    val id = result.items.geofences.firstOrNull {
                        (it.name ?: "") == getGeofenceName(mDeviceId)
                    }?.id ?: 0
                    if (id != 0) addGeofenceAlert(id)
                }
            }
        }
    }

    /**
     * Blocking, so callers must keep it off the main thread. It sends the centre and each point
     * from getAllPoints as JSON text.
     */
    fun addGeofence(): Response<SuccessResponse> {
        val geofencePoints = getAllPoints(mPosition, mRadius)
        val jsonGeofencePoints = geofencePoints.map { point ->
            toJSON(point)
        }

        //send result to API to add geofence
        // The radius is sent as text, e.g. the default 200.0 becomes "200.0".
        return NetworkingManager().addGeofence(
            getGeofenceName(mDeviceId), GEOFENCE_TYPE_CIRCLE,
            toJSON(mPosition), "$mRadius", "#363e3e",jsonGeofencePoints
        ).execute()
    }

    /**
     * Get the list of geofences
     */
    private fun getAllGeofence(): Response<GeofencesGetResult> {
        return NetworkingManager().geofences.execute()
    }

    /**
     * Destroy a geofence and its alert by ID
     */
    fun destroyGeofenceAndAlert(alertId: Int, geofenceId: Int) {
        viewModelScope.launch { removeGeofenceAndAlert(alertId, geofenceId) }
    }

    private fun deleteGeofence(geofenceId: Int): Response<SuccessResponse> {
        return NetworkingManager().deleteGeofence(geofenceId).execute()
    }

    /**
     * Starts its own coroutine, so addGeofenceAndAlert finishes without waiting for it. The item
     * pairs the device id with geofence_change, and the alert type is geofence_in.
     */
    private fun addGeofenceAlert(geofenceId: Int) {
        viewModelScope.launch {

            val activeItem = CustomEventResponseWrapper.Item(mDeviceId, "geofence_change")
            val type = "geofence_in"
            val deviceIds = listOf(mDeviceId)
            val item = arrayListOf(activeItem)
            val message = ALERT_GEOFENCE_NAME

            createAlert(
                type, deviceIds, item,
                messageType = "system",
                message = message,
                notifications = true,
                email = true,
                geofence = true,
                geofenceId = geofenceId,
                speed = null
            )
        }
    }

    /**
     * Runs a call off the main thread. A refused or failed call gives a Failure with errorCode.
     */
    private suspend fun <T> request(
        errorCode: Int = Result.NO_CODE,
        call: NetworkingManager.() -> Call<out T>
    ): Result<T> = withContext(Dispatchers.IO) {
        try {
            // Inside the lambda, calls resolve on the fresh NetworkingManager first, because it is
            // the innermost receiver.
            val response = NetworkingManager().call().execute()
            // The cast is unchecked, so a successful response with no body gives a Success holding
            // null.
            @Suppress("UNCHECKED_CAST")
            if (response.isSuccessful) Result.success(response.body() as T)
            else Result.failure(Throwable(response.message()), errorCode)
        } catch (e: Exception) {
            Result.failure(e, errorCode)
        }
    }

    /**
     * One load at a time, so that the last one asked for is the one that stays.
     */
    private suspend fun loadAlerts() = mLoadingAlerts.withLock {
        mAlerts.value = Result.Loading()
        // This getAlerts is the NetworkingManager member, not this ViewModel's method of the same
        // name.
        val result = request { getAlerts() }
        // A failed load keeps the previous list, so removeAlert still works from older data.
        if (result is Result.Success) mLoadedAlerts = result.data.orEmpty()
        mAlerts.value = result
    }

    /**
     * An alert for one custom event, named after its type.
     */
    private suspend fun sendAlert(eventId: Int, devices: List<Int>, eventType: CustomEventType) =
        sendAlert(null, devices, eventType, arrayListOf(CustomEventResponseWrapper.Item(eventId, "custom_event")))

    /**
     * An alert of eventType; for OVER_SPEED, over the speed limit.
     */
    private suspend fun sendAlert(
        speed: Int?,
        devices: List<Int>,
        eventType: CustomEventType,
        items: ArrayList<CustomEventResponseWrapper.Item> = arrayListOf()
    ) = createAlert(
        eventType.typeName, devices, items,
        messageType = "system",
        message = eventType.alertsName,
        notifications = true,
        email = true,
        geofence = false,
        geofenceId = null,
        speed = speed,
        eventType = eventType
    )

    /**
     * Posts an alert. A geofence alert is named after the device and answers on
     * mAddAlertGeofenceResponse, the others are named after eventType and answer on
     * mAddCustomAlertResponse, with eventType's ordinal on a failure.
     */
    private suspend fun createAlert(
        type: String,
        deviceIds: List<Int>,
        items: ArrayList<CustomEventResponseWrapper.Item>,
        messageType: String,
        message: String,
        notifications: Boolean,
        email: Boolean,
        geofence: Boolean,
        geofenceId: Int?,
        speed: Int?,
        eventType: CustomEventType? = null
    ) {
        // Geofence alerts go to their own event, so a geofence result never lands among custom
        // alert results.
        val response = if (geofence) mAddAlertGeofenceResponse else mAddCustomAlertResponse
        val name = if (geofence) getGeofenceAlertName(mDeviceId) else eventType?.alertsName ?: message
        response.value = Result.Loading()
        // Geofence alerts pass no eventType, so their failures carry NO_CODE. geofenceId becomes a
        // one-element list or an empty one, and items go as a Gson JSON string.
        response.value = request(eventType?.ordinal ?: Result.NO_CODE) {
            addAlert(
                name, type, deviceIds, listOfNotNull(geofenceId), Gson().toJson(items),
                messageType, message, notifications, email, speed
            )
        }
    }

    /**
     * Deletes the loaded alerts of this one's name for the device, since addAlert makes one per
     * event, and this one itself.
     */
    private suspend fun removeAlert(id: Int) {
        // An id missing from the last loaded list has no name. Then only that id is deleted, and
        // failures carry NO_CODE.
        val name = mLoadedAlerts.firstOrNull { it.id == id }?.name
        // Example: the loaded Ignition alerts 5 and 6 both include the device, so removing 5
        // deletes 5 and then 6. Alerts of that name for other devices stay.
        val ids = listOf(id) + mLoadedAlerts.filter {
            it.id != id && name != null && it.name == name && it.devices.contains(mDeviceId)
        }.map { it.id }
        // Geofence alert names match no type, so their failures also carry NO_CODE.
        val errorCode = CustomEventType.values().firstOrNull { it.alertsName == name }?.ordinal
        mDeleteAlertResponse.value = Result.Loading()
        var result: Result<SuccessResponse> = Result.Loading()
        // ids always holds at least the given id, so the loop always replaces the initial Loading.
        // It stops at the first failure, leaving the later ids undeleted, and posts that failure.
        for (alertId in ids) {
            result = request(errorCode ?: Result.NO_CODE) { deleteAlert(alertId) }
            if (result is Result.Failure) break
        }
        mDeleteAlertResponse.value = result
    }

    private suspend fun removeGeofenceAndAlert(alertId: Int, geofenceId: Int) {
        mDeleteAlertResponse.value = Result.Loading()
        // The alert is deleted first. The geofence goes only after that succeeds, so a failed
        // alert delete leaves both in place. The posted result comes from the last call made.
        var result = request { deleteAlert(alertId) }
        if (result is Result.Success) result = request { deleteGeofence(geofenceId) }
        mDeleteAlertResponse.value = result
    }
}

/*
 * Lets the user turn four kinds of alert on or off (ignition, geofence, motion and overspeed) for
 * one chosen tracked object, with each kind shown as a switch. The state lives in the
 * activity-scoped AlertsViewModel. An object picked in ObjectListActivity is posted to
 * selectedDeviceEvent, copied into the view model, and followed by a request for the alert list.
 * That list sets each switch and stores the matching alert id in the switch's tag. Toggling a
 * switch asks the view model to add or delete an alert, and the results come back through LiveData
 * observers that either show a confirmation dialog or flip the switch back using the error code.
 * Delete calls read the alert id from the tags, so a loaded alert list must have filled them
 * first.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.alerts.add_alert

import android.app.Activity
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.base.BaseFragment
import android.gpswox.com.gpswoxclientv3.base.checkChangeWithNoEvent
import android.gpswox.com.gpswoxclientv3.mainScreen.alerts.AlertsViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.objctlist.ObjectListActivity
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.alerts.Alert
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.utils.Constant
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.hovrcarpool.hovrandroid.util.Result
import com.smartgpsclient.maxtracker.R

/**
 * Acts as the OnCheckedChangeListener handed to every checkChangeWithNoEvent call, so
 * onCheckedChanged dispatches switch toggles by view id.
 */
class AddAlertFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Scoped to the activity, so the device fields written in processDevice outlast this
     * fragment's view and are shared with other fragments of the same activity.
     */
    private val mSharedViewModel: AlertsViewModel by activityViewModels()
    /**
     * Both dialogs are built once in onActivityCreated and are only shown on a successful add or
     * delete.
     */
    private var dialogUpdate: AppCompatDialog? = null
    private var dialogDelete: AppCompatDialog? = null

    companion object {
        /**
         * Matched in onActivityResult to recognise the object-list result.
         */
        const val OBJECT_SELECT_REQUEST_CODE = 1
        /**
         * Overspeed alerts are matched by type, while ignition and motion alerts are matched by
         * exact name.
         */
        const val TYPE_OVER_SPEED = "overspeed"
        const val TYPE_CUSTOM = "custom"
        const val MOTION_NAME = "Motion"
        const val IGNITION_NAME = "Ignition"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_alert, container, false)
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they detach with the view and are registered
     * again whenever the view is recreated.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mSharedViewModel.apply {
            mAddCustomAlertResponse.observe(viewLifecycleOwner, Observer {
                observeAddCustomAlertResponse(it)
            })
            mAlerts.observe(viewLifecycleOwner, Observer {
                observeAlertsList(it)
            })
            mDeleteAlertResponse.observe(viewLifecycleOwner, Observer {
                observeDeleteAlertResponse(it)
            })
            selectedDeviceEvent.observe(viewLifecycleOwner, Observer {
                processDevice(it)
            })
        }

        // Opens the object list in result mode; the chosen device arrives in onActivityResult.
        requireView().findViewById<View>(R.id.viewObjectSelect).setOnClickListener {
            startActivityForResult(
                Intent(requireContext(), ObjectListActivity::class.java).putExtra(
                    Constant.FOR_ACTIVITY_RESULT,
                    true
                ),
                OBJECT_SELECT_REQUEST_CODE
            )
        }

        // When a device is already selected as the view is created, its name is restored and its
        // alerts are reloaded so the switches match it.
        updateDeviceName()
        mSharedViewModel.getAlerts()
        initUpdateDialog()
        initDeleteDialog()
    }

    /**
     * The OK button only dismisses the dialog; the dialog is reused for every successful add.
     */
    private fun initUpdateDialog() {
        dialogUpdate = AppCompatDialog(requireContext())
        val view: View = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_updated_successfully, null)
        val btnOk = view.findViewById<AppCompatButton>(R.id.btnOk)
        dialogUpdate?.setContentView(view)
        btnOk.setOnClickListener {
            dialogUpdate?.dismiss()
        }
    }

    private fun initDeleteDialog() {
        dialogDelete = AppCompatDialog(requireContext())
        val view: View =
            LayoutInflater.from(requireContext()).inflate(R.layout.dialog_alert_deleted, null)
        val btnOk = view.findViewById<AppCompatButton>(R.id.btnOk)
        dialogDelete?.setContentView(view)
        btnOk.setOnClickListener {
            dialogDelete?.dismiss()
        }
    }

    /**
     * An empty name leaves the label's layout text unchanged.
     */
    private fun updateDeviceName() = with(mSharedViewModel) {
        if (mDeviceName != "") {
            requireView().findViewById<TextView>(R.id.tvObjectName).text = mDeviceName
        }
    }

    /**
     * hideLoading runs first so every final state clears the indicator, and Loading turns it back
     * on. Unlike an add, a successful delete does not reload the list.
     */
    private fun observeDeleteAlertResponse(result: Result<SuccessResponse>) {
        hideLoading()
        when (result) {
            is Result.Loading -> {
                showLoading()
            }
            is Result.Success -> {
                dialogDelete?.show()
            }
            is Result.Failure -> {
                rollbackToOriginalState(result.errorCode)
                makeToast(result.message.message.orEmpty())
            }
        }
    }

    /**
     * The error code carries the CustomEventType ordinal of the failed request, and the matching
     * switch is set to the opposite of its current state. For example, if motion is switched on
     * and the add fails with the MOTION ordinal, the now-checked swMotion becomes unchecked. Codes
     * that match none of the three ordinals change nothing.
     */
    private fun rollbackToOriginalState(errorCode: Int) {
        when {
            errorCode == AlertsViewModel.CustomEventType.IGNITION.ordinal -> {
                requireView().findViewById<SwitchCompat>(R.id.swIgnAlert).checkChangeWithNoEvent(
                    !requireView().findViewById<SwitchCompat>(R.id.swIgnAlert).isChecked, this
                )
            }
            errorCode == AlertsViewModel.CustomEventType.MOTION.ordinal -> {
                requireView().findViewById<SwitchCompat>(R.id.swMotion).checkChangeWithNoEvent(
                    !requireView().findViewById<SwitchCompat>(R.id.swMotion).isChecked, this
                )
            }
            errorCode == AlertsViewModel.CustomEventType.OVER_SPEED.ordinal -> {
                requireView().findViewById<SwitchCompat>(R.id.swSpeed).checkChangeWithNoEvent(
                    !requireView().findViewById<SwitchCompat>(R.id.swSpeed).isChecked, this
                )
            }
        }
    }

    /**
     * All switches are disabled on every emission and only re-enabled by handelAlertResult on
     * success. They stay locked while loading and after a failure, so the user cannot toggle
     * against an unloaded list.
     */
    private fun observeAlertsList(result: Result<List<Alert>>) {
        hideLoading()
        changeSwitchState(false)
        when (result) {
            is Result.Loading -> {
                showLoading()
            }
            is Result.Success -> {
                handelAlertResult(result.data)
            }
            is Result.Failure -> {
                makeToast(result.message.message.orEmpty())
            }
        }
    }

    private fun changeSwitchState(isEnabled: Boolean) {
        requireView().findViewById<SwitchCompat>(R.id.swIgnAlert).isEnabled = isEnabled
        requireView().findViewById<SwitchCompat>(R.id.swGeofence).isEnabled = isEnabled
        requireView().findViewById<SwitchCompat>(R.id.swMotion).isEnabled = isEnabled
        requireView().findViewById<SwitchCompat>(R.id.swSpeed).isEnabled = isEnabled
    }

    /**
     * For each kind, the first alert that matches and lists mDeviceId supplies the id written to
     * the switch tag, and the existence of any such alert sets the switch checked. For example, a
     * Motion alert with id 12 and devices [5] gives swMotion tag 12 and checked when mDeviceId is
     * 5, but unchecked when it is 7.
     */
    private fun handelAlertResult(data: List<Alert>) {
        changeSwitchState(true)
        val ignitionAlert: Alert? = data.firstOrNull {
            it.name == IGNITION_NAME && it.devices.contains(mSharedViewModel.mDeviceId)
        }
        if (ignitionAlert != null) {
            requireView().findViewById<SwitchCompat>(R.id.swIgnAlert).tag = ignitionAlert.id
        }

        requireView().findViewById<SwitchCompat>(R.id.swIgnAlert).checkChangeWithNoEvent(
            data.any {
                it.name == IGNITION_NAME && it.devices.contains(mSharedViewModel.mDeviceId)
            }, this
        )

        // The geofence alert name is built from the device id by getGeofenceAlertName, and the tag
        // also takes the first id in the alert's geofence list, which the delete call needs.
        val geofenceAlert: Alert? = data.firstOrNull {
            it.name == AlertsViewModel.getGeofenceAlertName(mSharedViewModel.mDeviceId) &&
                    it.devices.contains(mSharedViewModel.mDeviceId)
        }
        if (geofenceAlert != null) {
            // The geofence switch keeps both the alert id and its geofence id
            requireView().findViewById<SwitchCompat>(R.id.swGeofence).tag =
                Pair(geofenceAlert.id, geofenceAlert.geofences[0])
        }
        requireView().findViewById<SwitchCompat>(R.id.swGeofence).checkChangeWithNoEvent(data.any {
            it.name == AlertsViewModel.getGeofenceAlertName(mSharedViewModel.mDeviceId) &&
                    it.devices.contains(mSharedViewModel.mDeviceId)
        }, this)

        val motionAlert: Alert? = data.firstOrNull { it.name == MOTION_NAME && it.devices.contains(mSharedViewModel.mDeviceId) }
        if (motionAlert != null) {
            requireView().findViewById<SwitchCompat>(R.id.swMotion).tag = motionAlert.id
        }
        requireView().findViewById<SwitchCompat>(R.id.swMotion).checkChangeWithNoEvent(
            data.any {
                it.name == MOTION_NAME && it.devices.contains(mSharedViewModel.mDeviceId)
            }, this
        )

        val speedAlert: Alert? = data.firstOrNull {
                it.type == TYPE_OVER_SPEED && it.devices.contains(mSharedViewModel.mDeviceId)
            }
        if (speedAlert != null) {
            requireView().findViewById<SwitchCompat>(R.id.swSpeed).tag = speedAlert.id
        }
        requireView().findViewById<SwitchCompat>(R.id.swSpeed).checkChangeWithNoEvent(
            data.any {
                it.type == TYPE_OVER_SPEED && it.devices.contains(mSharedViewModel.mDeviceId)
            }, this
        )

    }

    /**
     * Success reloads the list so that the new alert's id reaches the switch tag, which a later
     * switch-off reads for deletion.
     */
    private fun observeAddCustomAlertResponse(result: Result<Any>) {
        hideLoading()
        when (result) {
            is Result.Loading -> {
                showLoading()
            }
            is Result.Success -> {
                dialogUpdate?.show()
                mSharedViewModel.getAlerts()
            }
            is Result.Failure -> {
                rollbackToOriginalState(result.errorCode)
                makeToast(result.message.message.orEmpty())
            }
        }
    }

    /**
     * A device id of 0 means no object has been chosen yet, so nothing is sent, the switch goes
     * back and the user is asked to pick one first.
     */
    private fun saveAlert(eventType: AlertsViewModel.CustomEventType, speed: Int = 0) {
        if (mSharedViewModel.mDeviceId == 0) {
            makeToast(getString(R.string.please_select_object))
            rollbackToOriginalState(eventType.ordinal)
            return
        }
        // The request always targets a single-device list; kinds without a limit send the default
        // speed of 0.
        mSharedViewModel.addAlert(eventType, arrayListOf(mSharedViewModel.mDeviceId), speed)
    }

    /**
     * The device returns as a JSON string that Gson parses. Setting selectedDeviceEvent triggers
     * processDevice through the observer registered in onActivityCreated.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OBJECT_SELECT_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val deviceJson = data.getStringExtra(Constant.OBJECT_DATA)
            val device: Device? = Gson().fromJson(deviceJson, Device::class.java)
            mSharedViewModel.selectedDeviceEvent.value = device
        }
    }

    /**
     * Copies the device into the view model with fallbacks: an empty name, "-" for the protocol
     * and an empty image URL. The geofence switch is enabled at once, while the others wait for
     * getAlerts to deliver the list.
     */
    private fun processDevice(device: Device) = with(mSharedViewModel) {
        mDeviceId = device.id
        mDeviceName = device.name ?: ""
        mDeviceProtocol = device.device_data?.traccar?.protocol ?: "-"
        mPosition = LatLng(device.lat, device.lng)
        mImageUrl = device.imageURL ?: ""
        updateDeviceName()
        requireView().findViewById<SwitchCompat>(R.id.swGeofence).isEnabled = true
        mSharedViewModel.getAlerts()
    }

    /**
     * Turning geofence on opens the drawing screen, and turning it off deletes both the alert and
     * its geofence. The other switches either save through saveAlert or delete the alert whose id
     * sits in their tag.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.swGeofence -> {
                if (isChecked) {
                    // The switch stays off until a geofence has been drawn
                    requireView().findViewById<SwitchCompat>(R.id.swGeofence)
                        .checkChangeWithNoEvent(false, this)
                    findNavController().navigate(R.id.action_addAlertFragment_to_drawGeofenceFragment)
                } else {
                    // The tag is null until a geofence alert for this device has been loaded, and
                    // in that case nothing is deleted.
                    val pair: Pair<Int, Int>? =
                        (requireView().findViewById<SwitchCompat>(R.id.swGeofence).tag as Pair<Int, Int>?)
                    if (pair != null) {
                        mSharedViewModel.destroyGeofenceAndAlert(pair.first, pair.second)
                    }
                }
            }
            R.id.swSpeed -> {
                if (isChecked) {
                    // Nothing is saved here; the alert is only sent once a speed is submitted in
                    // the dialog.
                    deviceOverSpeedInputDialog()
                } else {
                    mSharedViewModel.destroyAlert(requireView().findViewById<SwitchCompat>(R.id.swSpeed).tag as Int)
                }
            }
            R.id.swMotion -> {
                if (isChecked) {
                    saveAlert(AlertsViewModel.CustomEventType.MOTION)
                } else {
                    mSharedViewModel.destroyAlert(requireView().findViewById<SwitchCompat>(R.id.swMotion).tag as Int)
                }
            }
            R.id.swIgnAlert -> {
                if (isChecked) {
                    saveAlert(AlertsViewModel.CustomEventType.IGNITION)
                } else {
                    mSharedViewModel.destroyAlert(requireView().findViewById<SwitchCompat>(R.id.swIgnAlert).tag as Int)
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through the close icon, which also resets
     * swSpeed to off, or through a valid submit. An empty input or "0" shows a toast and turns the
     * switch off while the dialog stays open. An input of "80" calls saveAlert(OVER_SPEED, 80) and
     * dismisses the dialog.
     */
    private fun deviceOverSpeedInputDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setCancelable(false)
        val view: View =
            LayoutInflater.from(requireContext()).inflate(R.layout.dialog_input_speed_alert, null)
        builder.setView(view)
        val dialog = builder.create()
        val etInput = view.findViewById<EditText>(R.id.etInput)
        val btnPositive = view.findViewById<Button>(R.id.btnPositive)
        val imgClose = view.findViewById<ImageView>(R.id.imgClose)
        imgClose.setOnClickListener {
            dialog.dismiss()
            requireView().findViewById<SwitchCompat>(R.id.swSpeed).checkChangeWithNoEvent(false, this)
        }
        btnPositive.setOnClickListener {
            val input: String = etInput.text.toString()
            if (input.isEmpty() || input == "0") {
                makeToast(getString(R.string.invalid_value))
                requireView().findViewById<SwitchCompat>(R.id.swSpeed)
                    .checkChangeWithNoEvent(false, this)
            } else {
                // The dialog is dismissed only after a valid value has been submitted. The switch is
                // on again, as the toggle left it, so that a failure turns it back off.
                requireView().findViewById<SwitchCompat>(R.id.swSpeed).checkChangeWithNoEvent(true, this)
                saveAlert(AlertsViewModel.CustomEventType.OVER_SPEED, input.toInt())
                dialog.dismiss()
            }
        }
        dialog.show()
    }

}

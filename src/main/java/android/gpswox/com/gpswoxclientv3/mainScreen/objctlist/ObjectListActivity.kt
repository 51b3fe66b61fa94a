/*
 * Shows devices in a searchable list and handles a tapped device in one of two ways. onCreate sets
 * up the list, asks ObjectListViewModel to load devices and observes the result, which either
 * fills the adapter or shows a toast. Typing in the search field filters the adapter by device
 * name. When the screen is launched with FOR_ACTIVITY_RESULT set to true, a tap returns the device
 * to the caller; otherwise it opens DashboardActivity for that device.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.objctlist

import android.app.Activity
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.base.BaseActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.dashbaord.DashboardActivity
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.utils.adapters.ObjectListAdapter
import android.gpswox.com.gpswoxclientv3.utils.Constant
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.hovrcarpool.hovrandroid.base.BaseRecyclerAdapter
import com.hovrcarpool.hovrandroid.util.Result
import com.smartgpsclient.maxtracker.R

class ObjectListActivity : BaseActivity() {

    private val mViewModel by viewModels<ObjectListViewModel>()

    private val adapter = ObjectListAdapter()
    /**
     * Read lazily because the launching intent is attached only after the activity is constructed;
     * when the extra is absent, taps open the dashboard.
     */
    private val openForResult: Boolean by lazy { intent.getBooleanExtra(Constant.FOR_ACTIVITY_RESULT, false) }

    // The DashboardActivity launch below uses these keys. The result intent uses Constant's, such
    // as "imageUrl" and "latitude".
    companion object {
        const val OBJECT_ID = "objectId"
        const val IMAGE_URL = "imageURL"
        const val LAT = "lat"
        const val LNG = "lng"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_object_list)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.object_list)

        initRecyclerView()
        // Observing after the load starts loses nothing, because LiveData hands its latest value
        // to an observer when that observer becomes active.
        mViewModel.getDeviceList()
        mViewModel.mDeviceList.observe(this) { observeDeviceList(it) }

        findViewById<EditText>(R.id.edSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(query: CharSequence?, start: Int, before: Int, count: Int) {
                // Filters on every keystroke; the adapter applies the query through the filter
                // consumer set in initRecyclerView.
                adapter.getFilter().filter(query)
            }

            override fun afterTextChanged(s: Editable?) { }
        })
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rvObjectList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvObjectList).adapter = adapter

        // Matches devices whose name contains the search text
        adapter.setFilterConsumer(object : BaseRecyclerAdapter.FilterConsumer<Device> {
            // A device with a null name never matches any query passed to this consumer.
            override fun filter(item: Device, query: String): Boolean =
                item.name?.contains(query, ignoreCase = true) == true
        })

        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.RecyclerClick<Device> {
            override fun onItemClick(position: Int, item: Device) {
                // In result mode the whole device goes back as JSON, alongside separate fields for
                // id, name, coordinates and image URL.
                if (openForResult) {
                    val data = Gson().toJson(item)
                    val intent = Intent()
                        .putExtra(Constant.OBJECT_DATA, data)
                        .putExtra(Constant.OBJECT_ID, item.id)
                        .putExtra(Constant.OBJECT_NAME, item.name)
                        .putExtra(Constant.LAT, item.lat)
                        .putExtra(Constant.LNG, item.lng)
                        .putExtra(Constant.IMAGE_URL, item.imageURL)
                    // Falls back to "-" when device_data, traccar or protocol is null, so
                    // OBJECT_PROTOCOL is always put on the result intent.
                    val protocol = item.device_data?.traccar?.protocol ?: "-"
                    setResult(Activity.RESULT_OK, intent.putExtra(Constant.OBJECT_PROTOCOL, protocol))
                    // Finishing hands RESULT_OK and this intent back to the activity that launched
                    // the screen.
                    finish()
                } else {
                    // Dashboard mode passes only the id, image URL and coordinates, under this
                    // class's own keys rather than Constant's.
                    startActivity(
                        Intent(applicationContext, DashboardActivity::class.java)
                            .putExtra(OBJECT_ID, item.id)
                            .putExtra(IMAGE_URL, item.imageURL)
                            .putExtra(LAT, item.lat)
                            .putExtra(LNG, item.lng)
                    )
                }
            }
        })
    }

    //-------------------------------------------------------------------
    // Observers
    //-------------------------------------------------------------------
    private fun observeDeviceList(it: Result<List<Device>>) {
        // Hiding first means every state clears an earlier spinner, and only Loading shows it
        // again.
        hideLoading()
        when (it) {
            is Result.Loading -> {
                showLoading()
            }

            is Result.Success -> {
                adapter.addAll(it.data)
            }

            is Result.Failure -> {
                // The message is either the HTTP status text or the fixed fallback text set by
                // DeviceListCallback.
                makeToast(it.message.message)
            }
        }
    }

    //-------------------------------------------------------------------
    // Actions
    //-------------------------------------------------------------------
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            when (it.itemId) {
                // The up arrow closes the screen, and the super call still runs for every item.
                android.R.id.home -> finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}

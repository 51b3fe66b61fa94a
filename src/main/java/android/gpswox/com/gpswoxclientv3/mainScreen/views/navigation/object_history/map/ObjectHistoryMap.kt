/*
 * Shows one object's travelled history on a Google map with a summary of its name, move and stop
 * durations and total distance. A SupportMapFragment is placed in the layout, and only after its
 * map is ready does the fragment start watching the activity-scoped shared view model's history
 * result, so the map already exists whenever drawing runs. A successful result fills the text
 * views, joins every known position into one blue polyline and fits the camera to them. It then
 * drops one marker per history item, choosing an icon by the item's status. A failure shows a
 * toast, while loading and null leave the screen unchanged.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.object_history.map

import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.object_history.ObjectHistoryViewModel
import android.gpswox.com.gpswoxclientv3.models.history.HistoryResponse
import android.gpswox.com.gpswoxclientv3.utils.MarkerImageConstant
import android.graphics.Color
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.hovrcarpool.hovrandroid.util.Result
import com.smartgpsclient.maxtracker.R

class ObjectHistoryMap : Fragment(R.layout.fragment_object_history_map), OnMapReadyCallback {
    var mGoogleMap: GoogleMap? = null
    private val mSharedViewModel: ObjectHistoryViewModel by activityViewModels()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initMap()
        requireView().findViewById<FloatingActionButton>(R.id.fabBack).setOnClickListener {
            findNavController().navigateUp()
        }
    }

    /**
     * Each call puts a fresh map fragment into mapContainer and asks it to report back through
     * onMapReady.
     */
    private fun initMap() {
        val mapFragment = SupportMapFragment()
        childFragmentManager.beginTransaction().replace(R.id.mapContainer, mapFragment)
            .commit()
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.mGoogleMap = googleMap
        // The observer is bound to the view's lifecycle, so results stop arriving once the
        // fragment's view is destroyed.
        mSharedViewModel.mHistoryData.observe(viewLifecycleOwner) { result ->
            observeData(result)
        }
    }

    private fun observeData(result: Result<HistoryResponse>?) {
        when (result) {
            is Result.Loading -> {
            }
            is Result.Success -> {
                updateUI(result.data)
            }
            is Result.Failure -> {
                // Shows the failure's own message text briefly; nothing is drawn for a failure.
                Toast.makeText(requireActivity(), result.message.message, Toast.LENGTH_SHORT).show()
            }
            null -> {
            }
        }
    }

    private fun updateUI(data: HistoryResponse?) {
        if (data != null) {
            // The summary values are shown as they arrive, with no formatting applied here.
            requireView().findViewById<AppCompatTextView>(R.id.tvDeviceName).setText(data.device.name)
            requireView().findViewById<AppCompatTextView>(R.id.tvMoveDuration).setText(data.moveDuration)
            requireView().findViewById<AppCompatTextView>(R.id.tvStopDuration).setText(data.stopDuration)
            requireView().findViewById<AppCompatTextView>(R.id.tvDistanceSum).setText(data.distanceSum)

            val builder = LatLngBounds.Builder()
            val markerList = arrayListOf<Pair<Int, LatLng>>()
            val polyLineList = arrayListOf<LatLng>()
            // Every inner item with a position goes into the polyline and the camera bounds, in
            // the order it arrives.
            data.items.map { historyItem ->
                // One marker per history item, placed at its first position
                historyItem.items[0].position?.let {
                    // The status is kept next to the point so addMarkers can pick an icon; an item
                    // whose first position is null gets no marker.
                    markerList.add(Pair(historyItem.status, it))
                }
                historyItem.items.map {
                    it.position?.let { latLng ->
                        polyLineList.add(latLng)
                        builder.include(latLng)
                    }
                }
            }
            // build() throws when no position was included, and the camera move can throw before
            // the map has a size; either way the error is only logged, the camera stays put and
            // drawing continues, using a 20-pixel padding.
            try {
                mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 20))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mGoogleMap?.addPolyline(
                PolylineOptions()
                    .addAll(polyLineList)
                    .color(Color.BLUE)
            )
            // Builds an id-to-value map from the images; a repeated id keeps the last value.
            val imageData = HashMap<Int, String>()
            data.images.forEach {
                imageData[it.id] = it.value
            }
            addMarkers(markerList, imageData)
        }
    }

    private fun addMarkers(data: ArrayList<Pair<Int, LatLng>>, imageData: HashMap<Int, String>) {
        data.forEach {
            val marker: Marker? = mGoogleMap?.addMarker(
                MarkerOptions()
                    .position(it.second)
            )
            // A status with no entry in mapMarkerImages, or one that maps to null, keeps the
            // default marker icon.
            if (MarkerImageConstant.mapMarkerImages.containsKey(it.first)) {
                val bitmap = MarkerImageConstant.mapMarkerImages[it.first]
                if (bitmap != null)
                    marker?.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
            }
        }
    }
}

/*
 * Stand-in for Google Maps, which draws only through Google Play services: no host here has them.
 * It draws nothing; it keeps what the app puts on the map so that a run can read it.
 */
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions

class GoogleMap {
    var camera: CameraUpdate? = null
    val polylines = mutableListOf<PolylineOptions>()
    val markers = mutableListOf<Marker>()

    fun animateCamera(update: CameraUpdate) {
        camera = update
    }

    /**
     * Records the options and returns nothing, unlike Google Maps, whose addPolyline returns the
     * Polyline it draws.
     */
    fun addPolyline(options: PolylineOptions) {
        polylines.add(options)
    }

    fun addMarker(options: MarkerOptions): Marker = Marker(options).also { markers.add(it) }
}

class CameraUpdate(val bounds: LatLngBounds, val padding: Int)

object CameraUpdateFactory {
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(bounds, padding)
}

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

/**
 * Hands its map to the callback at once.
 */
class SupportMapFragment : androidx.fragment.app.Fragment() {
    private val map = GoogleMap()

    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
}

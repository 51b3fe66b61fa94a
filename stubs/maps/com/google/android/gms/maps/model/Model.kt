/*
 * Stand-in for the Google Maps model classes that the app uses (see GoogleMap.kt).
 */
package com.google.android.gms.maps.model

import android.graphics.Bitmap

/**
 * Keeps both values as given, unlike Google Maps, which clamps latitude to -90..90 and wraps
 * longitude into -180..180.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng) = apply { points.add(point) }

        fun build(): LatLngBounds {
            check(points.isNotEmpty()) { "no included points" }
            return LatLngBounds(
                LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
            )
        }
    }
}

class BitmapDescriptor(val bitmap: Bitmap?)

object BitmapDescriptorFactory {
    fun fromBitmap(bitmap: Bitmap?) = BitmapDescriptor(bitmap)
}

class MarkerOptions {
    var position: LatLng? = null

    fun position(latLng: LatLng) = apply { position = latLng }
}

class Marker(val options: MarkerOptions) {
    var iconShown: BitmapDescriptor? = null
        private set

    fun setIcon(descriptor: BitmapDescriptor) {
        iconShown = descriptor
    }
}

class PolylineOptions {
    val points = mutableListOf<LatLng>()
    var color = 0

    fun addAll(latLngs: Iterable<LatLng>) = apply { points.addAll(latLngs) }

    fun color(value: Int) = apply { color = value }
}

/*
 * Provides map geometry helpers and a check-state setter that skips the listener.
 */
package android.gpswox.com.gpswoxclientv3.base

import android.widget.CompoundButton
import com.google.android.gms.maps.model.LatLng
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Mean Earth radius in metres; dividing a distance by it gives the angular distance in radians.
 */
private const val EARTH_RADIUS = 6371000.0

/**
 * Sets the state without telling the listener, then leaves the listener attached.
 */
fun CompoundButton.checkChangeWithNoEvent(
    checked: Boolean,
    listener: CompoundButton.OnCheckedChangeListener
) {
    // Clearing the listener first keeps the assignment below from firing it.
    setOnCheckedChangeListener(null)
    isChecked = checked
    setOnCheckedChangeListener(listener)
}

/**
 * The outline of a circle of radius metres around center, a point every 10 degrees.
 */
fun getAllPoints(center: LatLng, radius: Double): List<LatLng> {
    val lat = Math.toRadians(center.latitude)
    val lng = Math.toRadians(center.longitude)
    // For example, a radius of 1000 m gives about 0.000157 radians.
    val angle = radius / EARTH_RADIUS
    // Makes 36 bearings, 0 to 350 degrees; the first point is not repeated at the end.
    return (0 until 360 step 10).map {
        val bearing = Math.toRadians(it.toDouble())
        // Gives the destination latitude on a sphere for this bearing and angular distance; a
        // bearing of 0 moves due north.
        val pointLat = asin(sin(lat) * cos(angle) + cos(lat) * sin(angle) * cos(bearing))
        val pointLng = lng + atan2(
            sin(bearing) * sin(angle) * cos(lat), cos(angle) - sin(lat) * sin(pointLat)
        )
        LatLng(Math.toDegrees(pointLat), Math.toDegrees(pointLng))
    }
}

/**
 * Builds the string by hand, with Kotlin's default double format, for example
 * {"lat":1.5,"lng":2.0}.
 */
fun toJSON(point: LatLng) = "{\"lat\":${point.latitude},\"lng\":${point.longitude}}"

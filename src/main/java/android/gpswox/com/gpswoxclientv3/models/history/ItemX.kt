/*
 * Maps one route point, whose coordinates may be missing.
 */
package android.gpswox.com.gpswoxclientv3.models.history

import com.google.android.gms.maps.model.LatLng

/**
 * One point of a route.
 */
data class ItemX(
    val lat: Double? = null,
    val lng: Double? = null,
    val time: String = "",
    val speed: Double = 0.0
) {
    /**
     * Null unless both lat and lng are present, so callers can skip incomplete points.
     */
    val position: LatLng?
        get() = if (lat != null && lng != null) LatLng(lat, lng) else null
}

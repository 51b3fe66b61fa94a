/*
 * Maps the server's geofence list, by id and name, nested under items.
 */
package android.gpswox.com.gpswoxclientv3.models.geofences

data class GeofencesGetResult(val items: Items = Items()) {
    data class Items(val geofences: List<Geofence> = listOf())

    data class Geofence(val id: Int = 0, val name: String? = null)
}

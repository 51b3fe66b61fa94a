/*
 * Maps one device from the server's JSON, with defaults for missing fields. device_data holds the
 * traccar protocol.
 */
package android.gpswox.com.gpswoxclientv3.models.devices

/**
 * A tracked object at its latest position.
 */
data class Device(
    val id: Int = 0,
    val name: String? = null,
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val imageURL: String? = null,
    val device_data: DeviceData? = null
) {
    data class DeviceData(val traccar: Traccar? = null)

    data class Traccar(val protocol: String? = null)
}

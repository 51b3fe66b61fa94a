package android.gpswox.com.gpswoxclientv3.models.devices

/**
 * A group of devices.
 */
data class DevicesCallResult(
    val id: Int = 0,
    val title: String = "",
    val items: List<Device> = listOf()
)

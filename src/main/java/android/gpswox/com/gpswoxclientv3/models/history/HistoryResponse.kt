/*
 * Every field has a default, so fields missing from the JSON come out empty rather than null.
 */
package android.gpswox.com.gpswoxclientv3.models.history

import android.gpswox.com.gpswoxclientv3.models.devices.Device

/**
 * A device's route in a period: runs of points of one status, with the figures as the server
 * writes them.
 */
data class HistoryResponse(
    val device: Device = Device(),
    val distanceSum: String = "",
    val moveDuration: String = "",
    val stopDuration: String = "",
    val items: List<Item> = listOf(),
    val images: List<Image> = listOf()
) {
    /**
     * status matches the STATUS_ values in MarkerImageConstant, which choose each group's marker.
     */
    data class Item(val status: Int = 0, val items: List<ItemX> = listOf())

    data class Image(val id: Int = 0, val value: String = "")
}

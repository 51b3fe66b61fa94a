/*
 * Serves as the reply type of both getCustomeEventByDevice and addCustomEvent in TrackingApi.
 */
package android.gpswox.com.gpswoxclientv3.models.setup.custom_events

/**
 * The custom events listed for devices (customEvent), or the one just added (item).
 */
data class CustomEventResponseWrapper(
    val customEvent: CustomEvent = CustomEvent(),
    val item: Item? = null
) {
    data class CustomEvent(val items: List<Item> = listOf())

    data class Item(val id: Int = 0, val value: String = "")
}

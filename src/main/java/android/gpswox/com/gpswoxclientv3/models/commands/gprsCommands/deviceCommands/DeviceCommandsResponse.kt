/*
 * Describes one device command, with a type, a title and a list of attributes, read from JSON by
 * Gson.
 */
package android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands

import com.google.gson.annotations.SerializedName

data class DeviceCommandsResponse(
    @SerializedName("type")
    val type: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("attributes")
    val attributes: List<Attribute> = listOf()
)

package android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands

/**
 * An attribute of a device command.
 */
data class Attribute(
    val name: String = "",
    val value: String = ""
)

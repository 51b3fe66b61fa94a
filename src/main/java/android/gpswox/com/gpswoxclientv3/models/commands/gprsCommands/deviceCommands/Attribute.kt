package android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands

/**
 * An attribute of a device command; DeviceCommandsResponse only holds them.
 */
class Attribute

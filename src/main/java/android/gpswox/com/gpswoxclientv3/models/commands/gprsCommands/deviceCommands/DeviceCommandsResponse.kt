package android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands

import com.google.gson.annotations.SerializedName

/**
 * One command a device accepts. type is what gets sent back with the command; attributes are
 * the parameters the form asks for, or null when the command takes none.
 */
data class DeviceCommandsResponse(
    @SerializedName("type")
    val type: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("attributes")
    val attributes: List<CommandAttribute>? = null
)

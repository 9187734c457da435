package android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands

import com.google.gson.annotations.SerializedName

/**
 * One parameter of a command. type is "text", "string" or "select"; name is the parameter's key
 * when sent; options list the choices of a "select".
 */
data class CommandAttribute(
    @SerializedName("type")
    val type: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("default")
    val default: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("options")
    val options: List<CommandOption> = listOf()
)

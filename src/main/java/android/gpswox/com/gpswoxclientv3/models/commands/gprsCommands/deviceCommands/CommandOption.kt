package android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands

import com.google.gson.annotations.SerializedName

/**
 * A choice of a "select" parameter: title is shown, id is sent.
 */
data class CommandOption(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("title")
    val title: String = ""
)

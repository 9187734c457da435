package android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands

import com.google.gson.annotations.SerializedName

/**
 * Answer to a sent command. error holds the failure texts, message the server's own text; both
 * are null when the command simply went out.
 */
data class SendGprsCommandResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("error")
    val error: List<Any>? = null,
    @SerializedName("message")
    val message: String? = null
)

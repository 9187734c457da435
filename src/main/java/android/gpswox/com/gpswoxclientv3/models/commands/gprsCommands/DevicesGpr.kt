package android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands

import com.google.gson.annotations.SerializedName

/**
 * One device the user may send a GPRS command to: id is the device id as text, value its name.
 */
data class DevicesGpr(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("value")
    val value: String = ""
)

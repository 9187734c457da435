package android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands

import com.google.gson.annotations.SerializedName

/**
 * The data of the send-command screen: the devices that accept GPRS commands.
 */
data class SendCommandDataResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("devices_gprs")
    val devicesGprs: List<DevicesGpr> = listOf()
)

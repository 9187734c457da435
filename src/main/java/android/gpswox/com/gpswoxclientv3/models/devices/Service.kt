package android.gpswox.com.gpswoxclientv3.models.devices

import com.google.gson.annotations.SerializedName

/**
 * A service of a device as it comes inside the device data: its name and the text telling when it
 * expires (or how much is left).
 */
data class Service(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("value")
    val value: String? = ""
)

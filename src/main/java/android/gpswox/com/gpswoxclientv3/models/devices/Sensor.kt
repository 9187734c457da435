package android.gpswox.com.gpswoxclientv3.models.devices

import com.google.gson.annotations.SerializedName

/**
 * One entry of a device's "sensors" list; value is the text the server formats for display.
 */
data class Sensor(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("value")
    val value: String? = null
)

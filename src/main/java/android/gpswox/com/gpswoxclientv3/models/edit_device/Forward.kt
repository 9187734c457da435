/*
 * Holds forwarding settings that Gson fills from the JSON keys active, ip, port and protocol.
 */
package android.gpswox.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

/**
 * Every field is a String; all have defaults, so absent keys stay empty.
 */
data class Forward(
    @SerializedName("active")
    val active: String = "",
    @SerializedName("ip")
    val ip: String = "",
    @SerializedName("port")
    val port: String = "",
    @SerializedName("protocol")
    val protocol: String = ""
)

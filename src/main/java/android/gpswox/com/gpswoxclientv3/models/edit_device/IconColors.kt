/*
 * Maps the JSON keys engine, moving, offline and stopped to one String each.
 */
package android.gpswox.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

/**
 * Every value defaults to an empty string when its key is absent.
 */
data class IconColors(
    @SerializedName("engine")
    val engine: String = "",
    @SerializedName("moving")
    val moving: String = "",
    @SerializedName("offline")
    val offline: String = "",
    @SerializedName("stopped")
    val stopped: String = ""
)

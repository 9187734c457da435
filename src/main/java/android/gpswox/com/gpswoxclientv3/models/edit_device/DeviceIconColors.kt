/*
 * Holds six colour-keyed strings that Gson reads from one JSON object.
 */
package android.gpswox.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

/**
 * Any key absent from the JSON keeps its empty-string default.
 */
data class DeviceIconColors(
    @SerializedName("black")
    val black: String ="",
    @SerializedName("blue")
    val blue: String ="",
    @SerializedName("green")
    val green: String="",
    @SerializedName("orange")
    val orange: String="",
    @SerializedName("red")
    val red: String="",
    @SerializedName("yellow")
    val yellow: String=""
)

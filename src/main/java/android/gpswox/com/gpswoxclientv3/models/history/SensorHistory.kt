/*
 * Maps a sensor's id, name and sufix from JSON keys with the same names.
 */
package android.gpswox.com.gpswoxclientv3.models.history

import com.google.gson.annotations.SerializedName

data class SensorHistory(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("sufix")
    val sufix: String = ""
)

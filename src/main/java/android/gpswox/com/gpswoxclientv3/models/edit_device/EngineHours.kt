/*
 * Wraps the single "gps" string of an engine-hours JSON object, which is empty when absent.
 */
package android.gpswox.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

data class EngineHours(
    @SerializedName("gps")
    val gps: String=""
)

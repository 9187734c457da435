package android.gpswox.com.gpswoxclientv3.models.history

import com.google.gson.annotations.SerializedName

/**
 * date has no annotation, so Gson reads it from the key "date", and it can be reassigned later.
 */
data class SensorsData(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("value")
    val value: Float = 0.0f,
    var date: String = ""
)

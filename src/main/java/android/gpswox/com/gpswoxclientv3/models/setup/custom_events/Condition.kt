/*
 * Gson model of one custom-event condition, read from the tag, type and tag_value JSON keys.
 */
package android.gpswox.com.gpswoxclientv3.models.setup.custom_events

import com.google.gson.annotations.SerializedName

data class Condition(
    @SerializedName("tag")
    val tag: String = "",
    @SerializedName("type")
    val type: String = "",
    @SerializedName("tag_value")
    val tagValue: String = ""
)

/*
 * Gson model of one custom event: id, user, protocol, message and the always flag as strings, plus
 * lists of Condition and Tag objects.
 */
package android.gpswox.com.gpswoxclientv3.models.setup.custom_events

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so keys absent from the JSON keep their empty values.
 */
data class CustomEventData(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("user_id")
    val userId: String = "",
    @SerializedName("protocol")
    val protocol: String = "",
    @SerializedName("conditions")
    val conditions: List<Condition> = listOf(),
    @SerializedName("message")
    val message: String = "",
    @SerializedName("always")
    val always: String = "",
    @SerializedName("tags")
    val tags: List<Tag> = listOf()
)

/*
 * Root of the custom events reply, wrapping Items and an integer status.
 */
package android.gpswox.com.gpswoxclientv3.models.setup.custom_events

import com.google.gson.annotations.SerializedName

data class CustomEventsResponse(
    @SerializedName("items")
    val items: Items = Items(),
    @SerializedName("status")
    val status: Int = 0
)

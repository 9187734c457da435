package android.gpswox.com.gpswoxclientv3.models.notifications

import com.google.gson.annotations.SerializedName

/**
 * One page of events with the number of the last page.
 */
data class NotificationsData(
    @SerializedName("last_page") val last_page: Int? = null,
    @SerializedName("data") val eventsList: List<Event> = emptyList()
)

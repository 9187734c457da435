/*
 * Gson model of one page of custom events: the paging counters, the page's CustomEventData list
 * under the data key, and a url string.
 */
package android.gpswox.com.gpswoxclientv3.models.setup.custom_events

import com.google.gson.annotations.SerializedName

/**
 * The next and previous page URL fields are typed Any?, so they hold whatever value Gson parses
 * there.
 */
data class Events(
    @SerializedName("total")
    val total: Int = 0,
    @SerializedName("per_page")
    val perPage: Int = 0,
    @SerializedName("current_page")
    val currentPage: Int = 0,
    @SerializedName("last_page")
    val lastPage: Int = 0,
    @SerializedName("next_page_url")
    val nextPageUrl: Any? = Any(),
    @SerializedName("prev_page_url")
    val prevPageUrl: Any? = Any(),
    @SerializedName("from")
    val from: Int = 0,
    @SerializedName("to")
    val to: Int = 0,
    @SerializedName("data")
    val customEventData: List<CustomEventData> = listOf(),
    @SerializedName("url")
    val url: String = ""
)

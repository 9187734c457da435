/*
 * Holds one page of history messages that Gson reads from a paginated JSON response: the page
 * counters and links, plus the Data items in data.
 */
package android.gpswox.com.gpswoxclientv3.models.history.historyMessages

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and any key
 * missing from the JSON keeps its default; perPage comes in as text.
 */
data class Messages (
    @SerializedName("total"   ) val total   : Int                  = 0,
    @SerializedName("per_page") val perPage : String               = "",
    @SerializedName("current_page") val currentPage  : Int                  = 0,
    @SerializedName("last_page") val lastPage: Int    = 0,
    @SerializedName("next_page_url" ) val nextPageUrl  : String                  = "",
    @SerializedName("prev_page_url" ) val prevPageUrl  : Any?                  = Any(),
    @SerializedName("from"          ) val from         : Int                  = 0,
    @SerializedName("to"            ) val to           : Int                  = 0,
    @SerializedName("data") val data: List<Data> = emptyList(),
    @SerializedName("url") val url: String = ""
)

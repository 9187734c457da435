/*
 * Carries paging counters parsed by Gson: total, page size, current and last page.
 */
package android.gpswox.com.gpswoxclientv3.models.services

import com.google.gson.annotations.SerializedName

/**
 * The page-URL fields are typed Any? so Gson accepts whatever JSON value arrives there, including
 * null.
 */
data class Pagination(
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
    val prevPageUrl: Any? = Any()
)

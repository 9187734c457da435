package android.gpswox.com.gpswoxclientv3.models.setup.driver

import com.google.gson.annotations.SerializedName

/**
 * One page of drivers with its paging counters.
 */
data class Drivers(
    @SerializedName("current_page")
    val currentPage: Int = 0,
    @SerializedName("last_page")
    val lastPage: Int = 0,
    @SerializedName("data")
    val data: List<Data> = listOf()
)

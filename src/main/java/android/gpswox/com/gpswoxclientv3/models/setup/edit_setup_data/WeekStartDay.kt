package android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data

import com.google.gson.annotations.SerializedName

/**
 * One week start day option; id is what week_start_day stores.
 */
data class WeekStartDay(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("value")
    val value: String = "",

    @SerializedName("title")
    val title: String = ""
)

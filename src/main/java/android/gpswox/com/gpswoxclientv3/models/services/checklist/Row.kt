package android.gpswox.com.gpswoxclientv3.models.services.checklist

import com.google.gson.annotations.SerializedName

/**
 * One activity of a checklist, with the photos taken for it.
 */
data class Row(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("activity")
    val activity: String = "",
    @SerializedName("completed")
    var completed: Boolean = false,
    @SerializedName("images")
    val image: MutableList<RowImage> = mutableListOf()
)

package android.gpswox.com.gpswoxclientv3.models.history

import com.google.gson.annotations.SerializedName

/**
 * Status image of a history segment: id is the Item.status it stands for, value its image URL.
 */
data class HistoryImage(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("value")
    val value: String = ""
)

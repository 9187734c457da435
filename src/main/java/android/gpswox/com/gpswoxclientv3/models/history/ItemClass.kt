package android.gpswox.com.gpswoxclientv3.models.history

import com.google.gson.annotations.SerializedName

/**
 * Status name of a history segment: id is the Item.status it names.
 */
data class ItemClass(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("title")
    val title: String = ""
)

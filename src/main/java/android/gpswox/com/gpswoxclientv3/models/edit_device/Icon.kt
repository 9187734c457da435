/*
 * Describes one icon entry read by Gson: its size, ordering, image path, type and status grouping,
 * plus a local selection flag.
 */
package android.gpswox.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

/**
 * id and path are mutable after parsing. userId accepts any JSON value. isSelected has no
 * annotation, so Gson matches only a key spelled isSelected.
 */
data class Icon(
    @SerializedName("by_status")
    val byStatus: String = "",
    @SerializedName("height")
    val height: Int = 0,
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("order")
    val order: Int = 0,
    @SerializedName("path")
    var path: String = "",
    @SerializedName("type")
    val type: String = "",
    @SerializedName("user_id")
    val userId: Any = Any(),
    @SerializedName("width")
    val width: Int = 0,
    var isSelected: Boolean = false
)

package android.gpswox.com.gpswoxclientv3.models.poi.icons

import com.google.gson.annotations.SerializedName

/**
 * A POI icon offered by the server (getAllIcons) and the icon of a user POI. shouldBeSelected is
 * local only: the icon picker marks the icon already chosen.
 */
data class PoiIcon(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("url")
    val url: String = "",
    var shouldBeSelected: Boolean = false
)

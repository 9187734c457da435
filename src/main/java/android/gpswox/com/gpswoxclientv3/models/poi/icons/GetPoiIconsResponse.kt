package android.gpswox.com.gpswoxclientv3.models.poi.icons

import com.google.gson.annotations.SerializedName

/**
 * The answer of getAllIcons: {"items":[{"id":..,"url":..},...]}.
 */
data class GetPoiIconsResponse(
    @SerializedName("items")
    val items: List<PoiIcon>? = listOf()
)

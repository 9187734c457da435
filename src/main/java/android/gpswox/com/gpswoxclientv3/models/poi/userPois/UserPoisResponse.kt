/*
 * Gson maps the reply into these two nested classes; absent keys leave an empty items wrapper or
 * icon list.
 */
package android.gpswox.com.gpswoxclientv3.models.poi.userPois

import com.google.gson.annotations.SerializedName

/**
 * The answer of getUserPois: {"items":{"mapIcons":[...]}}.
 */
data class UserPoisResponse(
    @SerializedName("items")
    val items: UserPoisItems = UserPoisItems()
)

data class UserPoisItems(
    @SerializedName("mapIcons")
    val mapIcons: List<MapIcon> = listOf()
)

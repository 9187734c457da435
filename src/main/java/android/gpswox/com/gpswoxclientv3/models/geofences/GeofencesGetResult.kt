/*
 * Two nested Gson models unwrap the geofences answer down to its list.
 */
package android.gpswox.com.gpswoxclientv3.models.geofences

import com.google.gson.annotations.SerializedName

/**
 * The answer of getGeofences: {"items":{"geofences":[...]}}.
 */
data class GeofencesGetResult(
    @SerializedName("items")
    val items: GeofencesItems = GeofencesItems()
)

/**
 * A missing geofences key gives an empty list, not null.
 */
data class GeofencesItems(
    @SerializedName("geofences")
    val geofences: List<Geofence> = listOf()
)

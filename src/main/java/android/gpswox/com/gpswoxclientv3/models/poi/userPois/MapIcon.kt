package android.gpswox.com.gpswoxclientv3.models.poi.userPois

import android.gpswox.com.gpswoxclientv3.models.poi.icons.PoiIcon

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.gson.annotations.SerializedName

/**
 * A user POI (a marker of the user's own places). coordinates is a JSON text {"lat":..,"lng":..};
 * actualPositionJson is the same point with latitude/longitude keys, kept for the location
 * picker. The server's ids and flags are kept as text ("1"/"0" for active). bitmapDescriptor is
 * the loaded map icon of the live map and is never serialized.
 */
data class MapIcon(
    @SerializedName("id")
    var id: String = "",
    @SerializedName("user_id")
    var userId: String = "",
    @SerializedName("map_icon_id")
    var mapIconId: String = "",
    @SerializedName("active")
    var active: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("description")
    var description: String = "",
    @SerializedName("coordinates")
    var coordinates: String = "",
    @SerializedName("map_icon")
    var mapIcon: PoiIcon = PoiIcon(),
    @SerializedName("created_at")
    var createdAt: String = "",
    @SerializedName("updated_at")
    var updatedAt: String = "",
    var actualPositionJson: String = "",
    @Transient
    val bitmapDescriptor: BitmapDescriptor? = null
)

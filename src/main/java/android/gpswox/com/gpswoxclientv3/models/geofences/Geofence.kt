package android.gpswox.com.gpswoxclientv3.models.geofences

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

/**
 * A user geofence as getGeofences sends it and as the geofences table keeps it. coordinates is the
 * polygon as a JSON text, like [{"lat":54.1,"lng":25.2},...]; polygonColor is "#RRGGBB". A new,
 * not yet saved geofence has no id.
 */
@Entity(tableName = "geofences")
data class Geofence(
    @PrimaryKey
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("user_id")
    var userId: Int? = null,
    @SerializedName("group_id")
    var groupId: Int? = null,
    @SerializedName("active")
    var active: Int = 0,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("coordinates")
    var coordinates: String? = null,
    @SerializedName("polygon_color")
    var polygonColor: String? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("radius")
    var radius: Double? = null,
    @SerializedName("created_at")
    var createdAt: String? = null,
    @SerializedName("updated_at")
    var updatedAt: String? = null
)

package android.gpswox.com.gpswoxclientv3.models.notifications

import com.google.gson.annotations.SerializedName

/**
 * One event of the user (overspeed, zone_in, zone_out, stop_duration, expired_device, ...). Every
 * field is a nullable var, so an empty Event() can be filled field by field.
 */
data class Event(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("user_id") var user_id: Int? = null,
    @SerializedName("device_id") var device_id: Int? = null,
    @SerializedName("alert_id") var alert_id: Int? = null,
    @SerializedName("position_id") var position_id: Int? = null,
    @SerializedName("geofence_name") var geofence_name: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("message") var message: String? = null,
    @SerializedName("detail") var detail: String? = null,
    @SerializedName("device_name") var device_name: String? = null,
    @SerializedName("address") var address: String? = null,
    @SerializedName("altitude") var altitude: Double? = null,
    @SerializedName("latitude") var latitude: Double? = null,
    @SerializedName("longitude") var longitude: Double? = null,
    @SerializedName("speed") var speed: Double? = null,
    @SerializedName("time") var time: String? = null
)

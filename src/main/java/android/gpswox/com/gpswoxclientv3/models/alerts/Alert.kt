/*
 * Models an alert that Gson maps from JSON, with schedules, notifications, a command and lists of
 * targets nested inside. Every parameter has a default, so a key missing from the JSON keeps its
 * default.
 */
package android.gpswox.com.gpswoxclientv3.models.alerts

import com.google.gson.annotations.SerializedName

data class Alert(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("user_id") val userId: Int = 0,
    @SerializedName("active") var active: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("schedules") val schedules: Schedules? = Schedules(),
    @SerializedName("notifications") val notifications: Notifications? = Notifications(),
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("updated_at") val updatedAt: String = "",
    @SerializedName("zone") val zone: Int = 0,
    @SerializedName("schedule") val schedule: Int = 0,
    @SerializedName("command") val command : Command = Command(),
    @SerializedName("devices") val devices: List<Int> = emptyList(),
    @SerializedName("drivers") val drivers: List<Any> = emptyList(),
    @SerializedName("geofences") val geofences: List<Any> = emptyList(),
    @SerializedName("events_custom") val eventsCustom: List<Any> = emptyList()
)

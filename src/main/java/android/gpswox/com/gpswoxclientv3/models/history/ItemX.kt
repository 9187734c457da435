/*
 * Holds one point of a device's history as parsed from JSON by Gson, with each property bound to
 * the snake_case key in its SerializedName annotation. Every parameter has a default, so Kotlin
 * also generates a no-argument constructor, and keys missing from the JSON keep those defaults.
 * Coordinates, course and times stay as strings, while altitude, speed and distance are numbers.
 */
package android.gpswox.com.gpswoxclientv3.models.history

import com.google.gson.annotations.SerializedName

/**
 * sensorsData nests SensorsData readings. power is typed Any?, so it takes whatever JSON shape
 * arrives, and when the key is absent it holds a bare Any instance rather than null.
 */
data class ItemX(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("device_id")
    val deviceId: String = "",
    @SerializedName("altitude")
    val altitude: Double = 0.0,
    @SerializedName("course")
    val course: String = "",
    @SerializedName("latitude")
    val latitude: String = "",
    @SerializedName("longitude")
    val longitude: String = "",
    @SerializedName("other")
    val other: String = "",
    @SerializedName("speed")
    val speed: Double = 0.0,
    @SerializedName("time")
    val time: String = "",
    @SerializedName("device_time")
    val deviceTime: String = "",
    @SerializedName("server_time")
    val serverTime: String = "",
    @SerializedName("sensors_values")
    val sensorsValues: String? = "",
    @SerializedName("valid")
    val valid: String = "",
    @SerializedName("distance")
    val distance: Double = 0.0,
    @SerializedName("protocol")
    val protocol: String = "",
    @SerializedName("color")
    val color: String = "",
    @SerializedName("item_id")
    val itemId: String = "",
    @SerializedName("raw_time")
    val rawTime: String = "",
    @SerializedName("lat")
    val lat: String = "",
    @SerializedName("lng")
    val lng: String = "",
    @SerializedName("other_arr")
    val otherArr: List<String> = listOf(),
    @SerializedName("sensors_data")
    val sensorsData: List<SensorsData> = listOf(),
    @SerializedName("power")
    val power: Any? = Any()
)

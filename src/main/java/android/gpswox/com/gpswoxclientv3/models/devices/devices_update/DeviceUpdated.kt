/*
 * Holds one device's updated state as it arrives in JSON: identity, alarm flag, position, motion,
 * icon settings, driver, engine, unit labels and nested device data. Gson fills it through the
 * @SerializedName keys. Nested objects map to the imported IconColors, Icon, DeviceData and the
 * setup driver Data type, which is aliased as Driver.
 */
package android.gpswox.com.gpswoxclientv3.models.devices.devices_update

import android.gpswox.com.gpswoxclientv3.models.devices.DeviceData
import android.gpswox.com.gpswoxclientv3.models.edit_device.Icon
import android.gpswox.com.gpswoxclientv3.models.edit_device.IconColors
import android.gpswox.com.gpswoxclientv3.models.setup.driver.Data as Driver

import com.google.gson.annotations.SerializedName

/**
 * Only the Int and Double properties have defaults, so Kotlin creates no no-argument constructor.
 * Gson therefore builds the object without running this constructor, and a key missing from the
 * JSON leaves its field at the JVM default. For numbers that default is 0 or 0.0, which matches
 * the declared values. Every String and nested object is nullable and stays null when its key is
 * missing or null.
 */
data class DeviceUpdated (
    @SerializedName("id")
    val id :Int=0,
    @SerializedName("alarm")
    val alarm:Int=0,
    @SerializedName("name")
    val name:String?,
    @SerializedName("online")
    val online :String?,
    @SerializedName("time")
    val time:String?,
    @SerializedName("timestamp")
    val timestamp: Int=0,
    @SerializedName("acktimestamp")
    val acktimestamp:Int =0,
    @SerializedName("lat")
    val lat:Double=0.0,
    @SerializedName("lng")
    val lng:Double =0.0,
    @SerializedName("course")
    val course:Int =0,
    @SerializedName("speed")
    val speed:Int=0,
    @SerializedName("altitude")
    val altitude:Int=0,
    @SerializedName("icon_type")
    val icon_type: String?,
    @SerializedName("icon_color")
    val icon_color: String?,
    @SerializedName("icon_colors")
    val icon_colors: IconColors?,
    @SerializedName("icon")
    val icon: Icon?,
    @SerializedName("power")
    val power :String?,
    @SerializedName("address")
    val address : String?,
    @SerializedName("protocol")
    val protocol: String?,
    @SerializedName("driver")
    val driver :String?,
    @SerializedName("driver_data")
    val driver_data: Driver?,
    @SerializedName("sensors")
    val sensors : String?,
    @SerializedName("services")
    val services: String?,
    @SerializedName("tail")
    val tail : String?,
    @SerializedName("distance_unit_hour")
    val distance_unit_hour: String?,
    @SerializedName("unit_of_distance")
    val unit_of_distance: String?,
    @SerializedName("unit_of_altitude")
    val unit_of_altitude: String?,
    @SerializedName("unit_of_capacity")
    val unit_of_capacity: String?,
    @SerializedName("stop_duration")
    val stop_duration: String?,
    @SerializedName("moved_timestamp")
    val moved_timestamp: Int=0,
    @SerializedName("engine_status")
    val engine_status:String? ,
    @SerializedName("detect_engine")
    val detect_engine: String?,
    @SerializedName("engine_hours")
    val engine_hours: String?,
    @SerializedName("total_distance")
    val total_distance:Double =0.0,
    @SerializedName("device_data")
    val device_data: DeviceData?
)

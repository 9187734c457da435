/*
 * Describes one position record as received in JSON: coordinates, altitude, course, speed,
 * distance, several timestamps kept as strings, and sensor data. Each property is bound to its
 * snake_case key by Gson's @SerializedName. Because every constructor parameter has a default,
 * Kotlin also generates a no-argument constructor, and Gson uses it. So any key missing from the
 * JSON keeps its default: zero for numbers, an empty string or list, or a fresh OtherArray.
 */
package android.gpswox.com.gpswoxclientv3.models.history.historyMessages

import com.google.gson.annotations.SerializedName

/**
 * popupSensors and sensorsValue are typed List<Any>, so Gson fills them with its generic types
 * (JSON objects become maps, numbers become Double), and callers must cast each element.
 */
data class Data(
    @SerializedName("id"             ) val id            : Int              = 0,
    @SerializedName("device_id"      ) val deviceId      : Int              = 0,
    @SerializedName("altitude"       ) val altitude      : Double           = 0.0,
    @SerializedName("course"         ) val course        : Double           = 0.0,
    @SerializedName("latitude"       ) val latitude      : Double           = 0.0,
    @SerializedName("longitude"      ) val longitude     : Double           = 0.0,
    @SerializedName("other"          ) val other         : String           = "",
    @SerializedName("speed"          ) val speed         : Int              = 0,
    @SerializedName("time"           ) val time          : String           = "",
    @SerializedName("device_time"    ) val deviceTime    : String           = "",
    @SerializedName("server_time"    ) val serverTime    : String           = "",
    @SerializedName("sensors_values" ) val sensorsValues : String           = "",
    @SerializedName("valid"          ) val valid         : Int              = 0,
    @SerializedName("distance"       ) val distance      : Double           = 0.0,
    @SerializedName("protocol"       ) val protocol      : String           = "",
    @SerializedName("other_arr"      ) val otherArr      : List<String>     = listOf(),
    @SerializedName("other_array"    ) val otherArray    : OtherArray       = OtherArray(),
    @SerializedName("popup_sensors"  ) val popupSensors  : List<Any>        = listOf(),
    @SerializedName("sensors_value"  ) val sensorsValue  : List<Any>        = listOf(),
    @SerializedName("power"          ) val power         : Any?             = Any()
)

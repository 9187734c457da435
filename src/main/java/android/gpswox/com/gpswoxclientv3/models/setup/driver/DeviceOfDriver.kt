/*
 * Describes one device record as returned with a driver's setup data, in a form Gson can fill from
 * JSON. Each property is bound to its snake_case JSON key by SerializedName, so renaming a Kotlin
 * property is safe but changing a key string breaks the mapping. IconColors is nested as its own
 * object. Any JSON key outside this list is ignored when parsing.
 */
package android.gpswox.com.gpswoxclientv3.models.setup.driver

import android.gpswox.com.gpswoxclientv3.models.edit_device.IconColors
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Gson
 * builds the object through it, and any key missing from the JSON keeps its default (0, "",
 * IconColors() or a bare Any()). A JSON null is still written into the field by reflection, even
 * for non-null types such as String. The Any? fields hold whatever Gson's generic adapter
 * produces: a string, a Double, a list or a map. Callers must check the runtime type before using
 * them.
 */
data class DeviceOfDriver(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("user_id")
    val userId: Any? = Any(),
    @SerializedName("current_driver_id")
    val currentDriverId: Any? = Any(),
    @SerializedName("timezone_id")
    val timezoneId: Any? = Any(),
    @SerializedName("traccar_device_id")
    val traccarDeviceId: Int = 0,
    @SerializedName("icon_id")
    val iconId: Int = 0,
    @SerializedName("icon_colors")
    val iconColors: IconColors = IconColors(),
    @SerializedName("active")
    val active: Int = 0,
    @SerializedName("deleted")
    val deleted: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("imei")
    val imei: String = "",
    @SerializedName("fuel_measurement_id")
    val fuelMeasurementId: Int = 0,
    @SerializedName("fuel_quantity")
    val fuelQuantity: String = "",
    @SerializedName("fuel_price")
    val fuelPrice: String = "",
    @SerializedName("fuel_per_km")
    val fuelPerKm: String = "",
    @SerializedName("sim_number")
    val simNumber: String = "",
    @SerializedName("current_geofences")
    val currentGeofences: Any? = Any(),
    @SerializedName("device_model")
    val deviceModel: String = "",
    @SerializedName("plate_number")
    val plateNumber: String = "",
    @SerializedName("vin")
    val vin: String = "",
    @SerializedName("registration_number")
    val registrationNumber: String = "",
    @SerializedName("object_owner")
    val objectOwner: String = "",
    @SerializedName("additional_notes")
    val additionalNotes: String = "",
    @SerializedName("expiration_date")
    val expirationDate: Any? = Any(),
    @SerializedName("sim_expiration_date")
    val simExpirationDate: String = "",
    @SerializedName("sim_activation_date")
    val simActivationDate: String = "",
    @SerializedName("installation_date")
    val installationDate: String = "",
    @SerializedName("tail_color")
    val tailColor: String = "",
    @SerializedName("tail_length")
    val tailLength: Int = 0,
    @SerializedName("engine_hours")
    val engineHours: String = "",
    @SerializedName("detect_engine")
    val detectEngine: String = "",
    @SerializedName("min_moving_speed")
    val minMovingSpeed: Int = 0,
    @SerializedName("min_fuel_fillings")
    val minFuelFillings: Int = 0,
    @SerializedName("min_fuel_thefts")
    val minFuelThefts: Int = 0,
    @SerializedName("snap_to_road")
    val snapToRoad: Int = 0,
    @SerializedName("created_at")
    val createdAt: String = "",
    @SerializedName("updated_at")
    val updatedAt: String = "",
    @SerializedName("gprs_templates_only")
    val gprsTemplatesOnly: Int = 0,
    @SerializedName("valid_by_avg_speed")
    val validByAvgSpeed: Int = 0,
    @SerializedName("stop_duration")
    val stopDuration: String = ""
)

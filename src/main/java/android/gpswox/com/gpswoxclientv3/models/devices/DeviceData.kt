package android.gpswox.com.gpswoxclientv3.models.devices

import android.gpswox.com.gpswoxclientv3.models.edit_device.Icon

import com.google.gson.annotations.SerializedName

/**
 * The stored settings row of a device ("device_data" in the device JSON). Every key has a default,
 * so Gson keeps the default for a key the server leaves out. active is changed in place by the
 * device lists (1 = shown on the map).
 */
data class DeviceData(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("active")
    var active: Int? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("imei")
    val imei: String? = null,
    @SerializedName("icon_id")
    val icon_id: Int? = null,
    @SerializedName("icon_type")
    val icon_type: String? = null,
    @SerializedName("icon")
    val icon: Icon? = null,
    @SerializedName("group_id")
    val group_id: Int? = null,
    @SerializedName("timezone_id")
    val timezone_id: Int? = null,
    @SerializedName("fuel_measurement_id")
    val fuel_measurement_id: Int? = null,
    @SerializedName("fuel_quantity")
    val fuel_quantity: String? = null,
    @SerializedName("fuel_price")
    val fuel_price: String? = null,
    @SerializedName("min_moving_speed")
    val min_moving_speed: Int? = null,
    @SerializedName("min_fuel_fillings")
    val min_fuel_fillings: Int? = null,
    @SerializedName("min_fuel_thefts")
    val min_fuel_thefts: Int? = null,
    @SerializedName("tail_color")
    val tail_color: String? = null,
    @SerializedName("tail_length")
    val tail_length: Int? = null,
    @SerializedName("sim_number")
    val sim_number: String? = null,
    @SerializedName("vin")
    val vin: String? = null,
    @SerializedName("device_model")
    val device_model: String? = null,
    @SerializedName("plate_number")
    val plate_number: String? = null,
    @SerializedName("registration_number")
    val registration_number: String? = null,
    @SerializedName("object_owner")
    val object_owner: String? = null,
    @SerializedName("expiration_date")
    val expiration_date: String? = null
)

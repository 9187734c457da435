/*
 * Holds one account settings record from the edit-setup data response, which Gson fills from JSON.
 * Each property's SerializedName annotation ties it to a snake_case key, so renaming a property is
 * safe but changing an annotation breaks the mapping. Every constructor parameter has a default,
 * so Kotlin generates a no-arg constructor that Gson can use, and keys missing from the JSON keep
 * their defaults.
 */
package android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data

import com.google.gson.annotations.SerializedName

/**
 * The manager, billing plan and API-hash-expiry fields are typed Any?, so Gson builds whatever the
 * JSON holds there (string, Double, map or null). Callers must check the runtime type before using
 * these values.
 */
data class Item(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("active")
    val active: Int = 0,
    @SerializedName("group_id")
    val groupId: Int = 0,
    @SerializedName("manager_id")
    val managerId: Any? = Any(),
    @SerializedName("billing_plan_id")
    val billingPlanId: Any? = Any(),
    @SerializedName("map_id")
    val mapId: Int = 0,
    @SerializedName("devices_limit")
    val devicesLimit: Int = 0,
    @SerializedName("email")
    val email: String = "",
    @SerializedName("subscription_expiration")
    val subscriptionExpiration: String = "",
    @SerializedName("created_at")
    val createdAt: String = "",
    @SerializedName("updated_at")
    val updatedAt: String = "",
    @SerializedName("loged_at")
    val logedAt: String = "",
    @SerializedName("unit_of_altitude")
    val unitOfAltitude: String = "",
    @SerializedName("lang")
    val lang: String = "",
    @SerializedName("unit_of_distance")
    val unitOfDistance: String = "",
    @SerializedName("unit_of_capacity")
    val unitOfCapacity: String = "",
    @SerializedName("timezone_id")
    val timezoneId: Int = 0,
    @SerializedName("sms_gateway")
    val smsGateway: Int = 0,
    @SerializedName("sms_gateway_url")
    val smsGatewayUrl: String? = "",
    @SerializedName("sms_gateway_params")
    val smsGatewayParams: SmsGatewayParams = SmsGatewayParams(),
    @SerializedName("api_hash_expire")
    val apiHashExpire: Any? = Any(),
    @SerializedName("open_geofence_groups")
    val openGeofenceGroups: String = "",
    @SerializedName("open_device_groups")
    val openDeviceGroups: String = "",
    @SerializedName("sms_gateway_app_date")
    val smsGatewayAppDate: String = "",
    @SerializedName("week_start_day")
    val weekStartDay: Int = 0,
    @SerializedName("top_toolbar_open")
    val topToolbarOpen: Int = 0
)

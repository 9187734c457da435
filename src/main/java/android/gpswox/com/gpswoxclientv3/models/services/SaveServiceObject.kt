package android.gpswox.com.gpswoxclientv3.models.services

import com.google.gson.annotations.SerializedName

/**
 * The form of a service as it is sent to the server (through wrap(), so the serialized names are
 * the field names of the request). Every value has a default, so a bare service can be built from
 * the device id alone.
 */
data class SaveServiceObject(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("email")
    val email: String = "",
    @SerializedName("description")
    val description: String = "",
    @SerializedName("interval")
    val interval: String = "",
    @SerializedName("expiration_by")
    val expirationBy: String = "",
    @SerializedName("last_service")
    val lastService: String = "",
    @SerializedName("trigger_event_left")
    val triggerEventLeft: String = "",
    @SerializedName("renew_after_expiration")
    val renewAfterExpiration: Int = 0,
    @SerializedName("device_id")
    val deviceId: Int = 0
)

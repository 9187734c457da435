/*
 * Holds one service record as parsed from JSON by Gson, each property bound to its snake_case key
 * through @SerializedName so the Kotlin names can differ from the JSON keys.
 */
package android.gpswox.com.gpswoxclientv3.models.services

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can
 * call, leaving keys absent from the JSON at these defaults; only expiresDate and remindDate are
 * typed nullable.
 */
data class Data(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("user_id")
    val userId: Int = 0,
    @SerializedName("device_id")
    val deviceId: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("expiration_by")
    val expirationBy: String = "",
    @SerializedName("interval")
    val interval: Int = 0,
    @SerializedName("last_service")
    val lastService: String = "",
    @SerializedName("trigger_event_left")
    val triggerEventLeft: Int = 0,
    @SerializedName("renew_after_expiration")
    val renewAfterExpiration: Boolean = false,
    @SerializedName("expires")
    val expires: String = "",
    @SerializedName("expires_date")
    val expiresDate: String? = "",
    @SerializedName("remind")
    val remind: Int = 0,
    @SerializedName("remind_date")
    val remindDate: String? = "",
    @SerializedName("event_sent")
    val eventSent: Boolean = false,
    @SerializedName("expired")
    val expired: Boolean = false,
    @SerializedName("email")
    val email: String = "",
    @SerializedName("mobile_phone")
    val mobilePhone: String = "",
    @SerializedName("description")
    val description: String = ""
)

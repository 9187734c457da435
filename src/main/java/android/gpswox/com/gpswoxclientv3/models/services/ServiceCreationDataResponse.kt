package android.gpswox.com.gpswoxclientv3.models.services

import com.google.gson.annotations.SerializedName

/**
 * Titles of the expiration units and the device's current odometer and engine hours, shown on the
 * service form.
 */
data class ServiceCreationDataResponse(
    @SerializedName("expiration_by")
    val expirationBy: ExpirationBy = ExpirationBy(),
    @SerializedName("odometer_value")
    val odometerValue: String = "",
    @SerializedName("engine_hours_value")
    val engineHoursValue: String = ""
)

package android.gpswox.com.gpswoxclientv3.models.devices

import android.gpswox.com.gpswoxclientv3.models.devices.devices_update.DeviceUpdated

import com.google.gson.annotations.SerializedName

/**
 * The answer of getDevicesLatest: the devices whose data changed.
 */
data class UpdateDevicesResponse(
    @SerializedName("items")
    val items: List<DeviceUpdated> = listOf()
)

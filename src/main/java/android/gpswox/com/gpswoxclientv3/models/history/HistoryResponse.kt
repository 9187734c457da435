package android.gpswox.com.gpswoxclientv3.models.history

import android.gpswox.com.gpswoxclientv3.models.devices.Device
import com.google.gson.annotations.SerializedName

/**
 * Answer of getDeviceHistory: the track split into segments (items) plus the summary shown on the
 * log tab. device, images and item_class are given once here and copied into each Item by the
 * view model.
 */
data class HistoryResponse(
    @SerializedName("items")
    val items: MutableList<Item> = mutableListOf(),
    @SerializedName("sensors")
    val sensors: List<SensorHistory> = listOf(),
    @SerializedName("device")
    val device: Device = Device(),
    @SerializedName("images")
    val images: List<HistoryImage> = listOf(),
    @SerializedName("item_class")
    val itemClass: List<ItemClass> = listOf(),
    @SerializedName("distance_sum")
    val distanceSum: String = "",
    @SerializedName("top_speed")
    val topSpeed: String = "",
    @SerializedName("move_duration")
    val moveDuration: String = "",
    @SerializedName("stop_duration")
    val stopDuration: String = "",
    @SerializedName("fuel_consumption")
    val fuelConsumption: String = ""
)

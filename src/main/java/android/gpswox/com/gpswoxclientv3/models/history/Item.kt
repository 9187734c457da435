package android.gpswox.com.gpswoxclientv3.models.history

import android.gpswox.com.gpswoxclientv3.models.devices.Device
import com.google.gson.annotations.SerializedName

/**
 * One segment of a history track (a drive, a stop, ...), its points in items. status picks the
 * matching entry of images and itemClass. device, images and itemClass are not part of the item's
 * JSON; they are filled in from the response before the timeline shows the item.
 */
data class Item(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("raw_time")
    val rawTime: String = "",
    @SerializedName("show")
    val show: String = "",
    @SerializedName("top_speed")
    val topSpeed: Double = 0.0,
    @SerializedName("items")
    val items: List<ItemX> = listOf(),
    var device: Device = Device(),
    var images: List<HistoryImage> = listOf(),
    var itemClass: List<ItemClass> = listOf()
)

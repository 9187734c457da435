package android.gpswox.com.gpswoxclientv3.models.devices

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

/**
 * One device group of the getDevices answer. As a devices_table row the devices are kept as one
 * JSON string (DataConverters.devicesToString / devicesListFromString).
 */
@Entity(tableName = "devices_table")
class DevicesCallResult {
    /**
     * Saved as group_id, which gives one devices_table row per group.
     */
    @PrimaryKey
    @ColumnInfo(name = "group_id")
    @SerializedName("id")
    var id: Int = 0

    @ColumnInfo(name = "group_title")
    @SerializedName("title")
    var title: String = ""

    @ColumnInfo(name = "group_devices")
    @SerializedName("items")
    var items: List<Device> = listOf()
}

package android.gpswox.com.gpswoxclientv3.models.devices

import androidx.room.ColumnInfo

/**
 * The id and title of a devices_table row, without its devices (DevicesDao.getDevicesGroups).
 */
data class Group(
    @ColumnInfo(name = "group_id")
    val groupId: Int,
    @ColumnInfo(name = "group_title")
    val groupTitle: String?
)

package android.gpswox.com.gpswoxclientv3.utils.database.daos

import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.gpswox.com.gpswoxclientv3.models.devices.Group

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * The device groups (devices_table, one row per group) and the flat device list
 * (individual_devices). Both saves replace the whole table, so the cache always equals the last
 * answer of the server.
 */
@Dao
abstract class DevicesDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addDevices(devicesCallResultList: List<DevicesCallResult>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addAllIndividualDevices(items: List<Device>)

    @Transaction
    open fun insertDevices(devices: List<DevicesCallResult>) {
        // The delete runs first in the same transaction, so groups missing from the new list
        // disappear, and a failed insert rolls back to the old rows.
        deleteAllDevices()
        addDevices(devices)
    }

    @Transaction
    open fun saveAllIndividualDevices(device: List<Device>) {
        deleteAllIndividualDevices()
        addAllIndividualDevices(device)
    }

    @Query("DELETE FROM devices_table")
    abstract fun deleteAllDevices()

    @Query("DELETE FROM individual_devices")
    abstract fun deleteAllIndividualDevices()

    @Query("SELECT * FROM devices_table")
    abstract fun getAllDevices(): List<DevicesCallResult>

    /**
     * Reads only the two group columns, one Group per row of devices_table; duplicates are not
     * removed.
     */
    @Query("SELECT group_id, group_title FROM devices_table")
    abstract fun getDevicesGroups(): List<Group>

    @Query("SELECT * FROM individual_devices")
    abstract fun getAllIndividualDevices(): List<Device>
}

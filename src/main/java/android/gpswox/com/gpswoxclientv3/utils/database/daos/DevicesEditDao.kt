/*
 * Keeps the stored catalogue equal to the newest response. insertEditDeviceResponse clears
 * edit_device_table and inserts the new row inside one transaction, and both readers return null
 * while nothing is stored.
 */
package android.gpswox.com.gpswoxclientv3.utils.database.daos

import android.gpswox.com.gpswoxclientv3.models.edit_device.EditDeviceResponse
import android.gpswox.com.gpswoxclientv3.models.edit_device.IconsDataModel

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * The add/edit catalogue (groups, icons, fuel measurements, time zones) of the last
 * editCreateDeviceData answer; the table holds one row at most.
 */
@Dao
abstract class DevicesEditDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addEditResponse(editDeviceResponse: EditDeviceResponse)

    @Transaction
    open fun insertEditDeviceResponse(editDeviceResponse: EditDeviceResponse) {
        // Clearing first means a response with a different key still replaces the old row instead
        // of sitting beside it.
        deleteAllData()
        addEditResponse(editDeviceResponse)
    }

    @Query("DELETE FROM edit_device_table")
    abstract fun deleteAllData()

    /**
     * A null result means no response has been saved yet, so callers must handle it before reading
     * fields.
     */
    @Query("SELECT * FROM edit_device_table")
    abstract fun getAllEditData(): EditDeviceResponse?

    @Query("SELECT device_icon_colors, device_icons_grouped, icons_type FROM edit_device_table")
    abstract fun getIconsInfo(): IconsDataModel?
}

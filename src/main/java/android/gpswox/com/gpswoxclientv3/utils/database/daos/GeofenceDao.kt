/*
 * Room data access for the geofences table: single and bulk inserts that overwrite rows with
 * matching keys, an update, a full read and a full delete. updateGeofences combines the delete and
 * the bulk insert so the stored set is replaced by the given list.
 */
package android.gpswox.com.gpswoxclientv3.utils.database.daos

import android.gpswox.com.gpswoxclientv3.models.geofences.Geofence

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
abstract class GeofenceDao {
    @Update
    abstract fun updateGeofence(geofence: Geofence)

    /**
     * The element type is declared nullable, so callers must handle null entries.
     */
    @Query("SELECT * FROM geofences")
    abstract fun getAllGeofences(): List<Geofence?>

    /**
     * With REPLACE, a geofence whose primary key already exists overwrites the stored row.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addGeofence(geofence: Geofence)

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addAllGeofences(geofences: List<Geofence>)


    @Query("DELETE FROM geofences")
    abstract fun deleteAllGeofences()

    /**
     * Both steps run in one transaction, so a failed insert also rolls back the delete and readers
     * never see an empty table in between.
     */
    @Transaction
    open fun updateGeofences(geofences: List<Geofence>) {
        deleteAllGeofences()
        addAllGeofences(geofences)
    }
}

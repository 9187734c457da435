/*
 * Room database that stores the device, device-edit, device call result and geofence entities,
 * converting their non-column fields with DataConverters and serving three DAOs. Callers get it
 * only through getDatabase, which builds a single process-wide instance on first use and returns
 * that same object afterwards. The schema is version 1 with a destructive fallback, so a version
 * change without a registered migration drops and recreates the tables instead of failing.
 */
package android.gpswox.com.gpswoxclientv3.utils.database

import android.content.Context
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.gpswox.com.gpswoxclientv3.models.edit_device.EditDeviceResponse
import android.gpswox.com.gpswoxclientv3.models.geofences.Geofence
import android.gpswox.com.gpswoxclientv3.utils.database.daos.DevicesDao
import android.gpswox.com.gpswoxclientv3.utils.database.daos.DevicesEditDao
import android.gpswox.com.gpswoxclientv3.utils.database.daos.GeofenceDao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [DevicesCallResult::class, Device::class, EditDeviceResponse::class, Geofence::class], version = 1, exportSchema = true)
@TypeConverters(DataConverters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun devicesDao(): DevicesDao

    abstract fun geofenceDao(): GeofenceDao

    abstract fun deviceEditDao(): DevicesEditDao

    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to the unlocked read in
         * getDatabase.
         */
        @Volatile
        private var dbInstance: AppDatabase? = null
        private const val databaseName: String = "app_database"

        fun getDatabase(
            context: Context,
        ): AppDatabase {
            // The volatile read skips the lock once an instance exists; inside the lock the field
            // is checked again, so two threads racing on first use build one database.
            return dbInstance ?: synchronized(this) {
                // Uses the application context, so the cached database does not keep the caller's
                // Activity alive.
                dbInstance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    databaseName
                )
                    .fallbackToDestructiveMigration()
                    .build().also { dbInstance = it }
            }
        }
    }
}

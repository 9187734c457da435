/*
 * Room's implementation of AppDatabase. createOpenHelper wraps a Delegate at schema version 1 in a
 * RoomOpenHelper, and that Delegate creates, drops and validates the four tables and passes
 * lifecycle events on to any callbacks added through the builder. The factory in the configuration
 * then builds the SQLite helper that runs these steps when the file is first opened.
 * createInvalidationTracker watches the same four tables, clearAllTables empties them in one
 * transaction, and each DAO getter builds its DAO lazily the first time it is asked for.
 */
package android.gpswox.com.gpswoxclientv3.utils.database;

import android.gpswox.com.gpswoxclientv3.utils.database.daos.DevicesDao;
import android.gpswox.com.gpswoxclientv3.utils.database.daos.DevicesDao_Impl;
import android.gpswox.com.gpswoxclientv3.utils.database.daos.DevicesEditDao;
import android.gpswox.com.gpswoxclientv3.utils.database.daos.DevicesEditDao_Impl;
import android.gpswox.com.gpswoxclientv3.utils.database.daos.GeofenceDao;
import android.gpswox.com.gpswoxclientv3.utils.database.daos.GeofenceDao_Impl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The database class that Room.databaseBuilder looks up by name (AppDatabase + "_Impl"). It creates
 * the four tables of the entities listed on AppDatabase, checks them when the file is opened, and
 * hands out one instance of each DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Stored in room_master_table when the tables are created; a file whose hash differs is treated
    // as another schema and, with the destructive fallback, rebuilt.
    private static final String IDENTITY_HASH = "8d4c1f0b7e2a4c55b0e6a3d9f1c27e61";

    // Volatile, so the unlocked first check in devicesDao() sees a DAO that was fully built and
    // published by another thread.
    private volatile DevicesDao _devicesDao;

    // Volatile for the same double-checked creation in geofenceDao().
    private volatile GeofenceDao _geofenceDao;

    // Volatile for the same double-checked creation in deviceEditDao().
    private volatile DevicesEditDao _devicesEditDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1. IDENTITY_HASH is passed twice, as the current
        // hash and as the legacy hash, so a file stamped with it passes the identity check on
        // open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The group's devices are kept in one TEXT column, group_devices, rather than as
                // rows of another table.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `devices_table` (`group_id` INTEGER NOT NULL, `group_title` TEXT, `group_devices` TEXT, PRIMARY KEY(`group_id`))");
                // NOT NULL is set on the numeric columns (selected, speed, lat, lng, altitude,
                // timestamp); every TEXT column here may hold null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `individual_devices` (`id` INTEGER NOT NULL, `selected` INTEGER NOT NULL, `name` TEXT, `online` TEXT, `time` TEXT, `speed` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `course` TEXT, `power` TEXT, `altitude` INTEGER NOT NULL, `address` TEXT, `protocol` TEXT, `timestamp` INTEGER NOT NULL, `distance_unit_hour` TEXT, `unit_of_distance` TEXT, `unit_of_altitude` TEXT, `unit_of_capacity` TEXT, `stop_duration` TEXT, `icon_color` TEXT, `engine_status` TEXT, PRIMARY KEY(`id`))");
                // status is the only NOT NULL column besides id; the list columns such as
                // timezones and device_groups are stored as text.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `edit_device_table` (`id` INTEGER NOT NULL, `device_fuel_measurements` TEXT, `device_groups` TEXT, `device_icon_colors` TEXT, `device_icons_grouped` TEXT, `icons_type` TEXT, `status` INTEGER NOT NULL, `timezone_id` TEXT, `timezones` TEXT, PRIMARY KEY(`id`))");
                // id is declared INTEGER without NOT NULL and is the single-column primary key, so
                // SQLite treats it as the rowid: an insert with a null id gets a new id assigned.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `geofences` (`id` INTEGER, `userId` INTEGER, `groupId` INTEGER, `active` INTEGER NOT NULL, `name` TEXT, `coordinates` TEXT, `polygonColor` TEXT, `type` TEXT, `radius` REAL, `createdAt` TEXT, `updatedAt` TEXT, PRIMARY KEY(`id`))");
                // Room keeps exactly one row here, under the fixed id 42, holding the schema hash
                // it reads back on every open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE overwrites that single row, so creating the tables again never
                // leaves two hashes.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            // Used when Room falls back to a destructive migration: all four tables are dropped
            // before createAllTables runs again.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `devices_table`");
                _db.execSQL("DROP TABLE IF EXISTS `individual_devices`");
                _db.execSQL("DROP TABLE IF EXISTS `edit_device_table`");
                _db.execSQL("DROP TABLE IF EXISTS `geofences`");
                // mCallbacks is null when no callback was added to the builder; otherwise each
                // callback is told about the destructive migration in the order it was added.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs once for a new file, after createAllTables, and passes the event to each
            // registered callback.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is assigned before the tracker is set up and before the callbacks run,
                // so both already see the open database.
                mDatabase = _db;
                // Prepares the invalidation tracker on this connection; observed queries depend on
                // it to learn about writes to the four tables.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes Room's FTS sync triggers before a migration runs; this schema has no FTS
                // tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Left empty: no triggers are recreated after a migration.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Checks the tables in a fixed order and returns at the first mismatch, so only one
            // table is named in the failure; a false result stops Room from opening the database
            // and reports the Expected and Found text.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each expected table is compared column by column with what the file holds.
                final HashMap<String, TableInfo.Column> _columnsDevicesTable = new HashMap<String, TableInfo.Column>(3);
                // Arguments are name, type, notNull, position in the primary key (1 for the first
                // key column, 0 for none), default value and origin; here group_id is the key and
                // is NOT NULL.
                _columnsDevicesTable.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDevicesTable.put("group_title", new TableInfo.Column("group_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDevicesTable.put("group_devices", new TableInfo.Column("group_devices", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoDevicesTable = new TableInfo("devices_table", _columnsDevicesTable, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // TableInfo.read reads the columns as stored in the file. equals compares names,
                // types, nullability and key positions, so, for example, a group_title made NOT
                // NULL in the file would fail here.
                final TableInfo _existingDevicesTable = TableInfo.read(_db, "devices_table");
                // The message names the table and the entity class it was built from, followed by
                // both descriptions.
                if (! _infoDevicesTable.equals(_existingDevicesTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "devices_table(android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult).\n"
                            + " Expected:\n" + _infoDevicesTable + "\n"
                            + " Found:\n" + _existingDevicesTable);
                }
                // The expected column set must match the CREATE statement for individual_devices
                // exactly; adding a column to one without the other fails validation on every
                // open.
                final HashMap<String, TableInfo.Column> _columnsIndividualDevices = new HashMap<String, TableInfo.Column>(21);
                _columnsIndividualDevices.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("online", new TableInfo.Column("online", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("course", new TableInfo.Column("course", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("power", new TableInfo.Column("power", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("altitude", new TableInfo.Column("altitude", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("protocol", new TableInfo.Column("protocol", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("distance_unit_hour", new TableInfo.Column("distance_unit_hour", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("unit_of_distance", new TableInfo.Column("unit_of_distance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("unit_of_altitude", new TableInfo.Column("unit_of_altitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("unit_of_capacity", new TableInfo.Column("unit_of_capacity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("stop_duration", new TableInfo.Column("stop_duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("icon_color", new TableInfo.Column("icon_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIndividualDevices.put("engine_status", new TableInfo.Column("engine_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoIndividualDevices = new TableInfo("individual_devices", _columnsIndividualDevices, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // Read after devices_table has passed, so a failure here means the first table
                // matched.
                final TableInfo _existingIndividualDevices = TableInfo.read(_db, "individual_devices");
                if (! _infoIndividualDevices.equals(_existingIndividualDevices)) {
                    return new RoomOpenHelper.ValidationResult(false, "individual_devices(android.gpswox.com.gpswoxclientv3.models.devices.Device).\n"
                            + " Expected:\n" + _infoIndividualDevices + "\n"
                            + " Found:\n" + _existingIndividualDevices);
                }
                final HashMap<String, TableInfo.Column> _columnsEditDeviceTable = new HashMap<String, TableInfo.Column>(9);
                _columnsEditDeviceTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEditDeviceTable.put("device_fuel_measurements", new TableInfo.Column("device_fuel_measurements", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEditDeviceTable.put("device_groups", new TableInfo.Column("device_groups", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEditDeviceTable.put("device_icon_colors", new TableInfo.Column("device_icon_colors", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEditDeviceTable.put("device_icons_grouped", new TableInfo.Column("device_icons_grouped", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEditDeviceTable.put("icons_type", new TableInfo.Column("icons_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEditDeviceTable.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEditDeviceTable.put("timezone_id", new TableInfo.Column("timezone_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEditDeviceTable.put("timezones", new TableInfo.Column("timezones", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoEditDeviceTable = new TableInfo("edit_device_table", _columnsEditDeviceTable, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingEditDeviceTable = TableInfo.read(_db, "edit_device_table");
                if (! _infoEditDeviceTable.equals(_existingEditDeviceTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "edit_device_table(android.gpswox.com.gpswoxclientv3.models.edit_device.EditDeviceResponse).\n"
                            + " Expected:\n" + _infoEditDeviceTable + "\n"
                            + " Found:\n" + _existingEditDeviceTable);
                }
                final HashMap<String, TableInfo.Column> _columnsGeofences = new HashMap<String, TableInfo.Column>(11);
                // id is nullable (notNull false) but still primary key position 1, matching the
                // geofences CREATE statement.
                _columnsGeofences.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("userId", new TableInfo.Column("userId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("groupId", new TableInfo.Column("groupId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // active is the only NOT NULL column of geofences.
                _columnsGeofences.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("coordinates", new TableInfo.Column("coordinates", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("polygonColor", new TableInfo.Column("polygonColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("radius", new TableInfo.Column("radius", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoGeofences = new TableInfo("geofences", _columnsGeofences, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingGeofences = TableInfo.read(_db, "geofences");
                if (! _infoGeofences.equals(_existingGeofences)) {
                    return new RoomOpenHelper.ValidationResult(false, "geofences(android.gpswox.com.gpswoxclientv3.models.geofences.Geofence).\n"
                            + " Expected:\n" + _infoGeofences + "\n"
                            + " Found:\n" + _existingGeofences);
                }
                // Reached only when all four tables matched their expected shape.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The file name comes from the builder's configuration; a null name gives an in-memory
        // database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory defaults to the framework SQLite helper unless the builder set another.
        // Tables are created or checked when the database is first opened, not when the helper is
        // built.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty and only the four
        // named tables are tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // A write to any of these four tables marks that table changed, and queries observing it
        // are run again.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "devices_table", "individual_devices", "edit_device_table", "geofences");
    }

    @Override
    public void clearAllTables() {
        // Unless main-thread queries were allowed on the builder, calling this on the main thread
        // throws, since the deletes and VACUUM block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The four deletes commit together; if one of them throws, endTransaction rolls them
            // all back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `devices_table`");
            _db.execSQL("DELETE FROM `individual_devices`");
            _db.execSQL("DELETE FROM `edit_device_table`");
            _db.execSQL("DELETE FROM `geofences`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block also runs after a failed delete, so the transaction is always
            // closed before the cleanup steps.
            super.endTransaction();
            // The full checkpoint copies the write-ahead log into the main file, so the VACUUM
            // that follows works on the complete data.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when a caller's outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public DevicesDao devicesDao() {
        // Fast path without the lock. The second check inside synchronized ensures that two
        // threads racing here build only one DevicesDao_Impl.
        if (_devicesDao != null) {
            return _devicesDao;
        } else {
            synchronized(this) {
                if(_devicesDao == null) {
                    _devicesDao = new DevicesDao_Impl(this);
                }
                return _devicesDao;
            }
        }
    }

    @Override
    public GeofenceDao geofenceDao() {
        // Same double-checked creation as devicesDao(), locking on this database instance.
        if (_geofenceDao != null) {
            return _geofenceDao;
        } else {
            synchronized(this) {
                if(_geofenceDao == null) {
                    _geofenceDao = new GeofenceDao_Impl(this);
                }
                return _geofenceDao;
            }
        }
    }

    @Override
    public DevicesEditDao deviceEditDao() {
        // Same double-checked creation; the getter name deviceEditDao differs from the field and
        // class, which use DevicesEdit.
        if (_devicesEditDao != null) {
            return _devicesEditDao;
        } else {
            synchronized(this) {
                if(_devicesEditDao == null) {
                    _devicesEditDao = new DevicesEditDao_Impl(this);
                }
                return _devicesEditDao;
            }
        }
    }
}

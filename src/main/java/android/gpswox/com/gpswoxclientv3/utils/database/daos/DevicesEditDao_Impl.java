/*
 * Stores an edit-device response in edit_device_table and reads it back, either whole or as only
 * the three icon-related columns. Most fields of EditDeviceResponse are lists or objects, so the
 * insert adapter turns each into a string with a DataConverters method. The readers pass each
 * stored string to the matching from-method, while id and status go in and out as plain integers.
 * Writes run inside a transaction that rolls back unless setTransactionSuccessful is reached. Both
 * readers use only the first row the query returns and give null on an empty table.
 */
package android.gpswox.com.gpswoxclientv3.utils.database.daos;

import android.database.Cursor;
import android.gpswox.com.gpswoxclientv3.models.edit_device.DeviceFuelMeasurement;
import android.gpswox.com.gpswoxclientv3.models.edit_device.DeviceGroup;
import android.gpswox.com.gpswoxclientv3.models.edit_device.DeviceIconColors;
import android.gpswox.com.gpswoxclientv3.models.edit_device.DeviceIconsGrouped;
import android.gpswox.com.gpswoxclientv3.models.edit_device.EditDeviceResponse;
import android.gpswox.com.gpswoxclientv3.models.edit_device.IconsDataModel;
import android.gpswox.com.gpswoxclientv3.models.edit_device.IconsType;
import android.gpswox.com.gpswoxclientv3.models.edit_device.Timezone;
import android.gpswox.com.gpswoxclientv3.utils.database.DataConverters;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

@SuppressWarnings("unchecked")
public final class DevicesEditDao_Impl extends DevicesEditDao {
    /**
     * One database is shared by the insert adapter, the delete statement and both queries.
     */
    private final RoomDatabase __db;

    /**
     * Writes one EditDeviceResponse per call into edit_device_table and is reused across calls.
     */
    private final EntityInsertionAdapter __insertionAdapterOfEditDeviceResponse;

    /**
     * DELETE that clears edit_device_table; it is acquired and released around each deleteAllData
     * call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllData;

    public DevicesEditDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEditDeviceResponse = new EntityInsertionAdapter<EditDeviceResponse>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites a row whose key conflicts instead of failing; the
                // nine placeholders match the nine listed columns in order.
                return "INSERT OR REPLACE INTO `edit_device_table`(`id`,`device_fuel_measurements`,`device_groups`,`device_icon_colors`,`device_icons_grouped`,`icons_type`,`status`,`timezone_id`,`timezones`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EditDeviceResponse value) {
                // Bind positions follow createQuery: 1 id, 2 fuel measurements, 3 groups, 4 icon
                // colors, 5 icons grouped, 6 icons type, 7 status, 8 timezone id, 9 timezones.
                // Each converted value is stored as NULL when its converter returns null.
                stmt.bindLong(1, value.getId());
                final String _tmp;
                _tmp = DataConverters.deviceFuelMeasurementToString(value.getDeviceFuelMeasurements());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = DataConverters.deviceGroupToString(value.getDeviceGroups());
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = DataConverters.deviceIconColorsToJson(value.getDeviceIconColors());
                if (_tmp_2 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = DataConverters.deviceIconsGroupedToJson(value.getDeviceIconsGrouped());
                if (_tmp_3 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_3);
                }
                final String _tmp_4;
                _tmp_4 = DataConverters.iconsTypeToJson(value.getIconsType());
                if (_tmp_4 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_4);
                }
                stmt.bindLong(7, value.getStatus());
                final String _tmp_5;
                // The timezone id is held as a plain Object, so it goes through the generic
                // toAnyJson converter and comes back through fromAnyJson with no fixed type.
                _tmp_5 = DataConverters.toAnyJson(value.getTimezoneId());
                if (_tmp_5 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp_5);
                }
                final String _tmp_6;
                _tmp_6 = DataConverters.timezoneToString(value.getTimezones());
                if (_tmp_6 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp_6);
                }
            }
        };
        this.__preparedStmtOfDeleteAllData = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM edit_device_table";
                return _query;
            }
        };
    }

    @Override
    public void addEditResponse(final EditDeviceResponse editDeviceResponse) {
        // Throws if called inside a suspending transaction. The insert then runs in its own
        // transaction, so a failing bind leaves the table unchanged.
        this.__db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfEditDeviceResponse.insert(editDeviceResponse);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertEditDeviceResponse(EditDeviceResponse editDeviceResponse) {
        // Runs the base class's insertEditDeviceResponse body as one transaction. Any DAO calls it
        // makes nest inside this transaction, commit only when it ends successfully, and are all
        // rolled back by an exception.
        __db.beginTransaction();
        try {
            super.insertEditDeviceResponse(editDeviceResponse);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllData() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is released in finally after the transaction ends, so it is handed back
        // even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllData.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllData.release(_stmt);
        }
    }

    @Override
    public EditDeviceResponse getAllEditData() {
        // There is no ORDER BY, so if several rows exist SQLite does not guarantee which comes
        // first, and only that first row is used.
        final String _sql = "SELECT * FROM edit_device_table";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Looking up indexes by name means a missing column throws at once instead of silently
            // reading another column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDeviceFuelMeasurements = CursorUtil.getColumnIndexOrThrow(_cursor, "device_fuel_measurements");
            final int _cursorIndexOfDeviceGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "device_groups");
            final int _cursorIndexOfDeviceIconColors = CursorUtil.getColumnIndexOrThrow(_cursor, "device_icon_colors");
            final int _cursorIndexOfDeviceIconsGrouped = CursorUtil.getColumnIndexOrThrow(_cursor, "device_icons_grouped");
            final int _cursorIndexOfIconsType = CursorUtil.getColumnIndexOrThrow(_cursor, "icons_type");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTimezoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone_id");
            final int _cursorIndexOfTimezones = CursorUtil.getColumnIndexOrThrow(_cursor, "timezones");
            final EditDeviceResponse _result;
            // moveToFirst returns false on an empty table, which makes the result null; callers
            // must handle that null.
            if(_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final List<DeviceFuelMeasurement> _tmpDeviceFuelMeasurements;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfDeviceFuelMeasurements);
                _tmpDeviceFuelMeasurements = DataConverters.deviceFuelMeasurementFromJson(_tmp);
                final List<DeviceGroup> _tmpDeviceGroups;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfDeviceGroups);
                _tmpDeviceGroups = DataConverters.deviceGroupFromJson(_tmp_1);
                final DeviceIconColors _tmpDeviceIconColors;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfDeviceIconColors);
                _tmpDeviceIconColors = DataConverters.deviceIconColorsFromJson(_tmp_2);
                final DeviceIconsGrouped _tmpDeviceIconsGrouped;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfDeviceIconsGrouped);
                _tmpDeviceIconsGrouped = DataConverters.deviceIconsGroupedFromJson(_tmp_3);
                final IconsType _tmpIconsType;
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfIconsType);
                _tmpIconsType = DataConverters.iconsTypeFromJson(_tmp_4);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final Object _tmpTimezoneId;
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfTimezoneId);
                _tmpTimezoneId = DataConverters.fromAnyJson(_tmp_5);
                final List<Timezone> _tmpTimezones;
                final String _tmp_6;
                _tmp_6 = _cursor.getString(_cursorIndexOfTimezones);
                _tmpTimezones = DataConverters.timezoneFromString(_tmp_6);
                // All nine values are read before the constructor is called, and they are passed
                // in exactly the order its parameters expect.
                _result = new EditDeviceResponse(_tmpId,_tmpDeviceFuelMeasurements,_tmpDeviceGroups,_tmpDeviceIconColors,_tmpDeviceIconsGrouped,_tmpIconsType,_tmpStatus,_tmpTimezoneId,_tmpTimezones);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // finally closes the cursor and returns the pooled query even when a converter throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public IconsDataModel getIconsInfo() {
        // Only the three icon columns are read, so the fuel, group and timezone converters never
        // run; the first row, if any, fills an IconsDataModel through setters.
        final String _sql = "SELECT device_icon_colors, device_icons_grouped, icons_type FROM edit_device_table";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfDeviceIconColors = CursorUtil.getColumnIndexOrThrow(_cursor, "device_icon_colors");
            final int _cursorIndexOfDeviceIconsGrouped = CursorUtil.getColumnIndexOrThrow(_cursor, "device_icons_grouped");
            final int _cursorIndexOfIconsType = CursorUtil.getColumnIndexOrThrow(_cursor, "icons_type");
            final IconsDataModel _result;
            if(_cursor.moveToFirst()) {
                _result = new IconsDataModel();
                final DeviceIconColors _tmpDeviceIconColors;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfDeviceIconColors);
                _tmpDeviceIconColors = DataConverters.deviceIconColorsFromJson(_tmp);
                _result.setDeviceIconColors(_tmpDeviceIconColors);
                final DeviceIconsGrouped _tmpDeviceIconsGrouped;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfDeviceIconsGrouped);
                _tmpDeviceIconsGrouped = DataConverters.deviceIconsGroupedFromJson(_tmp_1);
                _result.setDeviceIconsGrouped(_tmpDeviceIconsGrouped);
                final IconsType _tmpIconsType;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfIconsType);
                _tmpIconsType = DataConverters.iconsTypeFromJson(_tmp_2);
                _result.setIconsType(_tmpIconsType);
            } else {
                // An empty table also yields null here, not an empty IconsDataModel.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}

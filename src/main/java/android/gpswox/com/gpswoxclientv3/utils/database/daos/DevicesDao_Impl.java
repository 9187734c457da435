/*
 * Stores and loads device data in two SQLite tables through Room. In devices_table, each
 * DevicesCallResult row keeps a group id, a title and its whole device list as one string made by
 * DataConverters. In individual_devices, each Device gets one row of 21 columns. The constructor
 * wires the insert adapters and delete statements to the single RoomDatabase passed in. Every
 * write runs inside a transaction that commits only when setTransactionSuccessful is reached, so
 * an exception rolls the batch back. Each read runs a fixed SELECT, looks up column positions by
 * name, and copies every cursor row back into a model object.
 */
package android.gpswox.com.gpswoxclientv3.utils.database.daos;

import android.database.Cursor;
import android.gpswox.com.gpswoxclientv3.models.devices.Device;
import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult;
import android.gpswox.com.gpswoxclientv3.models.devices.Group;
import android.gpswox.com.gpswoxclientv3.utils.database.DataConverters;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class DevicesDao_Impl extends DevicesDao {
    /**
     * Every statement, transaction and query in this class goes through this one database, so all
     * of them share its connection and transaction state.
     */
    private final RoomDatabase __db;

    /**
     * Writes DevicesCallResult objects into devices_table; it is built once in the constructor and
     * reused by every addDevices call.
     */
    private final EntityInsertionAdapter __insertionAdapterOfDevicesCallResult;

    /**
     * Writes Device objects into individual_devices; it is reused by every addAllIndividualDevices
     * call.
     */
    private final EntityInsertionAdapter __insertionAdapterOfDevice;

    /**
     * DELETE that empties devices_table; it is acquired and released around each use so one
     * compiled statement can serve repeated calls.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllDevices;

    /**
     * DELETE that empties individual_devices, shared across deleteAllIndividualDevices calls in
     * the same acquire/release pattern.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllIndividualDevices;

    public DevicesDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDevicesCallResult = new EntityInsertionAdapter<DevicesCallResult>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes SQLite delete a row that conflicts on a unique or
                // primary key and write the new one, so saving a row whose key already exists
                // overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `devices_table`(`group_id`,`group_title`,`group_devices`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DevicesCallResult value) {
                // Placeholders are numbered from 1 in the column order of createQuery: 1 is
                // group_id, 2 is group_title and 3 is group_devices. Changing the column list
                // without these indexes puts values in the wrong columns.
                stmt.bindLong(1, value.getId());
                // A null title must be bound as SQL NULL explicitly, because Android's bindString
                // rejects null.
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                final String _tmp;
                // The device list is flattened into one string. Whenever the converter returns
                // null, the column stores NULL, and getAllDevices reverses the string with
                // devicesListFromString.
                _tmp = DataConverters.devicesToString(value.getItems());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
            }
        };
        this.__insertionAdapterOfDevice = new EntityInsertionAdapter<Device>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `individual_devices`(`id`,`selected`,`name`,`online`,`time`,`speed`,`lat`,`lng`,`course`,`power`,`altitude`,`address`,`protocol`,`timestamp`,`distance_unit_hour`,`unit_of_distance`,`unit_of_altitude`,`unit_of_capacity`,`stop_duration`,`icon_color`,`engine_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Device value) {
                // Positions again mirror the 21 columns listed in createQuery, so position n here
                // must stay the nth column name there.
                stmt.bindLong(1, value.getId());
                final int _tmp;
                // SQLite has no boolean type, so selected is stored as 1 or 0;
                // getAllIndividualDevices reads any nonzero value back as true.
                _tmp = value.getSelected() ? 1 : 0;
                stmt.bindLong(2, _tmp);
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getOnline() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getOnline());
                }
                if (value.getTime() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getTime());
                }
                // speed, lat, lng, altitude and timestamp come from primitive getters and are
                // bound directly; only the string fields need a null branch.
                stmt.bindLong(6, value.getSpeed());
                stmt.bindDouble(7, value.getLat());
                stmt.bindDouble(8, value.getLng());
                if (value.getCourse() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getCourse());
                }
                if (value.getPower() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getPower());
                }
                stmt.bindLong(11, value.getAltitude());
                if (value.getAddress() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getAddress());
                }
                if (value.getProtocol() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getProtocol());
                }
                stmt.bindLong(14, value.getTimestamp());
                if (value.getDistance_unit_hour() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getDistance_unit_hour());
                }
                if (value.getUnit_of_distance() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getUnit_of_distance());
                }
                if (value.getUnit_of_altitude() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getUnit_of_altitude());
                }
                if (value.getUnit_of_capacity() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getUnit_of_capacity());
                }
                if (value.getStop_duration() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getStop_duration());
                }
                if (value.getIcon_color() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getIcon_color());
                }
                if (value.getEngine_status() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getEngine_status());
                }
            }
        };
        // The DELETE takes no parameters, so the same statement text serves every call.
        this.__preparedStmtOfDeleteAllDevices = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM devices_table";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllIndividualDevices = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM individual_devices";
                return _query;
            }
        };
    }

    @Override
    public void addDevices(final List<DevicesCallResult> devicesCallResultList) {
        // Room's guard throws if this blocking call is made while a suspending (coroutine)
        // transaction is active.
        this.__db.assertNotSuspendingTransaction();
        // One transaction wraps the whole list. If any insert throws, endTransaction in finally
        // runs without the success mark and rolls everything back. Example: with a list of 3 where
        // the second bind throws, no row is saved.
        __db.beginTransaction();
        try {
            // insert binds and executes the shared INSERT once per element, in list order; an
            // empty list writes nothing and still commits.
            __insertionAdapterOfDevicesCallResult.insert(devicesCallResultList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void addAllIndividualDevices(final List<Device> items) {
        this.__db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Same transactional batch as addDevices, applied to Device rows in
            // individual_devices.
            __insertionAdapterOfDevice.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertDevices(List<DevicesCallResult> devices) {
        // Runs the base class's insertDevices body inside one transaction. If that body calls
        // other methods of this DAO, their beginTransaction and endTransaction pairs nest inside
        // this one. Nothing commits until this outer transaction ends successfully, and an
        // exception rolls all of it back.
        __db.beginTransaction();
        try {
            super.insertDevices(devices);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void saveAllIndividualDevices(List<Device> device) {
        // Same wrapper for saveAllIndividualDevices: the base body runs as one unit and is rolled
        // back if it throws.
        __db.beginTransaction();
        try {
            super.saveAllIndividualDevices(device);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllDevices() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it is handed back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDevices.acquire();
        __db.beginTransaction();
        try {
            // Removes every row of devices_table; individual_devices is not touched.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllDevices.release(_stmt);
        }
    }

    @Override
    public void deleteAllIndividualDevices() {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllIndividualDevices.acquire();
        __db.beginTransaction();
        try {
            // Removes every row of individual_devices; devices_table is not touched.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllIndividualDevices.release(_stmt);
        }
    }

    @Override
    public List<DevicesCallResult> getAllDevices() {
        final String _sql = "SELECT * FROM devices_table";
        // Borrows a pooled query object with zero bind arguments; release in finally returns it to
        // the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column indexes are resolved by name once, before the loop. getColumnIndexOrThrow
            // throws if a column is missing, so a table/entity mismatch fails immediately instead
            // of reading the wrong data.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "group_title");
            final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "group_devices");
            // getCount sizes the list up front; an empty table yields an empty list, never null.
            final List<DevicesCallResult> _result = new ArrayList<DevicesCallResult>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DevicesCallResult _item;
                _item = new DevicesCallResult();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final List<Device> _tmpItems;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfItems);
                // Turns the stored string back into a List<Device>. The string is null when the
                // row holds NULL, and the item then gets whatever devicesListFromString returns
                // for null.
                _tmpItems = DataConverters.devicesListFromString(_tmp);
                _item.setItems(_tmpItems);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query in finally keeps both from leaking when a
            // converter or setter throws mid-loop.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Group> getDevicesGroups() {
        // Selects only the two group columns, so the device-list string is neither read nor
        // converted here; each row becomes a Group built through its constructor.
        final String _sql = "SELECT group_id, group_title FROM devices_table";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfGroupTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "group_title");
            final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Group _item;
                final int _tmpGroupId;
                _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
                final String _tmpGroupTitle;
                _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle);
                _item = new Group(_tmpGroupId,_tmpGroupTitle);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Device> getAllIndividualDevices() {
        // Reads all 21 columns and rebuilds each Device through its setters. The physical column
        // order does not matter because every index is looked up by name.
        final String _sql = "SELECT * FROM individual_devices";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "online");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
            final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
            final int _cursorIndexOfCourse = CursorUtil.getColumnIndexOrThrow(_cursor, "course");
            final int _cursorIndexOfPower = CursorUtil.getColumnIndexOrThrow(_cursor, "power");
            final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDistanceUnitHour = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_unit_hour");
            final int _cursorIndexOfUnitOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_of_distance");
            final int _cursorIndexOfUnitOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_of_altitude");
            final int _cursorIndexOfUnitOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_of_capacity");
            final int _cursorIndexOfStopDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "stop_duration");
            final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
            final int _cursorIndexOfEngineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "engine_status");
            final List<Device> _result = new ArrayList<Device>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Device _item;
                _item = new Device();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final boolean _tmpSelected;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfSelected);
                // Example: a stored 1 gives true and 0 gives false; any other nonzero value also
                // reads as true.
                _tmpSelected = _tmp != 0;
                _item.setSelected(_tmpSelected);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpOnline;
                _tmpOnline = _cursor.getString(_cursorIndexOfOnline);
                _item.setOnline(_tmpOnline);
                final String _tmpTime;
                _tmpTime = _cursor.getString(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final int _tmpSpeed;
                _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
                _item.setSpeed(_tmpSpeed);
                final double _tmpLat;
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                _item.setLat(_tmpLat);
                final double _tmpLng;
                _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
                _item.setLng(_tmpLng);
                final String _tmpCourse;
                _tmpCourse = _cursor.getString(_cursorIndexOfCourse);
                _item.setCourse(_tmpCourse);
                final String _tmpPower;
                _tmpPower = _cursor.getString(_cursorIndexOfPower);
                _item.setPower(_tmpPower);
                final int _tmpAltitude;
                _tmpAltitude = _cursor.getInt(_cursorIndexOfAltitude);
                _item.setAltitude(_tmpAltitude);
                final String _tmpAddress;
                _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                _item.setAddress(_tmpAddress);
                final String _tmpProtocol;
                _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
                _item.setProtocol(_tmpProtocol);
                final long _tmpTimestamp;
                // timestamp is read with getLong, matching the bindLong that wrote it, so values
                // outside the int range survive the round trip.
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.setTimestamp(_tmpTimestamp);
                final String _tmpDistance_unit_hour;
                _tmpDistance_unit_hour = _cursor.getString(_cursorIndexOfDistanceUnitHour);
                _item.setDistance_unit_hour(_tmpDistance_unit_hour);
                final String _tmpUnit_of_distance;
                _tmpUnit_of_distance = _cursor.getString(_cursorIndexOfUnitOfDistance);
                _item.setUnit_of_distance(_tmpUnit_of_distance);
                final String _tmpUnit_of_altitude;
                _tmpUnit_of_altitude = _cursor.getString(_cursorIndexOfUnitOfAltitude);
                _item.setUnit_of_altitude(_tmpUnit_of_altitude);
                final String _tmpUnit_of_capacity;
                _tmpUnit_of_capacity = _cursor.getString(_cursorIndexOfUnitOfCapacity);
                _item.setUnit_of_capacity(_tmpUnit_of_capacity);
                final String _tmpStop_duration;
                _tmpStop_duration = _cursor.getString(_cursorIndexOfStopDuration);
                _item.setStop_duration(_tmpStop_duration);
                final String _tmpIcon_color;
                _tmpIcon_color = _cursor.getString(_cursorIndexOfIconColor);
                _item.setIcon_color(_tmpIcon_color);
                final String _tmpEngine_status;
                _tmpEngine_status = _cursor.getString(_cursorIndexOfEngineStatus);
                _item.setEngine_status(_tmpEngine_status);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}

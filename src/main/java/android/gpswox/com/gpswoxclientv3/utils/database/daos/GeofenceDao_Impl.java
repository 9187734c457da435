/*
 * Implements GeofenceDao's storage of geofences in the `geofences` table through Room. The
 * constructor builds three reusable write statements on one database handle: an insert-or-replace,
 * an update matched on id, and a delete of every row. Each write method wraps its statement in a
 * transaction that commits only when the statement returns without throwing. updateGeofences wraps
 * the base-class body the same way. getAllGeofences reads every row and copies each column back
 * onto a new Geofence through its setters.
 */
package android.gpswox.com.gpswoxclientv3.utils.database.daos;

import android.database.Cursor;
import android.gpswox.com.gpswoxclientv3.models.geofences.Geofence;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared without type arguments, so calling insert and handle on them
 * raises unchecked warnings that this suppresses.
 */
@SuppressWarnings("unchecked")
public final class GeofenceDao_Impl extends GeofenceDao {
    /**
     * Every statement, cursor and transaction in this class runs against this one handle.
     */
    private final RoomDatabase __db;

    /**
     * Shared by addGeofence and addAllGeofences, so both write rows the same way.
     */
    private final EntityInsertionAdapter __insertionAdapterOfGeofence;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfGeofence;

    /**
     * Compiled once and lent out through acquire and release, as deleteAllGeofences does.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllGeofences;

    public GeofenceDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // One row per geofence, keyed by the server id; saving a geofence that is already stored
        // overwrites it.
        this.__insertionAdapterOfGeofence = new EntityInsertionAdapter<Geofence>(__db) {
            @Override
            public String createQuery() {
                // The column order here must match the bind positions 1 to 11 below; reordering
                // one without the other writes values into the wrong columns.
                return "INSERT OR REPLACE INTO `geofences`(`id`,`userId`,`groupId`,`active`,`name`,`coordinates`,`polygonColor`,`type`,`radius`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Geofence value) {
                // Boxed numeric fields are checked so a null is written as SQL NULL instead of
                // failing on unboxing.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getUserId());
                }
                if (value.getGroupId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getGroupId());
                }
                // active is a primitive int with no null case, so it is bound directly, e.g. 1 is
                // stored as 1.
                stmt.bindLong(4, value.getActive());
                if (value.getName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getName());
                }
                if (value.getCoordinates() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getCoordinates());
                }
                if (value.getPolygonColor() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPolygonColor());
                }
                if (value.getType() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getType());
                }
                // radius is stored as a floating-point number and may be NULL.
                if (value.getRadius() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindDouble(9, value.getRadius());
                }
                // Timestamps are stored as the text the object holds, without parsing or
                // reformatting.
                if (value.getCreatedAt() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getCreatedAt());
                }
                if (value.getUpdatedAt() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getUpdatedAt());
                }
            }
        };
        this.__updateAdapterOfGeofence = new EntityDeletionOrUpdateAdapter<Geofence>(__db) {
            @Override
            public String createQuery() {
                // Positions 1 to 11 set the columns; the last position is the id of the row to change.
                return "UPDATE OR ABORT `geofences` SET `id` = ?,`userId` = ?,`groupId` = ?,`active` = ?,`name` = ?,`coordinates` = ?,`polygonColor` = ?,`type` = ?,`radius` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Geofence value) {
                // Positions 1 to 11 are bound exactly as in the insertion adapter.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getUserId());
                }
                if (value.getGroupId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getGroupId());
                }
                stmt.bindLong(4, value.getActive());
                if (value.getName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getName());
                }
                if (value.getCoordinates() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getCoordinates());
                }
                if (value.getPolygonColor() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPolygonColor());
                }
                if (value.getType() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getType());
                }
                if (value.getRadius() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindDouble(9, value.getRadius());
                }
                if (value.getCreatedAt() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getCreatedAt());
                }
                if (value.getUpdatedAt() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getUpdatedAt());
                }
                // The same id both sets the column and selects the row, e.g. id 7 runs WHERE `id`
                // = 7. A null id binds NULL, and since NULL = NULL is not true in SQL, no row
                // matches.
                if (value.getId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.getId());
                }
            }
        };
        this.__preparedStmtOfDeleteAllGeofences = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every stored geofence is removed.
                final String _query = "DELETE FROM geofences";
                return _query;
            }
        };
    }

    @Override
    public void addGeofence(final Geofence geofence) {
        // Rejects use from inside a suspending Room transaction, since this call blocks the
        // current thread.
        this.__db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfGeofence.insert(geofence);
            // Reached only if the insert did not throw; endTransaction then commits, otherwise it
            // rolls back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void addAllGeofences(final List<Geofence> geofences) {
        this.__db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list is written inside one transaction, so if one row fails none of the
            // list is kept.
            __insertionAdapterOfGeofence.insert(geofences);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateGeofence(final Geofence geofence) {
        this.__db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A geofence whose id is not stored changes nothing.
            __updateAdapterOfGeofence.handle(geofence);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateGeofences(List<Geofence> geofences) {
        // The delete and the insert of the base-class body commit together.
        __db.beginTransaction();
        try {
            // Nothing here checks for a suspending transaction before running the base-class body.
            super.updateGeofences(geofences);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllGeofences() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins and released in the finally
        // block, so it returns for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllGeofences.acquire();
        __db.beginTransaction();
        try {
            // The number of deleted rows is returned by this call but not used.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllGeofences.release(_stmt);
        }
    }

    @Override
    public List<Geofence> getAllGeofences() {
        final String _sql = "SELECT * FROM geofences";
        // The query takes no arguments, hence the count of 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column positions are looked up once by name before the loop; a missing column throws
            // here rather than yielding wrong values.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCoordinates = CursorUtil.getColumnIndexOrThrow(_cursor, "coordinates");
            final int _cursorIndexOfPolygonColor = CursorUtil.getColumnIndexOrThrow(_cursor, "polygonColor");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            // The list is sized from the row count, and an empty table gives an empty list rather
            // than null.
            final List<Geofence> _result = new ArrayList<Geofence>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Geofence _item;
                _item = new Geofence();
                final Integer _tmpId;
                // getInt has no null result, so checking isNull first keeps a stored NULL id as
                // null instead of turning it into a number.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final Integer _tmpUserId;
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmpUserId = null;
                } else {
                    _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                }
                _item.setUserId(_tmpUserId);
                final Integer _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
                }
                _item.setGroupId(_tmpGroupId);
                final int _tmpActive;
                // Read with no null check, matching the primitive bind used on write.
                _tmpActive = _cursor.getInt(_cursorIndexOfActive);
                _item.setActive(_tmpActive);
                final String _tmpName;
                // String columns skip the null check because getString returns null for a NULL
                // column.
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpCoordinates;
                _tmpCoordinates = _cursor.getString(_cursorIndexOfCoordinates);
                _item.setCoordinates(_tmpCoordinates);
                final String _tmpPolygonColor;
                _tmpPolygonColor = _cursor.getString(_cursorIndexOfPolygonColor);
                _item.setPolygonColor(_tmpPolygonColor);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                _item.setType(_tmpType);
                final Double _tmpRadius;
                // Checked like the integer columns so a NULL radius stays null rather than
                // becoming 0.0.
                if (_cursor.isNull(_cursorIndexOfRadius)) {
                    _tmpRadius = null;
                } else {
                    _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
                }
                _item.setRadius(_tmpRadius);
                final String _tmpCreatedAt;
                _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
                _item.setCreatedAt(_tmpCreatedAt);
                final String _tmpUpdatedAt;
                _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
                _item.setUpdatedAt(_tmpUpdatedAt);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even if mapping a row throws, so the cursor is closed and the query object goes
            // back to Room's pool.
            _cursor.close();
            _statement.release();
        }
    }
}

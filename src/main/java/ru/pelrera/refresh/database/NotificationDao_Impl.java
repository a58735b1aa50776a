/*
 * Runs each NotificationDao query on one RoomDatabase. Insert and update both bind the five column
 * values through bindColumns, so the two statements keep the same column order. Reads build each
 * Notification from a cursor row through readRow. Every write runs in its own transaction, which
 * commits only if the statement returns without throwing; the shared delete statements are
 * acquired before the transaction and released after it. getAllAsync hands its query to the
 * invalidation tracker, which reruns it whenever the notification table changes while observed.
 */
package ru.pelrera.refresh.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelrera.refresh.model.upsu.Notification;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationDao_Impl implements NotificationDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<Notification> __insertionAdapterOfNotification;
    private final EntityDeletionOrUpdateAdapter<Notification> __updateAdapterOfNotification;
    // Both shared statements are taken with acquire and must be given back with release after each
    // use.
    private final SharedSQLiteStatement __preparedStmtOfDelete;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public NotificationDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNotification = new EntityInsertionAdapter<Notification>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `notification` (`id`,`title`,`message`,`read`,`dateValue`) VALUES (?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, Notification value) {
                bindColumns(stmt, value);
            }
        };
        this.__updateAdapterOfNotification = new EntityDeletionOrUpdateAdapter<Notification>(__db) {
            public String createQuery() {
                // OR ABORT makes a constraint failure undo this statement and throw, so the
                // transaction in update ends without committing.
                return "UPDATE OR ABORT `notification` SET `id` = ?,`title` = ?,`message` = ?,`read` = ?,`dateValue` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, Notification value) {
                bindColumns(stmt, value);
                // Placeholder 6 repeats the id, so the row is matched by the same id it is set to;
                // a notification with no stored row updates nothing.
                stmt.bindLong(6, value.getId());
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM notification WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM notification";
            }
        };
    }

    // Placeholders 1-5 follow the column order id, title, message, read, dateValue.
    private static void bindColumns(SupportSQLiteStatement stmt, Notification value) {
        stmt.bindLong(1, value.getId());
        // Nullable text columns get SQL NULL instead of a null string.
        if (value.getTitle() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getTitle());
        }
        if (value.getMessage() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.getMessage());
        }
        // read is stored as 1 or 0, and readRow maps any non-zero value back to true.
        stmt.bindLong(4, value.isRead() ? 1 : 0);
        stmt.bindLong(5, value.getDateValue());
    }

    // Looks up each column index by name on every call, so it fits any SELECT * row; a missing
    // column throws. The cursor must already be on a row.
    private static Notification readRow(Cursor cursor) {
        int _title = CursorUtil.getColumnIndexOrThrow(cursor, "title");
        int _message = CursorUtil.getColumnIndexOrThrow(cursor, "message");
        return new Notification(
                cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "id")),
                cursor.isNull(_title) ? null : cursor.getString(_title),
                cursor.isNull(_message) ? null : cursor.getString(_message),
                cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "read")) != 0,
                cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "dateValue")));
    }

    // INSERT OR REPLACE overwrites a row with the same id instead of failing.
    public void insert(final Notification notification) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfNotification.insert(notification);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void update(final Notification notification) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            // handle binds the notification and runs the UPDATE; the count of changed rows is not
            // returned.
            this.__updateAdapterOfNotification.handle(notification);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void delete(final long id) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
        _stmt.bindLong(1, id);

        try {
            this.__db.beginTransaction();

            try {
                _stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            // Returned in the outer finally so the next delete can reuse it even when the
            // transaction throws.
            this.__preparedStmtOfDelete.release(_stmt);
        }
    }

    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();

        try {
            this.__db.beginTransaction();

            try {
                _stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    public Notification get(final long id) {
        String _sql = "SELECT * FROM notification WHERE id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, id);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

        try {
            // moveToFirst is false on an empty result, which gives null; otherwise only the first
            // row is read.
            return _cursor.moveToFirst() ? readRow(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public LiveData<List<Notification>> getAllAsync() {
        String _sql = "SELECT * FROM notification ORDER BY dateValue DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The false argument runs the query outside a transaction. call runs on Room's query
        // executor whenever an active observer needs new data.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"notification"}, false, new Callable<List<Notification>>() {
            public List<Notification> call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);

                try {
                    // The list is sized to the row count, and rows arrive in the query's dateValue
                    // DESC order, so the newest comes first.
                    List<Notification> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(readRow(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Every rerun reuses the query object, so it is freed only when the Callable is
            // garbage-collected.
            protected void finalize() {
                _statement.release();
            }
        });
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}

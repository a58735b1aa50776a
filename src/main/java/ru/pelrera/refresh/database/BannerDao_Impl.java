/*
 * Implements BannerDao over Room's prepared statements. Writes run in a transaction that rolls
 * back unless setTransactionSuccessful is reached. The banner LiveData re-runs its query whenever
 * Room's invalidation tracker reports a change to the banner table.
 */
package ru.pelrera.refresh.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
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

import ru.pelrera.refresh.model.upsu.Banner;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BannerDao_Impl implements BannerDao {
    private final RoomDatabase __db;
    // Built once per DAO; it reuses its INSERT OR REPLACE statement for every banner in a list.
    private final EntityInsertionAdapter<Banner> __insertionAdapterOfBanner;
    // Shared statement: acquire hands out a compiled DELETE, and release returns it for reuse.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public BannerDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBanner = new EntityInsertionAdapter<Banner>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `banner` (`timestamp`,`content`,`name`) VALUES (?,?,?)";
            }

            // Placeholders 1-3 follow timestamp, content, name; a null content or name is stored
            // as NULL.
            public void bind(SupportSQLiteStatement stmt, Banner value) {
                stmt.bindLong(1, value.getTimestamp());
                if (value.getContent() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getContent());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM banner";
            }
        };
    }

    // The whole list goes in one transaction.
    public void insert(final List<Banner> banners) {
        // Room's check that this blocking call is not made inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            // A failure on any row skips setTransactionSuccessful, so none of the list is kept.
            this.__insertionAdapterOfBanner.insert(banners);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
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
            // In the outer finally so the statement is returned even when the delete throws.
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    public LiveData<List<Banner>> getAllAsync() {
        String _sql = "SELECT * FROM banner ORDER BY timestamp DESC";
        // Acquired once and kept for the LiveData's whole life, since the query runs again on each
        // change; finalize releases it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Watches only the banner table; false runs the query without wrapping it in a
        // transaction.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"banner"}, false, new Callable<List<Banner>>() {
            public List<Banner> call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);

                try {
                    // Looked up by name on each run; a missing column throws instead of reading
                    // the wrong one.
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    List<Banner> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // NULL columns come back as null fields; timestamp is NOT NULL and is read
                        // directly.
                        _result.add(new Banner(_cursor.getLong(_cursorIndexOfTimestamp),
                                _cursor.isNull(_cursorIndexOfContent) ? null : _cursor.getString(_cursorIndexOfContent),
                                _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName)));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Banner needs no type converters.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}

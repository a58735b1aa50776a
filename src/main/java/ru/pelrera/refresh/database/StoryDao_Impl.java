/*
 * Stores and reads Story rows in a Room database table through prepared SQL. The constructor
 * builds three statement holders tied to the same database: an insert that replaces any
 * conflicting row, an update matched on timestamp, and a delete of every row. Each write method
 * wraps its statement in a transaction that commits only if the statement finishes without
 * throwing. getAll reads the table once on the calling thread. getAllAsync returns LiveData whose
 * query runs again whenever the story table is reported changed.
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

import ru.pelrera.refresh.model.upsu.Story;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StoryDao_Impl implements StoryDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<Story> __insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<Story> __updateAdapter;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public StoryDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        // Binds a Story to the three placeholders in column order, storing a null preview or url
        // as SQL NULL instead of passing null to bindString. With OR REPLACE, inserting a Story
        // that conflicts with an existing row on a unique key overwrites that row instead of
        // failing.
        this.__insertionAdapter = new EntityInsertionAdapter<Story>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Story` (`timestamp`,`preview`,`url`) VALUES (?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, Story value) {
                stmt.bindLong(1, value.getTimestamp());
                if (value.getPreview() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPreview());
                }

                if (value.getUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUrl());
                }

            }
        };
        // Placeholder 4 is the WHERE value and gets the same timestamp as placeholder 1. An update
        // therefore rewrites preview and url of the matching row but can never move it to a new
        // timestamp, and a Story whose timestamp matches no row changes nothing.
        this.__updateAdapter = new EntityDeletionOrUpdateAdapter<Story>(__db) {
            public String createQuery() {
                return "UPDATE OR REPLACE `Story` SET `timestamp` = ?,`preview` = ?,`url` = ? WHERE `timestamp` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, Story value) {
                stmt.bindLong(1, value.getTimestamp());
                if (value.getPreview() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPreview());
                }

                if (value.getUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUrl());
                }

                stmt.bindLong(4, value.getTimestamp());
            }
        };
        // One reusable DELETE statement; every acquire must be paired with a release so the
        // statement can be handed out again.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String _query = "DELETE FROM story";
                return _query;
            }
        };
    }

    public void insert(final Story story) {
        // Room check that this blocking call is not made from within a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__insertionAdapter.insert(story);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    // The whole list goes in one transaction: if the third of five stories fails,
    // setTransactionSuccessful is skipped and endTransaction rolls back the first two as well.
    public void insert(final List<Story> stories) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__insertionAdapter.insert(stories);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void update(final Story story) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__updateAdapter.handle(story);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in the outer finally, so
        // it returns to the shared holder even when the delete or the commit throws.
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

    // The query has no ORDER BY, so rows come back in whatever order SQLite yields; an empty table
    // gives an empty list.
    public List<Story> getAll() {
        String _sql = "SELECT * FROM story";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

        List _result;
        try {
            // Columns are looked up by name, and a missing column throws rather than reading from
            // a wrong index.
            int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
            int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            _result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                String _tmpPreview;
                // A NULL preview or url is read back as null, mirroring how the adapters bind
                // them.
                if (_cursor.isNull(_cursorIndexOfPreview)) {
                    _tmpPreview = null;
                } else {
                    _tmpPreview = _cursor.getString(_cursorIndexOfPreview);
                }

                String _tmpUrl;
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                }

                Story _item = new Story(_tmpTimestamp, _tmpPreview, _tmpUrl);
                _result.add(_item);
            }
        } finally {
            // The cursor and the pooled query are both released even if reading a row throws.
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    public LiveData<List<Story>> getAllAsync() {
        // Unlike getAll, the newest timestamp comes first here.
        String _sql = "SELECT * FROM story ORDER BY timestamp DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Watches the story table, and false means the query is not wrapped in a transaction. The
        // callable reruns each time the table is invalidated, for example after insert, update or
        // deleteAll.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"story"}, false, new Callable<List<Story>>() {
            public List<Story> call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);

                List _result;
                try {
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
                    int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    _result = new ArrayList(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        String _tmpPreview;
                        if (_cursor.isNull(_cursorIndexOfPreview)) {
                            _tmpPreview = null;
                        } else {
                            _tmpPreview = _cursor.getString(_cursorIndexOfPreview);
                        }

                        String _tmpUrl;
                        if (_cursor.isNull(_cursorIndexOfUrl)) {
                            _tmpUrl = null;
                        } else {
                            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        }

                        Story _item = new Story(_tmpTimestamp, _tmpPreview, _tmpUrl);
                        _result.add(_item);
                    }
                } finally {
                    _cursor.close();
                }

                return _result;
            }

            // The same query object serves every rerun of call. It is therefore released only when
            // this callable is finalized, not after each query.
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // No type converters are needed, because every column maps directly to a long or a String.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}

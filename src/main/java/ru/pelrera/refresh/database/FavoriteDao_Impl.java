/*
 * Runs each FavoriteDao query against the single RoomDatabase given to the constructor. Inserts go
 * through an insertion adapter and deletes through one of two shared statements. Each write runs
 * in its own transaction, which commits only when the statement returns without throwing. Blocking
 * reads open a cursor, turn its rows into Favorite objects through readRows, and close it. The two
 * LiveData reads hand a Callable to the invalidation tracker, which reruns it whenever the
 * favorite table changes while the LiveData is observed.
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

import ru.pelrera.refresh.model.upsu.Favorite;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FavoriteDao_Impl implements FavoriteDao {
    // The database that every statement, cursor and transaction here runs on.
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<Favorite> __insertionAdapterOfFavorite;
    // One compiled statement is reused across calls: acquire hands it out, and release must follow
    // so the next call can take it again.
    private final SharedSQLiteStatement __preparedStmtOfDelete;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public FavoriteDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFavorite = new EntityInsertionAdapter<Favorite>(__db) {
            public String createQuery() {
                // INSERT OR REPLACE makes a second insert of the same id overwrite the row instead
                // of failing.
                return "INSERT OR REPLACE INTO `favorite` (`id`) VALUES (?)";
            }

            public void bind(SupportSQLiteStatement stmt, Favorite value) {
                stmt.bindString(1, value.getId());
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM favorite WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM favorite";
            }
        };
    }

    // Reads every remaining row, so the cursor must still be before its first row. The id column
    // index is looked up once, and a missing column throws.
    private static List<Favorite> readRows(Cursor cursor) {
        int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        List<Favorite> _result = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            _result.add(new Favorite(cursor.getString(_cursorIndexOfId)));
        }
        return _result;
    }

    public void insert(final Favorite favorite) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            // Binds the favourite's id as placeholder 1 and executes the insert.
            this.__insertionAdapterOfFavorite.insert(favorite);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void delete(final String id) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
        // A null id is bound as SQL NULL, and id = NULL matches no row, so nothing is deleted.
        if (id == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, id);
        }

        try {
            this.__db.beginTransaction();

            try {
                _stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            // Released in the outer finally so the shared statement is returned even when the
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

    public List<Favorite> getAll() {
        String _sql = "SELECT * FROM favorite";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

        try {
            return readRows(_cursor);
        } finally {
            _cursor.close();
            // Both are freed even when readRows throws on a missing column.
            _statement.release();
        }
    }

    public LiveData<List<Favorite>> getAllAsync() {
        String _sql = "SELECT * FROM favorite";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The false argument runs the query outside a transaction. The Callable runs on Room's
        // query executor each time an active observer needs fresh data.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"favorite"}, false, new Callable<List<Favorite>>() {
            public List<Favorite> call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);

                try {
                    return readRows(_cursor);
                } finally {
                    _cursor.close();
                }
            }

            // Every rerun of call uses the same query object, so it is released only when the
            // Callable itself is garbage-collected.
            protected void finalize() {
                _statement.release();
            }
        });
    }

    public LiveData<Favorite> getAsync(final String id) {
        String _sql = "SELECT * FROM favorite WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"favorite"}, false, new Callable<Favorite>() {
            public Favorite call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);

                try {
                    List<Favorite> _rows = readRows(_cursor);
                    // An id that matches no row yields null, which the LiveData emits as is; only
                    // the first row is used.
                    return _rows.isEmpty() ? null : _rows.get(0);
                } finally {
                    _cursor.close();
                }
            }

            protected void finalize() {
                _statement.release();
            }
        });
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}

/*
 * Implements CartDao with Room statements, sharing one bind routine between insert and update and
 * one row reader between get, getAll and getAllAsync. Each write runs inside its own transaction,
 * so a failing statement leaves the table as it was. The product field passes through
 * ServiceConverter in both directions: fromString when writing, fromUser when reading.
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

import ru.pelrera.refresh.model.upsu.CartOrder;
import ru.pelrera.refresh.utils.ServiceConverter;

/**
 * The product column holds the service as JSON through ServiceConverter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CartDao_Impl implements CartDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<CartOrder> __insertionAdapterOfCartOrder;
    // Used by update; it matches rows on the id bound last.
    private final EntityDeletionOrUpdateAdapter<CartOrder> __updateAdapterOfCartOrder;
    private final SharedSQLiteStatement __preparedStmtOfDelete;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public CartDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCartOrder = new EntityInsertionAdapter<CartOrder>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `cart_order` (`id`,`product`,`count`) VALUES (?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, CartOrder value) {
                bindColumns(stmt, value);
            }
        };
        // UPDATE OR ABORT: a conflict aborts this statement, and the exception ends the
        // transaction unsuccessfully.
        this.__updateAdapterOfCartOrder = new EntityDeletionOrUpdateAdapter<CartOrder>(__db) {
            public String createQuery() {
                return "UPDATE OR ABORT `cart_order` SET `id` = ?,`product` = ?,`count` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, CartOrder value) {
                bindColumns(stmt, value);
                // The fourth placeholder is the WHERE id. Because id is set to itself, the key
                // does not change: an order "s1" with count 3 runs SET id='s1', product=...,
                // count=3 WHERE id='s1'.
                stmt.bindString(4, value.getId());
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM cart_order WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM cart_order";
            }
        };
    }

    // Placeholders 1-3 follow the column order id, product, count.
    private static void bindColumns(SupportSQLiteStatement stmt, CartOrder value) {
        // getId must be non-null: it is bound with bindString and no null branch, and the column
        // is NOT NULL.
        stmt.bindString(1, value.getId());
        // Whatever the converter returns is stored; null is stored as NULL.
        final String _product = ServiceConverter.fromString(value.getProduct());
        if (_product == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, _product);
        }
        stmt.bindLong(3, value.getCount());
    }

    private static CartOrder readRow(Cursor cursor) {
        // Each call looks columns up by name and throws if one is missing, so any SELECT * over
        // cart_order works regardless of column order.
        int _product = CursorUtil.getColumnIndexOrThrow(cursor, "product");
        return new CartOrder(
                cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "id")),
                ServiceConverter.fromUser(cursor.isNull(_product) ? null : cursor.getString(_product)),
                cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "count")));
    }

    // Starts from the cursor's current position, which must be before the first row; an empty
    // table gives an empty list, never null.
    private static List<CartOrder> readRows(Cursor cursor) {
        List<CartOrder> _result = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            _result.add(readRow(cursor));
        }
        return _result;
    }

    public void insert(final CartOrder order) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            // REPLACE deletes any row with the same id first, so adding a service already in the
            // cart overwrites its line rather than adding a second one.
            this.__insertionAdapterOfCartOrder.insert(order);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void update(final CartOrder order) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            // If no row has the order's id, nothing changes and no error is raised; use insert to
            // add a line.
            this.__updateAdapterOfCartOrder.handle(order);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public void delete(final String id) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
        // A null id binds NULL, and id = NULL matches no row, so nothing is deleted.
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
            // Returned in the outer finally even if the delete throws.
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

    public CartOrder get(final String id) {
        String _sql = "SELECT * FROM cart_order WHERE id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // Same null case as delete: the query then finds no row and get returns null.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

        try {
            // Only the first row is read; id is the key, so at most one exists.
            return _cursor.moveToFirst() ? readRow(_cursor) : null;
        } finally {
            _cursor.close();
            // Cursor and statement are released on both return and exception.
            _statement.release();
        }
    }

    public List<CartOrder> getAll() {
        String _sql = "SELECT * FROM cart_order";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

        try {
            return readRows(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public LiveData<List<CartOrder>> getAllAsync() {
        String _sql = "SELECT * FROM cart_order";
        // Kept for the LiveData's life and released in finalize, since each change to cart_order
        // runs the query again.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Watches only cart_order; false means the query runs without an enclosing transaction.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"cart_order"}, false, new Callable<List<CartOrder>>() {
            public List<CartOrder> call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);

                try {
                    return readRows(_cursor);
                } finally {
                    _cursor.close();
                }
            }

            protected void finalize() {
                _statement.release();
            }
        });
    }

    // No type converters are registered here; ServiceConverter is called directly in bindColumns
    // and readRow.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}

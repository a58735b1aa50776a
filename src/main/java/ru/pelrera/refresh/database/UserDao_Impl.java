/*
 * Keeps user data in the user table through one RoomDatabase. updateUser writes a User with INSERT
 * OR REPLACE inside a transaction. deleteUser clears the table with a shared statement, and
 * getUser reads back at most one row. The insert binds eleven columns in a fixed order, which
 * getUser reads back by column name.
 */
package ru.pelrera.refresh.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import ru.pelrera.refresh.model.User;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<User> __insertionAdapterOfUser;
    private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

    public UserDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        // Placeholders 1-11 follow the column list in createQuery, so changing one side means
        // changing the other.
        this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
            public String createQuery() {
                // INSERT OR REPLACE makes a user whose id is already stored overwrite that row
                // instead of failing.
                return "INSERT OR REPLACE INTO `user` (`id`,`firstName`,`lastName`,`email`,`phoneNumber`,`city`,`favoriteMachine`,`cardPan`,`photo`,`role`,`balance`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, User value) {
                stmt.bindLong(1, value.getId());
                bindString(stmt, 2, value.getFirstName());
                bindString(stmt, 3, value.getLastName());
                bindString(stmt, 4, value.getEmail());
                bindString(stmt, 5, value.getPhoneNumber());
                bindString(stmt, 6, value.getCity());
                // favoriteMachine and balance are boxed values, so a null is bound as SQL NULL
                // instead of being unboxed.
                if (value.getFavoriteMachine() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getFavoriteMachine());
                }
                bindString(stmt, 8, value.getCardPan());
                bindString(stmt, 9, value.getPhoto());
                bindString(stmt, 10, value.getRole());
                if (value.getBalance() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindDouble(11, value.getBalance());
                }
            }
        };
        this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM user";
            }
        };
    }

    // A null String is stored as SQL NULL.
    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    // Goes through the insertion adapter, so a user with no stored row is inserted rather than
    // ignored.
    public void updateUser(final User user) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfUser.insert(user);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    // Deletes every row of the user table, whatever its id.
    public void deleteUser() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteUser.acquire();

        try {
            this.__db.beginTransaction();

            try {
                _stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            // Returned in the outer finally so the shared statement is free again even when the
            // transaction throws.
            this.__preparedStmtOfDeleteUser.release(_stmt);
        }
    }

    public User getUser() {
        // LIMIT 1 returns one row even when the table holds several; which row comes back is not
        // fixed, since the query has no ORDER BY.
        String _sql = "SELECT * FROM user LIMIT 1";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

        try {
            // An empty table gives null rather than a User.
            if (!_cursor.moveToFirst()) {
                return null;
            }
            // These two indexes are kept in variables because the null checks below read each
            // column twice.
            int _favoriteMachine = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteMachine");
            int _balance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
            return new User(
                    _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
                    _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "firstName")),
                    _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "lastName")),
                    _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "email")),
                    _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber")),
                    _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "city")),
                    _cursor.isNull(_favoriteMachine) ? null : _cursor.getLong(_favoriteMachine),
                    _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "cardPan")),
                    _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "photo")),
                    _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "role")),
                    _cursor.isNull(_balance) ? null : _cursor.getFloat(_balance));
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // No type converters are needed because every column is a plain number or text.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}

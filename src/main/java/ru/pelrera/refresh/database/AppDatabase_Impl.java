/*
 * Opens and checks the SQLite file behind AppDatabase. createOpenHelper wires a RoomOpenHelper
 * delegate that creates the six tables, records IDENTITY_HASH, checks the file's tables against
 * expected shapes and hooks in the invalidation tracker on open. The tracker watches TABLES, so
 * the DAOs' LiveData queries re-run after writes to those tables. Each DAO getter hands out one
 * lazily built instance, shared by all callers of this database.
 */
package ru.pelrera.refresh.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AppDatabase as Room 2.4 would generate it; Room.databaseBuilder finds it by name. Version 1 has
 * no migrations.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Stored in room_master_table by createAllTables and passed to RoomOpenHelper as both identity
    // and legacy hash. On open Room compares it with the stored value and refuses a file holding a
    // different one, so it must change together with CREATE_TABLES and the expected shapes in
    // onValidateSchema.
    private static final String IDENTITY_HASH = "0fc9cc70e253046812f728c87d87aa07";

    // One statement per entity; each column's name, type and NOT NULL flag must agree with its
    // table() entry in onValidateSchema, or validation fails.
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER NOT NULL, `firstName` TEXT, `lastName` TEXT, `email` TEXT, `phoneNumber` TEXT, `city` TEXT, `favoriteMachine` INTEGER, `cardPan` TEXT, `photo` TEXT, `role` TEXT, `balance` REAL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `notification` (`id` INTEGER NOT NULL, `title` TEXT, `message` TEXT, `read` INTEGER NOT NULL, `dateValue` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `cart_order` (`id` TEXT NOT NULL, `product` TEXT, `count` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `favorite` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `banner` (`timestamp` INTEGER NOT NULL, `content` TEXT, `name` TEXT, PRIMARY KEY(`timestamp`))",
            "CREATE TABLE IF NOT EXISTS `story` (`timestamp` INTEGER NOT NULL, `preview` TEXT, `url` TEXT, PRIMARY KEY(`timestamp`))"
    };

    // Drives dropAllTables, clearAllTables and the invalidation tracker, so a new table must be
    // listed here as well as in CREATE_TABLES.
    private static final String[] TABLES = {"user", "notification", "cart_order", "favorite", "banner", "story"};

    // Volatile so the unlocked first check in each getter sees a fully built DAO published by
    // another thread.
    private volatile UserDao _userDao;
    private volatile NotificationDao _notificationDao;
    private volatile CartDao _cartDao;
    private volatile FavoriteDao _favoriteDao;
    private volatile BannerDao _bannerDao;
    private volatile StoryDao _storyDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate version 1 must equal the version declared on AppDatabase.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS makes a repeated run leave existing tables and their rows alone.
                for (String _sql : CREATE_TABLES) {
                    _db.execSQL(_sql);
                }
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row, overwriting the hash on each run.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                for (String _table : TABLES) {
                    // room_master_table is not in TABLES, so it survives this drop.
                    _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
                }
                // mCallbacks is null when no callback was added to the builder.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs after the tables exist, so callbacks may write initial rows.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase and the invalidation tracker are set before callbacks run, so a
                // callback can already query and have its writes tracked.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes FTS sync triggers before a migration; none of these tables are FTS
                // tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Compares each table found in the file with the one the entities describe.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each column is given as name, SQL type, NOT NULL, and its place in the primary
                // key: 1 for the sole key column, 0 for the rest.
                TableInfo[] _expected = {
                        table("user", column("id", "INTEGER", true, 1), column("firstName", "TEXT", false, 0),
                                column("lastName", "TEXT", false, 0), column("email", "TEXT", false, 0),
                                column("phoneNumber", "TEXT", false, 0), column("city", "TEXT", false, 0),
                                column("favoriteMachine", "INTEGER", false, 0), column("cardPan", "TEXT", false, 0),
                                column("photo", "TEXT", false, 0), column("role", "TEXT", false, 0),
                                column("balance", "REAL", false, 0)),
                        table("notification", column("id", "INTEGER", true, 1), column("title", "TEXT", false, 0),
                                column("message", "TEXT", false, 0), column("read", "INTEGER", true, 0),
                                column("dateValue", "INTEGER", true, 0)),
                        table("cart_order", column("id", "TEXT", true, 1), column("product", "TEXT", false, 0),
                                column("count", "INTEGER", true, 0)),
                        table("favorite", column("id", "TEXT", true, 1)),
                        table("banner", column("timestamp", "INTEGER", true, 1), column("content", "TEXT", false, 0),
                                column("name", "TEXT", false, 0)),
                        table("story", column("timestamp", "INTEGER", true, 1), column("preview", "TEXT", false, 0),
                                column("url", "TEXT", false, 0))
                };
                for (TableInfo _info : _expected) {
                    // Reads what the file really holds; TableInfo.equals compares it with the
                    // expected shape.
                    final TableInfo _existing = TableInfo.read(_db, _info.name);
                    if (!_info.equals(_existing)) {
                        // The first table that differs ends the check; Room then raises an error
                        // carrying the expected and found shapes.
                        return new RoomOpenHelper.ValidationResult(false, _info.name + "(" + _info.name + ").\n Expected:\n" + _info + "\n Found:\n" + _existing);
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The file name comes from the builder, refresh.db in App; the factory picks the SQLite
        // implementation.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    private static TableInfo.Column column(String name, String type, boolean notNull, int primaryKeyPosition) {
        // No default value; CREATED_FROM_ENTITY marks the column as described by an entity rather
        // than read from the file.
        return new TableInfo.Column(name, type, notNull, primaryKeyPosition, null, TableInfo.CREATED_FROM_ENTITY);
    }

    private static TableInfo table(String name, TableInfo.Column... columns) {
        final HashMap<String, TableInfo.Column> _columns = new HashMap<>(columns.length);
        for (TableInfo.Column _column : columns) {
            _columns.put(_column.name, _column);
        }
        // Empty foreign-key and index sets: the check expects neither on any table.
        return new TableInfo(name, _columns, new HashSet<>(0), new HashSet<>(0));
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Empty maps: no FTS shadow tables and no views to track.
        final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
    }

    @Override
    public void clearAllTables() {
        // Room's main-thread guard, which allowMainThreadQueries in App turns off.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All six DELETEs share one transaction, so either every table is emptied or none.
            super.beginTransaction();
            for (String _table : TABLES) {
                _db.execSQL("DELETE FROM `" + _table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Copies the write-ahead log back into the main file after the deletes are committed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped when the caller still holds an
            // outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO class to the converters it needs; BannerDao_Impl and CartDao_Impl list
        // none.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(NotificationDao.class, NotificationDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(CartDao.class, CartDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(FavoriteDao.class, FavoriteDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(BannerDao.class, BannerDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(StoryDao.class, StoryDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public UserDao userDao() {
        // Double-checked locking: once the DAO is built, the fast path skips the lock, and the
        // second check under the lock stops two threads from building two instances. The other DAO
        // getters repeat this pattern.
        if (_userDao != null) {
            return _userDao;
        }
        synchronized (this) {
            if (_userDao == null) {
                _userDao = new UserDao_Impl(this);
            }
            return _userDao;
        }
    }

    @Override
    public NotificationDao notificationDao() {
        if (_notificationDao != null) {
            return _notificationDao;
        }
        synchronized (this) {
            if (_notificationDao == null) {
                _notificationDao = new NotificationDao_Impl(this);
            }
            return _notificationDao;
        }
    }

    @Override
    public CartDao cartDao() {
        if (_cartDao != null) {
            return _cartDao;
        }
        synchronized (this) {
            if (_cartDao == null) {
                _cartDao = new CartDao_Impl(this);
            }
            return _cartDao;
        }
    }

    @Override
    public FavoriteDao favoriteDao() {
        if (_favoriteDao != null) {
            return _favoriteDao;
        }
        synchronized (this) {
            if (_favoriteDao == null) {
                _favoriteDao = new FavoriteDao_Impl(this);
            }
            return _favoriteDao;
        }
    }

    @Override
    public BannerDao bannerDao() {
        if (_bannerDao != null) {
            return _bannerDao;
        }
        synchronized (this) {
            if (_bannerDao == null) {
                _bannerDao = new BannerDao_Impl(this);
            }
            return _bannerDao;
        }
    }

    @Override
    public StoryDao storyDao() {
        if (_storyDao != null) {
            return _storyDao;
        }
        synchronized (this) {
            if (_storyDao == null) {
                _storyDao = new StoryDao_Impl(this);
            }
            return _storyDao;
        }
    }
}

/*
 * Keeps process-wide state for static callers. onCreate sets instance, opens the Room database in
 * refresh.db and loads the saved token, so the static getters depend on it having run first. The
 * token is cached in memory, while the last store and company ids are read from SPrefUtil on every
 * call.
 */
package ru.pelrera.refresh.base;

import android.app.Application;
import android.content.Context;

import androidx.room.Room;

import io.github.inflationx.viewpump.ViewPump;

import ru.pelrera.refresh.database.AppDatabase;
import ru.pelrera.refresh.utils.SPrefUtil;

/**
 * Holds the database, the session token and the last scanned store and company for the static
 * callers. The code reads the database on the main thread, so it is allowed there.
 */
public class App extends Application {
    private static App instance;
    private static AppDatabase dataBase;
    private static String token;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dataBase = Room.databaseBuilder(this, AppDatabase.class, "refresh.db")
                .allowMainThreadQueries()
                .build();
        // Read once at startup; getToken returns this copy afterwards.
        token = SPrefUtil.getToken(this);
        ViewPump.init(ViewPump.builder().build());
    }

    public static AppDatabase getDataBase() {
        return dataBase;
    }

    public static String getToken() {
        return token;
    }

    /**
     * Changes only the cached copy; nothing here writes it to SPrefUtil.
     */
    public static void setToken(String value) {
        token = value;
    }

    public static void setLastData(Context context, String storeId, String companyId) {
        SPrefUtil.saveLastData(context, storeId, companyId);
    }

    public static void clearLastData(Context context) {
        SPrefUtil.clearLastData(context);
    }

    public static String getLastStoreId() {
        return SPrefUtil.getLastDataStore(instance);
    }

    public static String getLastCompanyId() {
        return SPrefUtil.getLastDataCompany(instance);
    }

    /**
     * A null argument gives false; otherwise equals is checked against the stored id.
     */
    public static boolean isLastCompanyEquals(String companyId) {
        return companyId != null && companyId.equals(getLastCompanyId());
    }
}

/*
 * Keeps app settings, session data and a cached store list in Android SharedPreferences through
 * static getter and setter pairs, each of which takes a Context and opens its preferences file on
 * every call. Values are split over four files: APP_SETTINGS for the support object, update flags,
 * fingerprint, PIN and push settings; TOKEN for the session token; USER for payment choices, the
 * last selection and store-cache data; and SUB_PARAMS for subscription fields. Setters up to
 * clearLastData write with commit, which blocks until the file is saved, while setSubAddress and
 * every setter after it use apply, which saves in the background. clearData ties these together by
 * turning off the lock settings, emptying the TOKEN file and clearing three database tables.
 */
package ru.pelrera.refresh.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.StoreList;
import ru.pelrera.refresh.model.upsu.Store;

public class SPrefUtil {

    /**
     * APP_SETTINGS holds SUPPORT_OBJECT, both update flags, TOUCH_ID, PIN, PINCODE and PUSH;
     * OPEN_LOCK, though declared among these keys, is stored in the USER file instead.
     */
    private static final String APP_SETTINGS = "APP_SETTINGS";

    private static final String SUPPORT_OBJECT = "SUPPORT_OBJECT";

    private static final String UPDATE_REQUIRED = "UPDATE_REQUIRED";
    private static final String UPDATE_RECOMMENDED = "UPDATE_RECOMMENDED";

    private static final String OPEN_LOCK = "OPEN_LOCK";

    private static final String TOUCH_ID = "TOUCH_ID";
    private static final String PIN = "PIN";
    private static final String PINCODE = "PINCODE";
    private static final String PUSH = "PUSH";

    /**
     * SUB_PARAMS is a file name, not a key; the keys inside it are the literals address, dates,
     * datesTv and time.
     */
    private static final String SUB_PARAMS = "SUB_PARAMS";

    /**
     * These keys, like UPDATE_RESET and YANDEX_EAT below, are read and written in the USER file,
     * not in APP_SETTINGS.
     */
    private static final String STORE_SAVE_TIME = "STORE_SAVE_TIME";
    private static final String LOCKS_JSON = "LOCKS_JSON";
    private static final String NEED_RESET_STORE = "NEED_RESET_STORE";
    private static final String LOCK_ID = "LOCK_ID";
    private static final String STORES_GSON = "STORES_GSON";

    private static final String UPDATE_RESET = "UPDATE_RESET";

    private static final String YANDEX_EAT = "YANDEX_EAT";

    public static void setSupportObject(Context context, String lock) {
        SharedPreferences pref = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        // A null lock makes getSupportObject return null again, the same as when nothing was ever
        // set.
        pref.edit().putString(SUPPORT_OBJECT,  lock).commit();
    }

    public static String getSupportObject(Context context) {
        SharedPreferences pref = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        return pref.getString(SUPPORT_OBJECT, null);
    }

    public static void setUpdateInfo(Context context, boolean recommended, boolean required) {
        SharedPreferences pref = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        // Both flags go into one editor and one commit, so they are saved together.
        pref.edit().putBoolean(UPDATE_RECOMMENDED, recommended).putBoolean(UPDATE_REQUIRED, required).commit();
    }

    public static boolean isRecommendedUpdate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        // Reads false until setUpdateInfo has stored a value; the same default applies to
        // isRequiredUpdate.
        return pref.getBoolean(UPDATE_RECOMMENDED, false);
    }

    public static boolean isRequiredUpdate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        return pref.getBoolean(UPDATE_REQUIRED, false);
    }

    public static void setTouchId(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        pref.edit().putBoolean(TOUCH_ID, value).commit();
    }

    public static boolean getTouchId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        return pref.getBoolean(TOUCH_ID, false);
    }

    public static void setPin(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        pref.edit().putBoolean(PIN, value).commit();
    }

    public static boolean getPin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        return pref.getBoolean(PIN, false);
    }

    public static void setPincode(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        pref.edit().putString(PINCODE, value).commit();
    }

    public static String getPincode(Context context) {
        SharedPreferences pref = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        // Unlike the token and last-data getters, an unset PIN reads as an empty string rather
        // than null.
        return pref.getString(PINCODE, "");
    }

    public static void setPush(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        pref.edit().putBoolean(PUSH, value).commit();
    }

    public static boolean getPush(Context context) {
        SharedPreferences pref = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        // This flag reads true until false is explicitly stored, unlike the other APP_SETTINGS
        // flags, which default to false.
        return pref.getBoolean(PUSH, true);
    }

    public static void setToken(Context context, String token) {
        // The token is the only value written to the TOKEN file, so clearData can wipe that whole
        // file without touching any other setting.
        SharedPreferences pref = context.getSharedPreferences( "TOKEN", Context.MODE_PRIVATE);
        pref.edit().putString("token", token).commit();
    }

    public static String getToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences( "TOKEN", Context.MODE_PRIVATE);
        return pref.getString("token", null);
    }

    /**
     * Push, update, payment, last-selection, subscription and store-cache values all survive this
     * reset; the three database deletions run only after the preference writes above have
     * committed.
     */
    public static void clearData(Context context) {
        setTouchId(context, false);
        setPin(context, false);
        setPincode(context, "");

        SharedPreferences pref = context.getSharedPreferences("TOKEN", Context.MODE_PRIVATE);
        // clear() removes every key in the TOKEN file, not only the token key.
        pref.edit().clear().commit();

        DatabaseHelper.deleteAllFavorites();
        DatabaseHelper.deleteAllNotifications();
        DatabaseHelper.deleteAllOrders();
    }

    public static void saveGPayParam(Context context, boolean isGPayAllowed) {
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        pref.edit().putBoolean("gPay", isGPayAllowed).commit();
    }

    public static void savePaymentParam(Context context, int method) {
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        pref.edit().putInt("paymentDef", method).commit();
    }

    public static boolean getGPayParam(Context context) {
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        return pref.getBoolean("gPay", false);
    }

    public static int getPaymentParam(Context context) {
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        // An unset default payment method reads as 0.
        return pref.getInt("paymentDef", 0);
    }

    public static void savePaymentScan(Context context, boolean val) {
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        pref.edit().putBoolean("scan", val).commit();
    }

    public static boolean getPaymentScan(Context context) {
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        // Scan reads true until false is stored.
        return pref.getBoolean("scan", true);
    }

    public static void saveLastData(Context context, String storeId, String companyId) {
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        // Store and company ids are saved in one commit and removed together by clearLastData, so
        // they can be treated as a pair.
        pref.edit().putString("storeId", storeId).putString("companyId", companyId).commit();
    }

    public static String getLastDataStore(Context context) {
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        return pref.getString("storeId", null);
    }

    public static String getLastDataCompany(Context context) {
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        return pref.getString("companyId", null);
    }

    public static void clearLastData(Context context) {
        SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        pref.edit().remove("storeId").remove("companyId").commit();
    }

    public static void setSubAddress(Context context, String value){
        // apply updates the in-memory preferences at once, so a following getSubAddress in the
        // same process already sees the new value, even before the disk write finishes.
        context.getSharedPreferences(SUB_PARAMS, Context.MODE_PRIVATE).edit().putString("address", value).apply();
    }

    public static String getSubAddress(Context context){
        return context.getSharedPreferences(SUB_PARAMS, Context.MODE_PRIVATE).getString("address", null);
    }

    public static void setSubDates(Context context, String value){
        context.getSharedPreferences(SUB_PARAMS, Context.MODE_PRIVATE).edit().putString("dates", value).apply();
    }

    public static String getSubDates(Context context){
        return context.getSharedPreferences(SUB_PARAMS, Context.MODE_PRIVATE).getString("dates", null);
    }

    public static void setSubDatesTv(Context context, String value){
        context.getSharedPreferences(SUB_PARAMS, Context.MODE_PRIVATE).edit().putString("datesTv", value).apply();
    }

    public static String getSubDatesTv(Context context){
        return context.getSharedPreferences(SUB_PARAMS, Context.MODE_PRIVATE).getString("datesTv", null);
    }

    public static void setSubTime(Context context, String value){
        context.getSharedPreferences(SUB_PARAMS, Context.MODE_PRIVATE).edit().putString("time", value).apply();
    }

    public static String getSubTime(Context context){
        return context.getSharedPreferences(SUB_PARAMS, Context.MODE_PRIVATE).getString("time", null);
    }

    public static void setOpenLock(Context context, Boolean lock){
        // Stored in the USER file, not APP_SETTINGS, and reads false when unset.
        context.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putBoolean(OPEN_LOCK, lock).apply();
    }

    public static Boolean getOpenLock(Context context){
        return context.getSharedPreferences("USER", Context.MODE_PRIVATE).getBoolean(OPEN_LOCK, false);
    }

    public static void setStoreSaveDate(Context context, LocalDate date){
        // The dd.MM.yyyy pattern with English locale must match the one in getStoreSaveDate
        // exactly, or parsing the saved text back fails.
        context.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putString(STORE_SAVE_TIME,
                date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.ENGLISH))).apply();
    }

    public static LocalDate getStoreSaveDate(Context context){
        String dateString =  context.getSharedPreferences("USER", Context.MODE_PRIVATE).getString(STORE_SAVE_TIME, null);
        // Returns null when nothing was saved or the stored text is empty; text that does not
        // match dd.MM.yyyy makes LocalDate.parse throw DateTimeParseException.
        if(dateString != null && !dateString.isEmpty())
            return LocalDate.parse(dateString, DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.ENGLISH));
        else
            return null;
    }

    public static void setLocksJson(Context context, String value){
        // The JSON text is stored and returned unchanged; it is not parsed here.
        context.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putString(LOCKS_JSON, value).apply();
    }

    public static String getLocksJson(Context context){
        return context.getSharedPreferences("USER", Context.MODE_PRIVATE).getString(LOCKS_JSON, null);
    }

    public static void setNeedResetStore(Context context, Boolean value){
        context.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putBoolean(NEED_RESET_STORE, value).apply();
    }

    public static Boolean getNeedResetStore(Context context){
        // Reads true until false is stored, as does UPDATE_RESET below.
        return context.getSharedPreferences("USER", Context.MODE_PRIVATE).getBoolean(NEED_RESET_STORE, true);
    }

    public static void setStoresGson(Context context, List<Store> data) {
        // The list is wrapped in a StoreList before Gson serialization, and getStoresGson parses
        // back into StoreList, so both methods must keep using the same wrapper type.
        StoreList storeList = new StoreList();
        storeList.setItems(data);

        Gson gson = new Gson();
        String json = gson.toJson(storeList);
        context.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putString(STORES_GSON, json).apply();
    }

    public static List<Store> getStoresGson(Context context) {
        String json = context.getSharedPreferences("USER", Context.MODE_PRIVATE).getString(STORES_GSON, null);
        Gson gson = new Gson();
        // With nothing saved, Gson.fromJson receives null and returns null, so the method returns
        // null rather than an empty list.
        StoreList sl = gson.fromJson(json, StoreList.class);
        if(sl != null)
            return sl.getItems();
        else
            return null;
    }

    public static void setUpdateReset(Context context, Boolean value){
        context.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putBoolean(UPDATE_RESET, value).apply();
    }

    public static Boolean getUpdateReset(Context context){
        return context.getSharedPreferences("USER", Context.MODE_PRIVATE).getBoolean(UPDATE_RESET, true);
    }

    public static void setYandexEatEnabled(Context context, Boolean value){
        context.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putBoolean(YANDEX_EAT, value).apply();
    }

    public static Boolean getYandexEatEnabled(Context context){
        // Reads false until a value is stored.
        return context.getSharedPreferences("USER", Context.MODE_PRIVATE).getBoolean(YANDEX_EAT, false);
    }
}

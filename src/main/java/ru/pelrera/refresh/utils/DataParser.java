/*
 * Turns a scanned string into a prefixed id. The first marker that matches picks the prefix, and
 * the id after the marker is cut at the first "/" or "?". A bare number falls through as an item
 * id, and any failure returns null.
 */
package ru.pelrera.refresh.utils;

import ru.pelrera.refresh.model.User;

public class DataParser {

    public static final String STORE_PREFIX = "stor_";
    public static final String ITEM_PREFIX = "item_";
    public static final String MACHINE_PREFIX = "mach_";
    public static final String DOOR_PREFIX = "door_";

    public static String getData(String str) {
        String data = null;

        try {
            // Example: "x/machines/42/qr-payments" skips "machines" plus one separator to get
            // "42/qr-payments", which is cut to "42" and becomes "mach_42".
            if (str.contains("machines") && str.contains("qr-payments")) {
                data = str.substring(str.indexOf("machines") + 9);
                data = checkLastSymbols(data);
                // throws if the id is not numeric
                Integer out = Integer.parseInt(data);
                data = MACHINE_PREFIX + data;
            } else if (str.contains("machine_id")) {
                // The +11 skips "machine_id" and one separator character, so "machine_id=7?a=1"
                // yields "7" and then "mach_7".
                data = str.substring(str.indexOf("machine_id") + 11);
                data = checkLastSymbols(data);
                Integer out = Integer.parseInt(data);
                data = MACHINE_PREFIX + data;
            } else if (str.contains("open-door")) {
                // Door and store ids are not checked for being numeric, unlike machine and item
                // ids.
                data = str.substring(str.indexOf("open-door") + 10);
                data = checkLastSymbols(data);
                data = DOOR_PREFIX + data;
            } else if (str.contains("open_door")) {
                data = str.substring(str.indexOf("open_door=") + 10);
                data = checkLastSymbols(data);
                data = DOOR_PREFIX + data;
            } else if (str.contains("store=")) {
                data = str.substring(str.indexOf("store=") + 6);
                data = checkLastSymbols(data);
                data = STORE_PREFIX + data;
            } else {
                // Only a string that parses whole as a long is accepted; for example "12345"
                // becomes "item_12345".
                Long out = Long.parseLong(str);
                data = ITEM_PREFIX + str;
            }
        } catch (Exception e) {
            // Reached on a non-numeric id, on a null input, or when a marker ends the string so
            // the substring start is out of range.
            data = null;
        }

        return data;
    }

    /**
     * Cuts at the first "/" and then at the first "?", so "5?a=b/c" becomes "5?a=b" and then "5".
     */
    private static String checkLastSymbols(String str) {
        if (str.contains("/"))
            str = str.substring(0, str.indexOf("/"));

        if (str.contains("?"))
            str = str.substring(0, str.indexOf("?"));

        return str;
    }

    /**
     * Returns "" instead of null when there is no user or no stored card number, so callers can
     * show the result directly.
     */
    public static String getUserCard(User user) {
        if (user == null) return "";
        if (user.getCardPan() == null) return "";
        if (user.getCardPan().length() < 1) return "";

        return user.getCardPan();
    }

}

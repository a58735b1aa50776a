package ru.pelrera.refresh.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the server's ISO-8601 dates and formats dates for the history and notification lists.
 */
public class TimeUtil {

    /**
     * Accepts "yyyy-MM-dd'T'HH:mm:ss" with an optional fraction and zone; null when unreadable.
     */
    public static Date parseDate(String value) {
        if (value == null) return null;
        String plain = value.replaceAll("\\.\\d+", "");
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(plain);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    public static String getHistoryTime(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(date);
    }

    public static String getHistoryTime(long millis) {
        return getHistoryTime(new Date(millis));
    }

    public static String getShortHistoryTime(long millis) {
        return new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}

package ru.pelrera.refresh.utils;

/**
 * Strips the separators that the card fields show from the number and the expiry.
 */
public class CardDataTextWatcher {

    public static String getRawCardNumber(String number) {
        return number.replaceAll("\\D", "");
    }

    /**
     * "MM/YY" becomes "MMYY".
     */
    public static String getRawCardExpired(String expired) {
        return expired.replaceAll("\\D", "");
    }
}

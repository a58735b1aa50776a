package ru.pelrera.refresh.utils;

import android.util.Patterns;

/**
 * Text checks and labels for the profile and payment screens.
 */
public class TextUtil {

    /**
     * The card as the payment field shows it: its last four digits.
     */
    public static String getCardTitle(String pan) {
        if (pan == null || pan.length() < 4) return "Карта";
        return "Карта •••• " + pan.substring(pan.length() - 4);
    }

    public static boolean isEmailAddressValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

/*
 * Maps a card number to a brand drawable. It strips the non-digits, then tests the prefixes in
 * order: 4, then 2200–2204, then 51–55 or 2221–2720. Anything else gets the generic card.
 */
package ru.pelrera.refresh.utils;

import ru.pelrera.refresh.R;

/**
 * Picks the card brand mark by the card number's leading digits.
 */
public class ImageUtil {

    public static int detectPaymentSystem(String pan) {
        if (pan == null || pan.isEmpty()) return R.drawable.ic_card;
        String digits = pan.replaceAll("\\D", "");
        if (digits.startsWith("4")) return R.drawable.ic_visa;
        // For example, "2201 0000" becomes "22010000" and gives ic_mir, while "2221…" falls
        // through to the Mastercard pattern.
        if (digits.matches("^(220[0-4]).*")) return R.drawable.ic_mir;
        if (digits.matches("^(5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720).*")) return R.drawable.ic_mastercard;
        return R.drawable.ic_card;
    }
}

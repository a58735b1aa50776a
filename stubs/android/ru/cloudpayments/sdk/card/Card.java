/*
 * Stand-in for the CloudPayments SDK's ru.cloudpayments.sdk.card.Card (not served by the Maven
 * registry): the card number check and the card cryptogram, called from Java through the Kotlin
 * style Card.Companion.
 *
 * Cryptogram format (read by the replacement backend in stubs/backend): the standard Base64
 * (RFC 4648 alphabet with '=' padding, no line breaks) of the UTF-8 text
 * "<cardNumber>|<expDate>|<cvv>|<publicId>", where cardNumber is the digits only (12 to 19, Luhn
 * valid), expDate is "MMYY" (4 digits, month 01 to 12), cvv is the digits as entered, and publicId
 * is the merchant public id the app passes. Example: number 4242424242424242, expiry 12/27, CVV
 * 123, public id "pk" give Base64("4242424242424242|1227|123|pk"). It is an encoding, not
 * encryption: the replacement backend decodes it and splits on '|' into exactly 4 fields.
 */
package ru.cloudpayments.sdk.card;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class Card {

    public static final Companion Companion = new Companion();

    private Card() {
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * True for 12 to 19 digits (nothing else) that pass the Luhn check.
         */
        public boolean isValidNumber(String number) {
            if (number == null || !number.matches("\\d{12,19}")) return false;
            int sum = 0;
            for (int i = 0; i < number.length(); i++) {
                int digit = number.charAt(number.length() - 1 - i) - '0';
                // Every second digit from the right is doubled; 2-digit results lose 9.
                if (i % 2 == 1) {
                    digit *= 2;
                    if (digit > 9) digit -= 9;
                }
                sum += digit;
            }
            return sum % 10 == 0;
        }

        /**
         * The cryptogram of the card, in the format described at the top of this file.
         *
         * @throws IllegalArgumentException when the number is not valid or expDate is not MMYY
         */
        public String cardCryptogram(String cardNumber, String expDate, String cvv, String publicId) {
            if (!isValidNumber(cardNumber)) {
                throw new IllegalArgumentException("Card number is not valid");
            }
            if (expDate == null || !expDate.matches("(0[1-9]|1[0-2])\\d\\d")) {
                throw new IllegalArgumentException("Expiry date is not MMYY");
            }
            String plain = cardNumber + "|" + expDate + "|" + cvv + "|" + publicId;
            return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
    }
}

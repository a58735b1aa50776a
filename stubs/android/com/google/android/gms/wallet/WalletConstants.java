// Stand-in for Google Pay's com.google.android.gms.wallet.WalletConstants (play-services-wallet,
// not served by the Maven registry): the constants the app's Google Pay requests use.
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int ENVIRONMENT_PRODUCTION = 1;

    public static final int CARD_NETWORK_MASTERCARD = 4;
    public static final int CARD_NETWORK_VISA = 5;

    public static final int TOTAL_PRICE_STATUS_FINAL = 3;

    public static final int PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY = 1;

    public static final int BILLING_ADDRESS_FORMAT_FULL = 1;

    private WalletConstants() {
    }
}

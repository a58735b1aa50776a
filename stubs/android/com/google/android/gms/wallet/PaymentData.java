// Stand-in for Google Pay's com.google.android.gms.wallet.PaymentData (play-services-wallet, not
// served by the Maven registry). The stand-in PaymentsClient never produces one, so here it only
// carries a token through a result intent.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {

    private static final String EXTRA_TOKEN = "com.google.android.gms.wallet.PaymentData.token";

    private final PaymentMethodToken paymentMethodToken;

    private PaymentData(String token) {
        paymentMethodToken = new PaymentMethodToken(token);
    }

    /**
     * The payment data a payment sheet put into its result intent, or null when there is none.
     */
    public static PaymentData getFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_TOKEN)) return null;
        return new PaymentData(data.getStringExtra(EXTRA_TOKEN));
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    void putInto(Intent data) {
        data.putExtra(EXTRA_TOKEN, paymentMethodToken.getToken());
    }
}

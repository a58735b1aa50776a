// Stand-in for Google Pay's com.google.android.gms.wallet.PaymentMethodToken (play-services-wallet,
// not served by the Maven registry): the gateway token of a Google Pay payment.
package com.google.android.gms.wallet;

public final class PaymentMethodToken {

    private final String token;

    PaymentMethodToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

// Stand-in for Google Pay's com.google.android.gms.wallet.IsReadyToPayRequest (play-services-wallet,
// not served by the Maven registry): the legacy builder the app calls.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the builder's settings in fields that have no getters, unlike Google Pay's class, which
 * exposes them.
 */
public final class IsReadyToPayRequest {

    private final List<Integer> allowedPaymentMethods = new ArrayList<>();
    private boolean existingPaymentMethodRequired;

    private IsReadyToPayRequest() {
    }

    public static Builder newBuilder() {
        return new IsReadyToPayRequest().new Builder();
    }

    public final class Builder {

        public Builder addAllowedPaymentMethods(List<Integer> methods) {
            allowedPaymentMethods.addAll(methods);
            return this;
        }

        public Builder setExistingPaymentMethodRequired(boolean required) {
            existingPaymentMethodRequired = required;
            return this;
        }

        public IsReadyToPayRequest build() {
            return IsReadyToPayRequest.this;
        }
    }
}

// Stand-in for Google Pay's com.google.android.gms.wallet.PaymentDataRequest (play-services-wallet,
// not served by the Maven registry): the legacy builder the app fills in for the payment sheet.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores each builder setting on the one request that build() returns but offers no getters to
 * read them back, unlike Google Pay's class, whose getters such as getTransactionInfo() return
 * what was set.
 */
public final class PaymentDataRequest {

    private boolean phoneNumberRequired;
    private boolean emailRequired;
    private boolean shippingAddressRequired;
    private TransactionInfo transactionInfo;
    private final List<Integer> allowedPaymentMethods = new ArrayList<>();
    private CardRequirements cardRequirements;
    private PaymentMethodTokenizationParameters tokenizationParameters;
    private boolean uiRequired;

    private PaymentDataRequest() {
    }

    public static Builder newBuilder() {
        return new PaymentDataRequest().new Builder();
    }

    public final class Builder {

        public Builder setPhoneNumberRequired(boolean required) {
            phoneNumberRequired = required;
            return this;
        }

        public Builder setEmailRequired(boolean required) {
            emailRequired = required;
            return this;
        }

        public Builder setShippingAddressRequired(boolean required) {
            shippingAddressRequired = required;
            return this;
        }

        public Builder setTransactionInfo(TransactionInfo info) {
            transactionInfo = info;
            return this;
        }

        public Builder addAllowedPaymentMethods(List<Integer> methods) {
            allowedPaymentMethods.addAll(methods);
            return this;
        }

        public Builder setCardRequirements(CardRequirements requirements) {
            cardRequirements = requirements;
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters params) {
            tokenizationParameters = params;
            return this;
        }

        public Builder setUiRequired(boolean required) {
            uiRequired = required;
            return this;
        }

        public PaymentDataRequest build() {
            return PaymentDataRequest.this;
        }
    }
}

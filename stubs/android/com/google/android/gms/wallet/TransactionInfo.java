// Stand-in for Google Pay's com.google.android.gms.wallet.TransactionInfo (play-services-wallet, not
// served by the Maven registry): the amount of a payment request.
package com.google.android.gms.wallet;

public final class TransactionInfo {

    private int totalPriceStatus;
    private String totalPrice;
    private String currencyCode;

    private TransactionInfo() {
    }

    public static Builder newBuilder() {
        return new TransactionInfo().new Builder();
    }

    public final class Builder {

        public Builder setTotalPriceStatus(int status) {
            totalPriceStatus = status;
            return this;
        }

        public Builder setTotalPrice(String price) {
            totalPrice = price;
            return this;
        }

        public Builder setCurrencyCode(String code) {
            currencyCode = code;
            return this;
        }

        public TransactionInfo build() {
            return TransactionInfo.this;
        }
    }
}

// Stand-in for Google Pay's com.google.android.gms.wallet.Wallet (play-services-wallet, not served
// by the Maven registry). The client it hands out never reports Google Pay as ready and never pays.
package com.google.android.gms.wallet;

import android.content.Context;

public final class Wallet {

    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Context context, WalletOptions options) {
        return new PaymentsClient();
    }

    /**
     * Environment (test or production) and sheet theme of a payments client.
     */
    public static final class WalletOptions {

        private int environment;
        private int theme;

        private WalletOptions() {
        }

        public static final class Builder {

            private final WalletOptions options = new WalletOptions();

            public Builder setEnvironment(int environment) {
                options.environment = environment;
                return this;
            }

            public Builder setTheme(int theme) {
                options.theme = theme;
                return this;
            }

            public WalletOptions build() {
                return options;
            }
        }
    }
}

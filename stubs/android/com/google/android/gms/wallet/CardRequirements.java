// Stand-in for Google Pay's com.google.android.gms.wallet.CardRequirements (play-services-wallet,
// not served by the Maven registry): the legacy card constraints of a payment request.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Values the builder sets are stored but never read: this stub has no getters, unlike the library
 * class.
 */
public final class CardRequirements {

    private final List<Integer> allowedCardNetworks = new ArrayList<>();
    private boolean allowPrepaidCards;
    private boolean billingAddressRequired;
    private int billingAddressFormat;

    private CardRequirements() {
    }

    public static Builder newBuilder() {
        return new CardRequirements().new Builder();
    }

    public final class Builder {

        public Builder addAllowedCardNetworks(List<Integer> networks) {
            allowedCardNetworks.addAll(networks);
            return this;
        }

        public Builder setAllowPrepaidCards(boolean allow) {
            allowPrepaidCards = allow;
            return this;
        }

        public Builder setBillingAddressRequired(boolean required) {
            billingAddressRequired = required;
            return this;
        }

        public Builder setBillingAddressFormat(int format) {
            billingAddressFormat = format;
            return this;
        }

        public CardRequirements build() {
            return CardRequirements.this;
        }
    }
}

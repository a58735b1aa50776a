/*
 * Builds Google Pay objects through the Play services Wallet API: a production PaymentsClient, an
 * asynchronous readiness check, and PaymentDataRequest objects for a given amount. Every request
 * tokenizes through the cloudpayments gateway and shares the static network and method lists. The
 * amount-only paths use RUB, while the two-argument UPSU overload accepts another currency code.
 */
package ru.pelrera.refresh.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.util.ArrayList;
import java.util.List;

public class GooglePayUtils {

    /**
     * Shared static lists given to every builder: the networks go into the card requirements, and
     * the methods go into both the readiness check and the payment requests.
     */
    private static List<Integer> SUPPORTED_NETWORKS = new ArrayList<Integer>() {{
        add(1000);
        add(WalletConstants.CARD_NETWORK_MASTERCARD);
        add(WalletConstants.CARD_NETWORK_VISA);
    }};

    private static List<Integer> SUPPORTED_METHODS = new ArrayList<Integer>() {{
        add(2);
    }};

    public interface IsGooglePayAllowed {
        void isAllowed(boolean state);
    }

    /**
     * Always uses the production environment; the client is bound to the context that is passed
     * in.
     */
    public static PaymentsClient createGoogleApiClientForPay( Context context ) {
        return Wallet.getPaymentsClient(
                context,
                new Wallet.WalletOptions.Builder()
                        .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                        .setTheme(1)
                        .build());
    }

    /**
     * Asynchronous: the callback runs later from the task's completion listener, not from inside
     * this call.
     */
    public static void checkIsReadyGooglePay( PaymentsClient paymentsClient, IsGooglePayAllowed callback ) {

        IsReadyToPayRequest.Builder request = IsReadyToPayRequest.newBuilder();
        request.addAllowedPaymentMethods(SUPPORTED_METHODS);
        // Requiring an existing payment method means a device that supports Google Pay but holds
        // no usable card reports false.
        request.setExistingPaymentMethodRequired(true);

        Task<Boolean> task = paymentsClient.isReadyToPay(request.build());

        task.addOnCompleteListener((new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                try {
                    // getResult rethrows the failed task's ApiException, which is turned into
                    // false for the callback.
                    boolean allow = task.getResult(ApiException.class);
                    callback.isAllowed(allow);
                } catch (ApiException e) {
                    callback.isAllowed(false);
                }
            }
        }));

    }

    /**
     * The amount string is used unchanged as the total price, for example "150.00", marked final
     * and in RUB.
     */
    public static PaymentDataRequest createPaymentDataRequest( String amount ) {

        TransactionInfo transaction = createTransaction( amount );

        return generatePaymentRequest( transaction );

    }

    public static PaymentDataRequest createPaymentDataRequestUPSU( String amount ) {

        TransactionInfo transaction = createTransaction( amount );

        return generatePaymentRequestUPSU( transaction );

    }

    /**
     * A null currencyNum falls back to the RUB transaction, so
     * createPaymentDataRequestUPSU("99.90", null) matches the one-argument overload.
     */
    public static PaymentDataRequest createPaymentDataRequestUPSU( String amount, String currencyNum ) {

        if( currencyNum == null )
            return generatePaymentRequestUPSU(createTransaction(amount));
        else
            return generatePaymentRequestUPSU(createTransaction(amount, currencyNum));

    }

    /**
     * currencyNum is set as the currency code exactly as the caller gives it.
     */
    private static TransactionInfo createTransaction( String amount, String currencyNum ) {
        return TransactionInfo.newBuilder()
                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL )
                .setTotalPrice( amount )
                .setCurrencyCode( currencyNum )
                .build();
    }

    private static TransactionInfo createTransaction( String amount ) {
        return TransactionInfo.newBuilder()
                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL )
                .setTotalPrice(amount)
                .setCurrencyCode("RUB")
                .build();
    }

    private static PaymentDataRequest generatePaymentRequest( TransactionInfo transaction ) {

        // Gateway tokenization: the payment token is produced for the gateway named here, and
        // gatewayMerchantId identifies the account at that gateway.
        PaymentMethodTokenizationParameters params = PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType( WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY )
                .addParameter( "gateway", "cloudpayments" )
                .addParameter( "gatewayMerchantId", "YOUR_CLOUDPAYMENTS_PUBLIC_ID" )
                .build();

        // No phone number, email, shipping address or billing address is required, and prepaid
        // cards are allowed; setUiRequired(true) makes the Google Pay sheet appear to the user.
        return PaymentDataRequest.newBuilder()
                .setPhoneNumberRequired( false )
                .setEmailRequired( false )
                .setShippingAddressRequired(false)
                .setTransactionInfo(transaction)
                .addAllowedPaymentMethods( SUPPORTED_METHODS )
                .setCardRequirements(
                        CardRequirements.newBuilder()
                                .addAllowedCardNetworks(SUPPORTED_NETWORKS)
                                .setAllowPrepaidCards(true)
                                .setBillingAddressRequired(false)
                                .setBillingAddressFormat( WalletConstants.BILLING_ADDRESS_FORMAT_FULL )
                                .build() )
                .setPaymentMethodTokenizationParameters( params )
                .setUiRequired( true )
                .build();

    }

    /**
     * Builds a request identical, field for field, to generatePaymentRequest; a change to one does
     * not affect the other.
     */
    private static PaymentDataRequest generatePaymentRequestUPSU( TransactionInfo transaction ) {

        PaymentMethodTokenizationParameters params = PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType( WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY )
                .addParameter( "gateway", "cloudpayments" )
                .addParameter( "gatewayMerchantId", "YOUR_CLOUDPAYMENTS_PUBLIC_ID" )
                .build();

        return PaymentDataRequest.newBuilder()
                .setPhoneNumberRequired( false )
                .setEmailRequired( false )
                .setShippingAddressRequired(false)
                .setTransactionInfo(transaction)
                .addAllowedPaymentMethods( SUPPORTED_METHODS )
                .setCardRequirements(
                        CardRequirements.newBuilder()
                                .addAllowedCardNetworks(SUPPORTED_NETWORKS)
                                .setAllowPrepaidCards(true)
                                .setBillingAddressRequired(false)
                                .setBillingAddressFormat( WalletConstants.BILLING_ADDRESS_FORMAT_FULL )
                                .build() )
                .setPaymentMethodTokenizationParameters( params )
                .setUiRequired( true )
                .build();

    }

}

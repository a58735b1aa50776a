// Stand-in for Google Pay's com.google.android.gms.wallet.PaymentsClient (play-services-wallet, not
// served by the Maven registry). Google Pay is not available here: the client answers "not ready"
// and a payment sheet it is asked for is cancelled, so nothing is ever paid through it.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

    PaymentsClient() {
    }

    /**
     * Completes successfully with false: no payment method is ready to pay.
     */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(false);
    }

    /**
     * Completes as cancelled, as when the user closes the sheet: no PaymentData is produced.
     */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return Tasks.forCanceled();
    }
}

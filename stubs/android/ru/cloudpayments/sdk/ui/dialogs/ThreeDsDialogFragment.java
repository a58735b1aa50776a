// Stand-in for the CloudPayments SDK's ru.cloudpayments.sdk.ui.dialogs.ThreeDsDialogFragment (not
// served by the Maven registry). The app shows 3-D Secure in its own ThreeDSDialog and uses only
// this listener interface from the SDK.
package ru.cloudpayments.sdk.ui.dialogs;

public final class ThreeDsDialogFragment {

    private ThreeDsDialogFragment() {
    }

    /**
     * Told how the bank's 3-D Secure page ended.
     */
    public interface ThreeDSDialogListener {

        void onAuthorizationCompleted(String md, String paRes);

        void onAuthorizationFailed(String html);
    }
}

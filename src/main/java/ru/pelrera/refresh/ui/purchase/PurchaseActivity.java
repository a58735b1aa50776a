/*
 * A container activity for one purchase screen. It puts a Purchase fragment, built from the "id"
 * intent extra, under the tag "MACHINE", and sends the Google Pay activity result back to that
 * fragment. It implements MainView, but most of those methods do nothing. onBack finishes the
 * activity and getDoorFragment returns null.
 */
package ru.pelrera.refresh.ui.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.wallet.PaymentData;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.ui.main.MainView;
import ru.pelrera.refresh.ui.purchase.purchase.Purchase;

public class PurchaseActivity extends BaseActivity implements MainView {
    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contaner);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag "MACHINE" is how getMachineFragment finds this fragment again later.
        transaction.replace(R.id.container, Purchase.getInstance(getIntent().getStringExtra("id")), "MACHINE");
        // This runs on every onCreate, including recreation, so any restored fragment is replaced
        // by a new one. Committing with state loss allowed avoids an exception if state was
        // already saved.
        transaction.commitAllowingStateLoss();
    }

    public Fragment getMachineFragment() {
        return getSupportFragmentManager().findFragmentByTag("MACHINE");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // result of the Google Pay payment data request
        if (requestCode == 281) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The Google Pay token string from the returned PaymentData is passed to the
                    // fragment. This assumes the fragment under "MACHINE" is a Purchase.
                    PaymentData paymentData = PaymentData.getFromIntent(data);
                    String tokenGP = paymentData.getPaymentMethodToken().getToken();
                    ((Purchase) getMachineFragment()).payAccepted(tokenGP);
                    break;
                // A cancelled sheet tells the fragment nothing.
                case Activity.RESULT_CANCELED:
                    break;
                // Any other result code, such as an error result, is reported as a null token.
                default:
                    ((Purchase) getMachineFragment()).payAccepted(null);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public FragmentManager getManager() {
        return getSupportFragmentManager();
    }

    /**
     * This and the following empty MainView methods make such calls from fragments do nothing in
     * this activity.
     */
    @Override
    public void changeFragment(BaseFragment baseFragment, String TAG) {

    }

    @Override
    public void changeFragment(BaseFragment baseFragment, String TAG, int tabInd) {

    }

    @Override
    public void addFragment(BaseFragment baseFragment, String TAG) {

    }

    @Override
    public void tryUpdateQrCart() {

    }

    @Override
    public void updatePurchase(String id) {

    }

    @Override
    public void openDoor(String id) {

    }

    @Override
    public void saveStore(String id) {

    }

    @Override
    public void showError(int res) {

    }

    @Override
    public void addItemToCart(String code) {

    }

    @Override
    public void hideSearch() {

    }

    @Override
    public void showSearch() {

    }

    @Override
    public void hideBackButton() {

    }

    @Override
    public void showBackButton() {

    }

    @Override
    public void openQrScreen() {

    }

    @Override
    public void showNotificationCount(int count) {

    }

    @Override
    public void showBasketPrice(String price) {

    }

    /**
     * For callers of MainView.onBack, such as a close button, this ends the whole activity.
     */
    @Override
    public void onBack() {
        finish();
    }

    @Override
    public Fragment getDoorFragment() {
        return null;
    }

    /**
     * Wrapping the base context lets ViewPump intercept view inflation in this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

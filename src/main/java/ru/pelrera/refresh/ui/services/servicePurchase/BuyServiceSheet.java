/*
 * Shows a bottom sheet that summarizes a purchase: the item name, the price and the chosen payment
 * method, with buttons to pay, to change the method or to close. getInstance packs the values into
 * the argument bundle, and onCreateView binds the views before init reads the values back. Clicks
 * are forwarded to a PaymentListener that the caller sets with setPayListener. After pay is
 * pressed the sheet swaps its main group for a status group, and the caller then updates it
 * through setStatus or returns it to the main view with cancelPayment.
 */
package ru.pelrera.refresh.ui.services.servicePurchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Locale;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.utils.ImageUtil;

public class BuyServiceSheet extends BottomSheetDialogFragment {

    /**
     * The bundle keys written here must match the keys read in init. pCard is used only when
     * paymentMetod is 2, and pBalance only when it is neither 1 nor 2.
     */
    static public BuyServiceSheet getInstance(String name, String price, int paymentMetod, String pCard, String pBalance) {
        BuyServiceSheet buyServiceSheet = new BuyServiceSheet();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("price", price);
        bundle.putInt("pay", paymentMetod);
        bundle.putString("card", pCard);
        bundle.putString("balance", pBalance);
        buyServiceSheet.setArguments(bundle);
        return buyServiceSheet;
    }

    @BindView(R.id.name) TextView name;
    @BindView(R.id.price) TextView price;
    @BindView(R.id.payLogo) ImageView payLogo;
    @BindView(R.id.payTitle) TextView payTitle;
    @BindView(R.id.status) TextView status;
    @BindView(R.id.group3) Group mainGroup;
    @BindView(R.id.group2) Group statusGroup;

    private PaymentListener paymentListener;

    /**
     * Payment method code read from the arguments in init and passed back unchanged to both
     * listener callbacks.
     */
    private int currentMethod;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_buy_service_info, container, false);
        // Binding must happen before init, because init writes to the bound views.
        ButterKnife.bind(this, view);
        Bundle param = getArguments();
        init(param);
        return view;
    }

    public void setPayListener(PaymentListener listener) {
        this.paymentListener = listener;
    }

    private void init(Bundle bundle) {
        name.setText(bundle.getString("name"));
        // Appends the ruble sign to the price string as given, so a price of "150" is shown as
        // "150₽".
        price.setText(String.format(Locale.getDefault(),"%s\u20BD", bundle.getString("price")));
        currentMethod = bundle.getInt("pay");
        // 1 - Google Pay, 2 - card, otherwise balance
        if(currentMethod == 1) {
            payLogo.setImageResource(R.drawable.ic_google_pay_mark);
            payTitle.setText("Google Pay");
        } else if(currentMethod == 2) {
            String card = bundle.getString("card");
            payTitle.setText(card);
            // For a card, ImageUtil.detectPaymentSystem picks the logo from the same card string
            // that is shown as the title.
            payLogo.setImageResource(ImageUtil.detectPaymentSystem(card));
        } else {
            payLogo.setImageResource(R.drawable.ic_wallet);
            payTitle.setText(String.format(Locale.getDefault(), getString(R.string.balanceMask), bundle.getString("balance")));
        }
    }

    public void setStatus(String statusTxt) {
        status.setText(statusTxt);
    }

    /**
     * Undoes what initPay did: the status is hidden, the main group is shown again and the status
     * text is cleared, so the user can retry.
     */
    public void cancelPayment() {
        statusGroup.setVisibility(View.GONE);
        mainGroup.setVisibility(View.VISIBLE);
        status.setText("");
    }

    /**
     * A tap on the logo, the title or the surrounding layout asks the listener to change the
     * method. With no listener set, the tap does nothing.
     */
    @OnClick({R.id.payLogo, R.id.payTitle, R.id.payLayout})
    void changePaymentMethod() {
        if(paymentListener!=null)
            paymentListener.changePaymentMethod(currentMethod);
    }

    @OnClick(R.id.pay)
    void initPay() {
        // With no listener the pay button does nothing, and the sheet stays in its main state.
        if(paymentListener!=null) {
            mainGroup.setVisibility(View.GONE);
            status.setText("Оплата, пожалуйста ожидайте!");
            statusGroup.setVisibility(View.VISIBLE);
            paymentListener.pay(currentMethod);
        }
    }

    /**
     * Dismisses the sheet directly; PaymentListener.close is not called here.
     */
    @OnClick(R.id.close)
    void close(){
        dismiss();
    }

}

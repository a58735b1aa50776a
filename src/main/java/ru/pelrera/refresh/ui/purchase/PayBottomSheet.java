/*
 * A bottom sheet where the user picks how to pay: Google Pay, a saved card, balance or a new card.
 * The caller's flags decide which rows are shown. The current choice is kept as an int code in
 * paymentMethod: 1 Google Pay, 2 card, 3 new card, 4 balance, 0 none. Each row's click handler
 * clears all check marks, marks its own row and sets the code. Pressing pay sends the code to the
 * PaymentMethod listener as one callback and closes the sheet. The first choice comes from a saved
 * preference, or else from the first allowed row.
 */
package ru.pelrera.refresh.ui.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Locale;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.utils.ImageUtil;
import ru.pelrera.refresh.utils.SPrefUtil;

public class PayBottomSheet extends BottomSheetDialogFragment {

    @BindView(R.id.checkPay)
    ImageView checkPay;
    @BindView(R.id.checkBalance)
    ImageView checkBalance;
    @BindView(R.id.checkCard)
    ImageView checkCard;
    @BindView(R.id.checkNewCard)
    ImageView checkNewCard;
    @BindView(R.id.googlePay)
    LinearLayout googlePay;
    @BindView(R.id.panCard)
    LinearLayout panCard;
    @BindView(R.id.balance)
    LinearLayout balance;
    @BindView(R.id.panCardImg)
    ImageView panCardImg;
    @BindView(R.id.panCardTxt)
    TextView panCardTxt;
    @BindView(R.id.balanceName)
    TextView balanceName;
    @BindView(R.id.anotherCard)
    LinearLayout anotherCard;
    @BindView(R.id.noPaymentMethods)
    TextView noPaymentMethods;
    @BindView(R.id.pay)
    Button pay;

    /**
     * Must be set through setIPaymentMethod before pay is pressed. While it is null, pay clicks
     * are ignored and the sheet stays open.
     */
    private PaymentMethod iPaymentMethod;
    /**
     * 0 means nothing is chosen yet. The field lives on the instance, so a choice made here
     * survives the view being rebuilt.
     */
    private int paymentMethod;

    public static PayBottomSheet getInstance(
            boolean isGooglePayAllowed,
            boolean isPanCardAllowed,
            String panCardTxt,
            String balanceTxt
    ) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("isGooglePayAllowed", isGooglePayAllowed);
        bundle.putBoolean("isPanCardAllowed", isPanCardAllowed);
        bundle.putString("panCardTxt", panCardTxt);
        bundle.putString("balanceTxt", balanceTxt);

        PayBottomSheet frag = new PayBottomSheet();
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * No "balanceTxt" key is stored, so onCreateView falls back to "" and the balance row is
     * hidden.
     */
    public static PayBottomSheet getInstanceWithoutBalance(
            boolean isGooglePayAllowed,
            boolean isPanCardAllowed,
            String panCardTxt
    ) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("isGooglePayAllowed", isGooglePayAllowed);
        bundle.putBoolean("isPanCardAllowed", isPanCardAllowed);
        bundle.putString("panCardTxt", panCardTxt);

        PayBottomSheet frag = new PayBottomSheet();
        frag.setArguments(bundle);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_choser_bottom_sheet, container, false);
        ButterKnife.bind(this, view);

        Bundle param = getArguments();

        // The saved preference is loaded only while nothing is chosen, so rebuilding the view does
        // not overwrite the user's pick.
        if (paymentMethod == 0) paymentMethod = SPrefUtil.getPaymentParam(getContext());

        // Missing keys, or strings stored as null, fall back to false or "", so an absent flag
        // hides its row.
        initPaymentMethods(
                param.getBoolean("isGooglePayAllowed", false),
                param.getBoolean("isPanCardAllowed", false),
                param.getString("panCardTxt", ""),
                param.getString("balanceTxt", "")
        );

        return view;
    }

    /**
     * Needs the views already bound, as in onCreateView. The new-card row is never hidden here,
     * and the no-methods label is always hidden.
     */
    public void initPaymentMethods(boolean isGooglePayAllowed, boolean isPanCardAllowed, String panCardTxt, String balanceTxt) {

        if (isGooglePayAllowed) {
            googlePay.setVisibility(View.VISIBLE);
        } else {
            googlePay.setVisibility(View.GONE);
        }

        if (isPanCardAllowed) {
            this.panCardTxt.setText(panCardTxt);
            // The card's logo comes from ImageUtil.detectPaymentSystem, applied to the same text
            // that is shown.
            panCardImg.setImageResource(ImageUtil.detectPaymentSystem(panCardTxt));
            panCard.setVisibility(View.VISIBLE);
        } else {
            panCard.setVisibility(View.GONE);
        }

        // The balance row appears only for non-empty text, formatted through R.string.balanceMask
        // in the default locale.
        if (balanceTxt.length()>0){
            balanceName.setText(String.format(Locale.getDefault(), getString(R.string.balanceMask), balanceTxt));
            balance.setVisibility(View.VISIBLE);
        }else {
            balance.setVisibility(View.GONE);
        }

        noPaymentMethods.setVisibility(View.GONE);
        pay.setText("Выбрать");

        // A saved code goes through checkItem. If nothing is saved and neither Google Pay nor the
        // card is allowed, nothing is checked and the code stays 0.
        if (paymentMethod != 0) {
            checkItem(paymentMethod);
        }else {
            if (isGooglePayAllowed) {
                paymentGoogle();
            } else if (isPanCardAllowed) {
                paymentCard();
            }
        }
    }

    public void setIPaymentMethod(PaymentMethod iPaymentMethod) {
        this.iPaymentMethod = iPaymentMethod;
    }

    @OnClick({R.id.pay})
    void payClick() {
        if (this.iPaymentMethod != null) {
            // Each code calls exactly one callback. Code 0 or an unknown code calls nothing, but
            // the sheet is still dismissed.
            if (paymentMethod == 1) {
                this.iPaymentMethod.payGooglePay();
            } else if (paymentMethod == 2) {
                this.iPaymentMethod.payCard();
            } else if (paymentMethod == 3) {
                this.iPaymentMethod.newCard();
            } else if (paymentMethod == 4) {
                this.iPaymentMethod.balance();
            }
            dismiss();
        }
    }

    /**
     * Codes 1 and 2 are selected without checking whether their row is visible. Code 3 and unknown
     * codes reach default, so no mark is shown while paymentMethod keeps that value.
     */
    public void checkItem(int paymentMethod) {
        switch (paymentMethod) {
            case 1:
                paymentGoogle();
                break;
            case 2:
                paymentCard();
                break;
            case 4:
                // balance is not available: fall back to another visible method
                if (balance.getVisibility() == View.GONE) {
                    // Example: saved 4, balance hidden, Google Pay hidden, card shown gives
                    // paymentCard and code 2. If both are hidden, nothing is marked and the code
                    // stays 4.
                    if (googlePay.getVisibility() == View.VISIBLE) {
                        paymentGoogle();
                    }else if (panCard.getVisibility() == View.VISIBLE) {
                        paymentCard();
                    }
                }else {
                    paymentBalance();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every selection handler calls this first, so at most one check mark is shown at a time.
     */
    public void deselectAllItems() {
        checkPay.setImageDrawable(null);
        checkCard.setImageDrawable(null);
        checkNewCard.setImageDrawable(null);
        checkBalance.setImageDrawable(null);
    }

    @OnClick(R.id.googlePay)
    void paymentGoogle() {
        deselectAllItems();
        checkPay.setImageResource(R.drawable.check);
        paymentMethod = 1;
    }

    @OnClick(R.id.panCard)
    void paymentCard() {
        deselectAllItems();
        checkCard.setImageResource(R.drawable.check);
        paymentMethod = 2;
    }

    @OnClick(R.id.balance)
    void paymentBalance() {
        deselectAllItems();
        checkBalance.setImageResource(R.drawable.check);
        paymentMethod = 4;
    }

    @OnClick(R.id.anotherCard)
    void paymentNewCard() {
        deselectAllItems();
        checkNewCard.setImageResource(R.drawable.check);
        paymentMethod = 3;
    }


    /**
     * One callback for each non-zero code. The sheet only dispatches; the payment itself happens
     * in the implementer.
     */
    public interface PaymentMethod{
        void payGooglePay();
        void payCard();
        void newCard();
        void balance();
    }

}

/*
 * Collects card details in a bottom sheet, checks them and turns them into a cryptogram with the
 * payment SDK's Card class. When a CardAdded listener is set, the click handler passes it the
 * cryptogram and the holder's name. Then it either closes the sheet for a temporary card or starts
 * a chain of two requests that links the card. The network callbacks either hide the progress view
 * and show an error dialog, or reach cardLinked, which notifies UpdateCardInfo and dismisses the
 * sheet.
 */
package ru.pelrera.refresh.ui.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.cloudpayments.sdk.card.Card;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.model.RedPayload;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.network.PanCardResponse;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.ui.web.ThreeDSDialog;
import ru.pelrera.refresh.utils.AlertUtil;
import ru.pelrera.refresh.utils.CardDataTextWatcher;
import ru.pelrera.refresh.utils.KeyUtil;

/**
 * Bottom sheet for entering a card, checked and turned into a cryptogram as in
 * SettingsPayment.checkCard. A temporary card pays once: its cryptogram and holder go to the
 * CardAdded callback. Any other card is linked to the profile, as SettingsPayment links one, and
 * UpdateCardInfo is told when that is done.
 */
public class AddCardBottomSheet extends BottomSheetDialogFragment {

    /**
     * Argument key that marks a one-time card. Only getTmpInstance sets it, so getBoolean returns
     * false for sheets built by getInstance.
     */
    private static final String TMP = "tmp";

    @BindView(R.id.number)
    EditText cardNumber;
    @BindView(R.id.name)
    EditText cardHolderName;
    @BindView(R.id.expired_month)
    EditText expiredMonth;
    @BindView(R.id.expired_year)
    EditText expiredYear;
    @BindView(R.id.cvv)
    EditText cardCvv;
    @BindView(R.id.progress)
    View progress;

    private CardAdded cardAdded;
    private UpdateCardInfo updateCardInfo;

    /**
     * Sets only the TMP flag, so onCreateView finds no field values and the inputs start empty.
     */
    public static AddCardBottomSheet getTmpInstance() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(TMP, true);
        AddCardBottomSheet sheet = new AddCardBottomSheet();
        sheet.setArguments(bundle);
        return sheet;
    }

    /**
     * A card to link, with the fields filled in from the given values.
     */
    public static AddCardBottomSheet getInstance(String number, String holder, String month,
                                                 String year, String cvv) {
        Bundle bundle = new Bundle();
        bundle.putString("number", number);
        bundle.putString("holder", holder);
        bundle.putString("month", month);
        bundle.putString("year", year);
        bundle.putString("cvv", cvv);
        AddCardBottomSheet sheet = new AddCardBottomSheet();
        sheet.setArguments(bundle);
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_add_card, container, false);
        ButterKnife.bind(this, view);
        // Fields are filled in from the arguments. A key that was never put gives null, which
        // setText shows as empty text.
        Bundle args = getArguments();
        cardNumber.setText(args.getString("number"));
        cardHolderName.setText(args.getString("holder"));
        expiredMonth.setText(args.getString("month"));
        expiredYear.setText(args.getString("year"));
        cardCvv.setText(args.getString("cvv"));
        return view;
    }

    public void setCardAdded(CardAdded cardAdded) {
        this.cardAdded = cardAdded;
    }

    public void setUpdateCardInfo(UpdateCardInfo updateCardInfo) {
        this.updateCardInfo = updateCardInfo;
    }

    /**
     * The checks of SettingsPayment.checkCard, in the same order; only the first failure shows.
     */
    @OnClick(R.id.addCard)
    void onAddCardClick() {
        KeyUtil.hideKeyboard(getActivity(), cardNumber);
        // The number and the expiry are normalised by CardDataTextWatcher before any check. Month
        // and year are first joined with a slash.
        String number = CardDataTextWatcher.getRawCardNumber(cardNumber.getText().toString());
        String name = cardHolderName.getText().toString();
        String expire = CardDataTextWatcher.getRawCardExpired(
                expiredMonth.getText().toString() + '/' + expiredYear.getText().toString());
        String cvv = cardCvv.getText().toString();
        if (!Card.Companion.isValidNumber(number)) {
            showError(R.string.cardNumberNotCorrect);
        } else if (name.length() < 1) {
            showError(R.string.cardHolderNotInput);
        } else if (expire.length() < 1) {
            showError(R.string.cardExpiredNotInput);
        } else if (expire.length() < 4) {
            showError(R.string.cardExpiredNotCorrect);
        } else if (cvv.length() != 3) {
            showError(R.string.cardCVVNotCorrect);
        } else {
            String cryptogram;
            // Any exception while building the cryptogram shows cardCryptogramError and returns
            // before any listener is called.
            try {
                cryptogram = Card.Companion.cardCryptogram(number, expire, cvv, "YOUR_CLOUDPAYMENTS_PUBLIC_ID");
            } catch (Exception e) {
                e.printStackTrace();
                showError(R.string.cardCryptogramError);
                return;
            }
            // The listener is told before the sheet closes or linking starts, so it gets the
            // cryptogram even if linking fails later.
            if (cardAdded != null) {
                cardAdded.added(cryptogram, name);
            }
            if (getArguments().getBoolean(TMP)) {
                dismiss();
            } else {
                linkCard(cryptogram, name);
            }
        }
    }

    /**
     * As SettingsPayment: the recurring profile is asked for, then the card is sent; a card that
     * needs 3-D Secure is confirmed on the bank's page first.
     */
    private void linkCard(String cryptogram, String name) {
        // On success the progress view is never hidden, because the sheet is dismissed; only
        // onLinkError hides it.
        progress.setVisibility(View.VISIBLE);
        // Step one of the chain. The returned User is stored with User.updateUserDB before
        // saveCard is called. A reply with no body, whatever its HTTP code, ends with saveError.
        Rest.getInstance().getApi().deletePanCard("", true).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.body() != null) {
                    User.updateUserDB(response.body());
                    saveCard(cryptogram, name);
                } else {
                    onLinkError(R.string.saveError);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                onLinkError(R.string.networkError);
            }
        });
    }

    private void saveCard(String cryptogram, String name) {
        // Step two sends the cryptogram and the holder's name. A non-2xx reply or an empty body
        // shows cardCryptogramError.
        Rest.getInstance().getApi().saveCard(cryptogram, name, true).enqueue(new Callback<PanCardResponse>() {
            @Override
            public void onResponse(Call<PanCardResponse> call, Response<PanCardResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    RedPayload payload = response.body().getRedirectPayload();
                    // Only the status awaits_confirmation together with a payload opens the 3-D
                    // Secure dialog. Any other status goes straight to cardLinked.
                    if ("awaits_confirmation".equals(response.body().getStatus()) && payload != null) {
                        ThreeDSDialog dialog = ThreeDSDialog.newInstance(payload.getUrl(),
                                payload.getData().getMD(),
                                payload.getData().getPaReq(),
                                payload.getData().getTermUrl());
                        // cardLinked runs whenever this dialog is dismissed, whatever happened on
                        // the bank's page.
                        dialog.setOnDismissListener(() -> cardLinked());
                        dialog.show(getParentFragmentManager(), "3DS");
                    } else {
                        cardLinked();
                    }
                } else {
                    onLinkError(R.string.cardCryptogramError);
                }
            }

            @Override
            public void onFailure(Call<PanCardResponse> call, Throwable t) {
                onLinkError(R.string.networkError);
            }
        });
    }

    private void cardLinked() {
        if (updateCardInfo != null) {
            updateCardInfo.update();
        }
        // Allows state loss because this can run from a network callback after the host has saved
        // its state.
        dismissAllowingStateLoss();
    }

    private void onLinkError(int error) {
        progress.setVisibility(View.GONE);
        showError(error);
    }

    private void showError(int error) {
        // The dialog's action does nothing, and the sheet stays open so the user can correct the
        // fields.
        AlertUtil.showOkDialog(getContext(), error, () -> {
        });
    }

    /**
     * Receives the card's cryptogram and the holder's name.
     */
    public interface CardAdded {
        void added(String cryptogram, String holder);
    }

    /**
     * Told once linking ends, after the 3-D Secure dialog if one was shown.
     */
    public interface UpdateCardInfo {
        void update();
    }
}

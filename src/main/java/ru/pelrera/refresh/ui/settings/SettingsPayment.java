/*
 * Lets the user pick a default payment method and link a new bank card. The choice is stored
 * through SPrefUtil as an int (5 for yEat, 2 for the linked card, 0 for none), and the screen is
 * always redrawn from that value plus the user row in the local database. Linking runs as a chain
 * of callbacks. checkCard validates the form and builds a cryptogram, saveReccuringCard deletes
 * the old card, and saveCard creates the new one and stores its id in cardOrderId. updateCard then
 * polls that id, opening a 3DS dialog when asked, and getUser retries until the server shows the
 * card. The fields webOpen, countWaitCard and count carry the state of one linking attempt across
 * these callbacks.
 */
package ru.pelrera.refresh.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.cloudpayments.sdk.card.Card;
import ru.cloudpayments.sdk.ui.dialogs.ThreeDsDialogFragment;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.model.RedPayload;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.network.PanCardResponse;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.ui.card.AddCardBottomSheet;
import ru.pelrera.refresh.ui.main.MainView;
import ru.pelrera.refresh.ui.web.ThreeDSDialog;
import ru.pelrera.refresh.utils.AlertUtil;
import ru.pelrera.refresh.utils.CardDataTextWatcher;
import ru.pelrera.refresh.utils.DataParser;
import ru.pelrera.refresh.utils.ImageUtil;
import ru.pelrera.refresh.utils.KeyUtil;
import ru.pelrera.refresh.utils.SPrefUtil;

/**
 * Doubles as its own refresh listener, so both a swipe and the add-card sheet's callback end in a
 * fresh getUser request.
 */
public class SettingsPayment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shows the already linked card, unlike cardNumber below, which is the input field for a new
     * one.
     */
    @BindView(R.id.cardNumber)
    TextView cardPanNumber;

    @BindView(R.id.yandex_eat_method)
    CheckBox yEat;

    @BindView(R.id.yandex_eat_method_layout)
    View yEatLayout;

    @BindView(R.id.card_method)
    CheckBox cardMethod;

    @BindView(R.id.card_method_layout)
    View cardMethodLayout;

    @BindView(R.id.yandex_eat_method_label)
    TextView yEatLabel;

    @BindView(R.id.card_method_label)
    TextView cardMethodLabel;

    @BindView(R.id.swipe)
    SwipeRefreshLayout swipe;

    @BindView(R.id.paymentSystem)
    ImageView paymentSystem;

    @BindView(R.id.add_card_title)
    TextView addCardTitle;

    @BindView(R.id.progress_bar_layout)
    View progressBarLayout;

    @BindView(R.id.number)
    EditText cardNumber;

    /**
     * Id returned by saveCard and sent with every updateCard poll; it stays null until a saveCard
     * call succeeds.
     */
    private String cardOrderId;

    @BindView(R.id.name)
    EditText cardHolderName;

    @BindView(R.id.expired_month)
    EditText expiredMonth;

    @BindView(R.id.expired_year)
    EditText expiredYear;

    @BindView(R.id.cvv)
    EditText cardCvv;

    @BindView(R.id.my_card_layout)
    View myCardLayout;

    private boolean isPure = false;

    /**
     * Set only when the host implements MainView, so next() does nothing in any other host.
     */
    private MainView mvp;

    /**
     * The "pure" flag set here is copied into isPure by onCreateView.
     */
    public static SettingsPayment getInstancePure() {
        SettingsPayment frag = new SettingsPayment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("pure", true);
        frag.setArguments(bundle);
        return frag;
    }

    public static SettingsPayment getInstance() {
        return new SettingsPayment();
    }

    private DecimalFormat dfL = new DecimalFormat("#.##");

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainView) {
            mvp = (MainView) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_payment, container, false);
        // The bound views are used in the next lines, so binding must come first.
        bindView(view);
        if (getArguments() != null) {
            isPure = getArguments().getBoolean("pure", false);
        }
        // Hides the whole yEat row unless the stored flag is on; the checkbox is still bound and
        // updated by updateCardInfo.
        if (SPrefUtil.getYandexEatEnabled(getContext())) {
            yEatLayout.setVisibility(View.VISIBLE);
        } else {
            yEatLayout.setVisibility(View.GONE);
        }
        swipe.setOnRefreshListener(this);
        // The spinner starts on and is turned off by the updateCardInfo call in onResume.
        swipe.setRefreshing(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the stored user on every resume, so changes made while away show up.
        updateCardInfo();
    }

    @OnClick(R.id.deleteCard)
    void deleteCard() {
        AlertUtil.showCancelDialog(getContext(), "Удалить привязанную карту?", () -> {
            // Passes false here, while saveReccuringCard passes true before linking a new card.
            Rest.getInstance().getApi().deletePanCard("", false).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    // A response without a body changes nothing and shows no alert.
                    if (response.body() != null) {
                        User.updateUserDB(response.body());
                        updateCardInfo();
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    AlertUtil.showOkDialog(getContext(), R.string.networkError, () -> {
                    });
                }
            });
        });
    }

    @OnClick(R.id.yandex_eat_method_layout)
    void onTouchIdClick() {
        // Clicks on the row and on its label are forwarded to the checkbox, so the checked-change
        // handler below runs as if the box were tapped.
        yEat.performClick();
    }

    @OnClick(R.id.yandex_eat_method_label)
    void onTouchIdClick2() {
        yEat.performClick();
    }

    @OnClick(R.id.yandex_eat_link)
    void openYandexLink() {
        Uri webpage = Uri.parse("https://yandex.ru/project/eda/lunchcard");
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    @OnCheckedChanged(R.id.yandex_eat_method)
    void onTouchIdCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            checkDefPaymentSystem(5);
        } else {
            checkDefPaymentSystem(0);
        }
    }

    @OnClick(R.id.card_method_layout)
    void onCardMethodClick() {
        cardMethod.performClick();
    }

    @OnCheckedChanged(R.id.card_method)
    void onCardMethodCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Same radio-like behaviour as yEat. Unchecking while the stored value is 2 gets the box
        // checked again by the redraw.
        if (isChecked) {
            checkDefPaymentSystem(2);
        } else {
            checkDefPaymentSystem(0);
        }
    }

    /**
     * The setChecked calls here can fire the checked-change handlers, which save and call back
     * into this method. The nesting stops once both boxes match the stored value.
     */
    private void updateCardInfo() {
        Log.d("PAYMENT_CHANGE", "Param now: " + SPrefUtil.getPaymentParam(getContext()));
        yEatLayout.setAlpha(1.0f);
        yEatLabel.setEnabled(true);
        yEat.setEnabled(true);
        yEat.setChecked(SPrefUtil.getPaymentParam(getContext()) == 5);
        // Ends the spinner started in onCreateView or by a swipe.
        if (swipe.isRefreshing()) swipe.setRefreshing(false);
        User user = App.getDataBase().userDao().getUser();
        String card = DataParser.getUserCard(user);
        // An empty card string means no linked card. The card option is then dimmed to half
        // opacity and disabled, so it cannot be chosen.
        if (card.length() > 0) {
            cardPanNumber.setText(card);
            paymentSystem.setImageResource(ImageUtil.detectPaymentSystem(card));
            myCardLayout.setVisibility(View.VISIBLE);
            addCardTitle.setText(R.string.payment_replace_card);
            cardMethodLayout.setAlpha(1.0f);
            cardMethodLabel.setEnabled(true);
            cardMethod.setEnabled(true);
            // The card box reflects the stored choice only when a card exists.
            cardMethod.setChecked(SPrefUtil.getPaymentParam(getContext()) == 2);
        } else {
            cardMethodLayout.setAlpha(0.5f);
            cardMethodLabel.setEnabled(false);
            cardMethod.setEnabled(false);
            cardMethod.setChecked(false);
            addCardTitle.setText(R.string.payment_add_new_card);
            myCardLayout.setVisibility(View.GONE);
            // Card payment cannot stay selected without a linked card
            if (SPrefUtil.getPaymentParam(getContext()) == 2) {
                // After the reset to 0, the nested redraw sees 0 and does not enter this branch
                // again.
                SPrefUtil.savePaymentParam(getContext(), 0);
                checkDefPaymentSystem(0);
            }
        }
    }

    // 5 - Yandex Eat, 2 - linked card, anything else is only logged
    private void checkDefPaymentSystem(int selected) {
        if (selected == 5) {
            SPrefUtil.savePaymentParam(getContext(), 5);
        } else if (selected == 2) {
            SPrefUtil.savePaymentParam(getContext(), 2);
        } else
            Log.d("PAYMENT_CHANGE", "Selected: " + selected);
        // Every branch ends in a redraw, so the checkboxes always follow the stored value rather
        // than the tap.
        updateCardInfo();
    }

    private void updateUser() {
        // Refresh path. On success the user is stored and redrawn, which also stops the spinner. A
        // network failure stops the spinner and alerts.
        Rest.getInstance().getApi().getUser().enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    User.updateUserDB(response.body());
                    updateCardInfo();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                swipe.setRefreshing(false);
                AlertUtil.showOkDialog(getContext(), R.string.networkError, () -> {
                });
            }
        });
    }

    void showAddCardDialog() {
        // Spaces from the formatted field are removed, so "4111 1111" is passed on as "41111111".
        String numberValue = cardNumber.getText().toString().replaceAll(" ", "");
        AddCardBottomSheet sheet = AddCardBottomSheet.getInstance(numberValue, cardHolderName.getText().toString(),
                expiredMonth.getText().toString(),
                expiredYear.getText().toString(),
                cardCvv.getText().toString());
        sheet.setCancelable(true);
        // When the sheet reports a change, the same refresh as a swipe runs.
        sheet.setUpdateCardInfo(() -> onRefresh());
        sheet.show(getFragmentManager(), "add_card_bottom");
    }

    @OnClick(R.id.addCardButton)
    void onAddCardClick() {
        // Validates and links the card inline from this screen's own form fields.
        checkCard();
    }

    void next() {
        if (mvp != null) {
            // Does nothing when the host is not a MainView.
            mvp.openQrScreen();
        }
    }

    @Override
    public void onRefresh() {
        // Refetches the user; updateUser() or its failure branch turns the spinner off.
        updateUser();
    }

    void checkCard() {
        KeyUtil.hideKeyboard(getActivity(), cardNumber);
        KeyUtil.hideKeyboard(getActivity(), cardHolderName);
        KeyUtil.hideKeyboard(getActivity(), expiredMonth);
        KeyUtil.hideKeyboard(getActivity(), cardCvv);
        // Checks run in order and only the first failing rule shows its message.
        String number = CardDataTextWatcher.getRawCardNumber(cardNumber.getText().toString());
        String name = cardHolderName.getText().toString();
        // The fields are joined as month/year, so "07" and "25" become "07/25" before being
        // reduced to raw form.
        String cardExpired = expiredMonth.getText().toString() + '/' + expiredYear.getText().toString();
        String expire = CardDataTextWatcher.getRawCardExpired(cardExpired);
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
            // The overlay stays up for the whole attempt. Every failing branch in the chain below
            // calls unlockUI.
            lockUI();
            String cryptogram;
            try {
                // The card data is encrypted by the payment SDK, so only the cryptogram and the
                // holder name are sent to the server.
                cryptogram = Card.Companion.cardCryptogram(number, expire, cvv, "YOUR_CLOUDPAYMENTS_PUBLIC_ID");
            } catch (Exception e) {
                e.printStackTrace();
                showError(R.string.cardCryptogramError);
                unlockUI();
                return;
            }
            // Clearing webOpen lets this attempt open one 3DS dialog; it gets the full wait.
            webOpen = false;
            // Gives the attempt the full 200 polls used by updateCard.
            countWaitCard = 200;
            saveReccuringCard(cryptogram, name);
        }
    }


    private void saveReccuringCard(String cryptogram, String name) {
        // The existing card is deleted with the flag set to true first. saveCard starts only after
        // a response with a body; the param is set to 2 right after that call is queued when no
        // method is chosen, so a yEat choice is kept.
        Rest.getInstance().getApi().deletePanCard("", true).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.body() != null) {
                    // Logs the server message and the returned user's balance.
                    Log.e("saveReccuringCard", "saveReccuringCard: " + response.message() + " " + response.body().getBalance());
                    User.updateUserDB(response.body());
                    updateCardInfo();
                    saveCard(cryptogram, name);
                    if (SPrefUtil.getPaymentParam(getContext()) == 0) SPrefUtil.savePaymentParam(getContext(), 2);
                } else {
                    // A response without a body stops the attempt before saveCard runs.
                    showError(R.string.saveError);
                    unlockUI();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                AlertUtil.showOkDialog(getContext(), R.string.networkError, () -> {
                });
                unlockUI();
            }
        });
    }

    /**
     * Shows the progress overlay that covers the form during a linking attempt.
     */
    public void lockUI() {
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    public void unlockUI() {
        progressBarLayout.setVisibility(View.GONE);
    }

    public void showError(int error) {
        AlertUtil.showOkDialog(getContext(), error, () -> {
        });
    }

    /**
     * Retries left for getUser. It is reset to 5 by each saveCard, which allows at most five extra
     * requests 300 ms apart, about 1.5 s.
     */
    private int count = 5;

    private void saveCard(String cryptogram, String cardHolderName) {
        count = 5;
        Rest.getInstance().getApi().saveCard(cryptogram, cardHolderName, true).enqueue(new Callback<PanCardResponse>() {
            @Override
            public void onResponse(Call<PanCardResponse> call, Response<PanCardResponse> response) {
                if (response.isSuccessful()) {
                    // The three log lines record the redirect payload, the status and the id from
                    // the save response.
                    Log.e("saveReccuringCard", "saveCard: " + response.message() + " " + response.body().getRedirectPayload());
                    Log.e("saveReccuringCard", "saveCard: " + response.message() + " " + response.body().getStatus());
                    Log.e("saveReccuringCard", "saveCard: " + response.message() + " " + response.body().getId());
                    // The id must be stored before the first poll, which is posted 100 ms later on
                    // the main looper.
                    cardOrderId = response.body().getId();
                    new Handler(Looper.getMainLooper()).postDelayed(() -> updateCard(), 100);
                } else {
                    // A rejected save request is reported with the same message as a cryptogram
                    // failure and ends the attempt.
                    showError(R.string.cardCryptogramError);
                    unlockUI();
                }
            }

            @Override
            public void onFailure(Call<PanCardResponse> call, Throwable t) {
                unlockUI();
                showError(R.string.networkError);
            }
        });
    }

    /**
     * Allows one 3DS dialog per attempt. It is set once the dialog is shown and cleared only by
     * checkCard.
     */
    private boolean webOpen = false;

    /**
     * Polls left before updateCard gives up. It is reset to 200 by checkCard, and both the pending
     * and the HTTP-error branches use it up.
     */
    private int countWaitCard = 200;

    public void openWeb(RedPayload payload) {
        if (!webOpen) {
            Log.e("saveReccuringCard", "openWeb: " + payload.getUrl() + " " + payload.getData().getMD() + " " + payload.getData().getPaReq()
                    + " " + payload.getData().getTermUrl());
            // The dialog gets the payload's URL and its MD, PaReq and TermUrl values, the fields a
            // 3-D Secure page posts.
            ThreeDSDialog dialog = ThreeDSDialog.newInstance(payload.getUrl(),
                    payload.getData().getMD(),
                    payload.getData().getPaReq(),
                    payload.getData().getTermUrl());
            dialog.setListener(new ThreeDsDialogFragment.ThreeDSDialogListener() {
                @Override
                public void onAuthorizationCompleted(String md, String paReq) {
                    Log.e("saveReccuringCard", "onAuthorizationCompleted " + md + " " + paReq);
                    // After a successful check, polling resumes to learn whether the card was
                    // accepted.
                    updateCard();
                }

                @Override
                public void onAuthorizationFailed(String html) {
                    Log.e("onAuthorizationFailed", "onAuthorizationFailed " + html);
                    AlertUtil.showOkDialog(getContext(), "Код введен неверно", () -> {
                    });
                    unlockUI();
                }
            });

            dialog.setOnDismissListener(new ThreeDSDialog.OnDismissListener() {
                @Override
                public void dismissed() {
                    // Closing the dialog fetches the user, which ends the attempt with whatever
                    // the server now holds.
                    getUser();
                    unlockUI();
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), "3DS");
            // Because the flag is set here, later "awaits_confirmation" responses do not open a
            // second dialog.
            webOpen = true;
        }
    }


    /**
     * Polls the card status. "awaits_confirmation" with a payload opens 3DS. "accepted" clears the
     * form and fetches the user. "rejected" and an exhausted countWaitCard show an alert.
     * "canceled" fetches the user. Anything else uses up one of the 200 polls, taken 200 ms apart,
     * which is about 40 s plus request time. An unsuccessful HTTP response repolls after 500 ms,
     * using up one of the same polls.
     */
    public void updateCard() {
        Rest.getInstance().getApi().updateCardInfo(cardOrderId).enqueue(new Callback<PanCardResponse>() {
            @Override
            public void onResponse(Call<PanCardResponse> call, Response<PanCardResponse> response) {
                if (response.isSuccessful()) {
                    Log.e("saveReccuringCard", "updateCard: " + response.message() + " " + response.body().getStatus() + " " + response.body().getRedirectPayload());
                    // Once webOpen is set, "awaits_confirmation" falls to the else branch and is
                    // polled like any pending status, so polling goes on while the dialog is
                    // shown.
                    if (response.body().getStatus().equals("awaits_confirmation") && !webOpen) {
                        if (response.body().getRedirectPayload() != null) {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> openWeb(response.body().getRedirectPayload()), 100);
                        }
                    } else {
                        if (response.body().getStatus().equals("accepted")) {
                            Log.e(">>>>card", "accep get use");
                            // A newly accepted card becomes the default only when no method was
                            // chosen, so a yEat choice is kept.
                            if (SPrefUtil.getPaymentParam(getContext()) == 0) {
                                checkDefPaymentSystem(2);
                            }
                            // The form is cleared before the user fetch, which waits until the
                            // server reports the card.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                cardNumber.setText("");
                                cardCvv.setText("");
                                cardHolderName.setText("");
                                expiredYear.setText("");
                                expiredMonth.setText("");
                                getUser();
                            }, 100);
                        } else if (response.body().getStatus().equals("rejected")) {
                            AlertUtil.showOkDialog(getContext(), "Карта не подтверждена, попробуйте еще раз", () -> {
                            });
                            unlockUI();
                        } else if (countWaitCard <= 0) {
                            AlertUtil.showOkDialog(getContext(), "Вреня ожидания истекло, попробуйте еще раз", () -> {
                            });
                            unlockUI();
                        } else {
                            if (response.body().getStatus().equals("canceled")) {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> getUser(), 200);
                            } else {
                                // Status still pending: poll again
                                countWaitCard--;
                                new Handler(Looper.getMainLooper()).postDelayed(() -> updateCard(), 200);
                            }
                        }
                    }
                } else if (countWaitCard-- > 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> updateCard(), 500);
                } else {
                    AlertUtil.showOkDialog(getContext(), "Вреня ожидания истекло, попробуйте еще раз", () -> {
                    });
                    unlockUI();
                }
            }

            @Override
            public void onFailure(Call<PanCardResponse> call, Throwable t) {
                // On a network failure polling stops, and the user fetch ends the attempt.
                getUser();
            }
        });
    }

    public void getUser() {
        Log.e(">>>>card", "accep get use1");
        Rest.getInstance().getApi().getUser().enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    // Retry a few times until the server reports the linked card
                    if (count > 0 && response.body().getCardPan().length() <= 1) {
                        count--;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> getUser(), 300);
                    } else {
                        updateUser(response.body());
                    }
                } else {
                    // A non-success response ends the attempt with the auth-not-found message.
                    unlockUI();
                    showError(R.string.authNotFound);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                unlockUI();
                showError(R.string.networkError);
            }
        });
    }

    /**
     * Stores the fetched user, then redraws from the database so the views and the stored copy
     * agree. This ends a linking attempt, so the overlay goes.
     */
    private void updateUser(User user) {
        // Stores the fetched user first, so the redraw reads the new card from the database.
        User.updateUserDB(user);
        updateCardInfo();
        unlockUI();
    }
}

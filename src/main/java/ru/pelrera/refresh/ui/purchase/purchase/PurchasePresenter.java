/*
 * Drives the purchase screen for one vending order: it connects to a machine by a scanned code,
 * polls until an order exists, then polls that order every 4 s and turns each new status into a
 * view update, a payment step or a return to the QR screen. init must run first; it builds the
 * payment client and method sheet, then starts the connection. The fields order, lastStatus,
 * productPrice, payInit, orderReadyPay and isOrderCancel are shared by the network callbacks, the
 * timer and the view's calls. Coffee orders are payable at once, while water orders first need a
 * per-impulse price and a chosen volume. Payment goes through Google Pay, the saved card, a newly
 * entered card or the balance.
 */
package ru.pelrera.refresh.ui.purchase.purchase;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.JsonElement;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.model.Contact;
import ru.pelrera.refresh.model.Order;
import ru.pelrera.refresh.model.RedPayload;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.ui.card.AddCardBottomSheet;
import ru.pelrera.refresh.ui.card.ChoseWaterSheet;
import ru.pelrera.refresh.ui.purchase.PayBottomSheet;
import ru.pelrera.refresh.ui.web.ThreeDSDialog;
import ru.pelrera.refresh.utils.GooglePayUtils;
import ru.pelrera.refresh.utils.SPrefUtil;

public class PurchasePresenter extends BasePresenter<PurchaseView> implements PayBottomSheet.PaymentMethod {

    /**
     * Set once the order is cancelled, finished or has failed. After that, cancel() sends no
     * second request and startWaitingProductFromMachine returns the user to the QR screen instead
     * of polling.
     */
    private boolean isOrderCancel = false;

    /**
     * Latest order from the server, replaced by each successful poll; null until the contact
     * response carries one.
     */
    private Order order;
    /**
     * Polling timer; null whenever no polling is running.
     */
    private Timer timer;

    /**
     * True while a payment request is in flight, so paymentInit does not redraw the order card.
     * Every payment callback clears it, whatever the outcome.
     */
    private boolean payInit = false;

    /**
     * True when the price is known and no payment has started yet (coffee at connect, water after
     * updatePrice). checkCancel cancels the order only in this window.
     */
    private boolean orderReadyPay = false;

    /**
     * Last status handled by updateOrder. It starts empty, so the first polled status always
     * counts as new and isNeedCancelOrder returns true before any poll.
     */
    private String lastStatus = "";

    private PayBottomSheet payBottomSheet;

    private PaymentsClient paymentsClient;

    /**
     * Price string sent with payments. For water it is set by the volume chooser; for coffee
     * paymentInit sets it from the order amount. Empty means no price yet.
     */
    private String productPrice = "";
    /**
     * Per-impulse price of a water machine; null until getImpulse succeeds. It is handed to the
     * volume chooser.
     */
    private Float impulse = null;

    /**
     * 0 means none chosen, 1 Google Pay, 2 saved card, 4 balance. These are the values used by the
     * saved-preference switch and by payClick.
     */
    private int currentPaymentMethod = 0;

    /**
     * Shared by createOrder and getOrder. While the body has no order and the status is one of the
     * three pending ones, it re-queries by contact id after 1 s. This repeats until an order
     * arrives, another status ends in failure or the screen is gone.
     */
    private Callback<Contact> contactResponse = new Callback<Contact>() {
        @Override
        public void onResponse(Call<Contact> call, Response<Contact> response) {
            // Once the user has left the screen the machine is asked no more and nothing is shown.
            if (!((BaseFragment) getView()).isAdded()) return;
            if (response.isSuccessful()) {
                if (response.body().getOrder() != null) {
                    order = response.body().getOrder();
                    machineConnectSuccess();
                } else {
                    String status = response.body().getStatus();
                    if (status.equals("CONTACT_CREATED") || status.equals("ORDER_CREATED") || status.equals("VENDI_AWAITING_STATUS_RESPONSE")) {
                        // The retry uses the contact id from this response, so every later query
                        // goes to updateConnectMachine rather than reconnecting by code.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            getOrder(response.body().getId());
                        }, 1000);
                    } else {
                        machineConnectFailure("Аппарат недоступен, свяжитесь с поддержкой при возникновении вопросов", false);
                    }
                }
            } else {
                // Any non-success HTTP code is shown as machine not found, with no retry.
                machineConnectFailure(((BaseFragment) getView()).getString(R.string.machineNotFound), false);
            }
        }

        @Override
        public void onFailure(Call<Contact> call, Throwable t) {
            if (!((BaseFragment) getView()).isAdded()) return;
            machineConnectFailure(((BaseFragment) getView()).getString(R.string.networkError), false);
        }
    };

    /**
     * A null code does nothing and leaves paymentsClient and payBottomSheet null. The default
     * method is chosen before the connection starts, so it is already set when the order arrives.
     */
    public void init(String code) {
        if (code == null) {
            return;
        }
        paymentsClient = GooglePayUtils.createGoogleApiClientForPay(getContext());
        calculatePaymentMethods();
        createOrder(code);
    }

    /**
     * As the cart does: the method sheet offers Google Pay (when it was found ready), the saved
     * card and the balance, and the saved default method is taken as the current one.
     */
    private void calculatePaymentMethods() {
        User user = App.getDataBase().userDao().getUser();
        // An empty pan turns the card option off in the sheet. The balance is shown with "#.##",
        // e.g. 12.5 gives "12.5" and 100.0 gives "100".
        String cardPan = user.getCardPan();
        payBottomSheet = PayBottomSheet.getInstance(SPrefUtil.getGPayParam(getContext()),
                !TextUtils.isEmpty(cardPan), cardPan, new DecimalFormat("#.##").format(user.getBalance()));
        // Any other stored value, 0 included, matches no case and leaves currentPaymentMethod at
        // 0, so payClick opens the method sheet.
        switch (SPrefUtil.getPaymentParam(getContext())) {
            case 1:
                payGooglePay();
                break;
            case 2:
                payCard();
                break;
            case 4:
                balance();
                break;
        }
    }

    /**
     * Polling stops on every call. The server cancel is sent at most once and only for a known
     * order. The flag is set before the request, so repeated calls are no-ops, and the reply is
     * ignored.
     */
    public void cancel() {
        stopWaitingProductFromMachine();
        if (!isOrderCancel && order != null) {
            isOrderCancel = true;
            Rest.getInstance().getApi().cancelOrder(order.getId()).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Also true after a finish or a failure, not only after a user cancel.
     */
    public boolean isOrderCancel() {
        return isOrderCancel;
    }

    /**
     * First connection by the scanned code; the reply goes through contactResponse like every
     * retry.
     */
    private void createOrder(String uuid) {
        Rest.getInstance().getApi().connectMachine(uuid).enqueue(contactResponse);
    }

    private void getOrder(int id) {
        Rest.getInstance().getApi().updateConnectMachine(id).enqueue(contactResponse);
    }

    /**
     * Both machine types start the status polling. Coffee is payable at once; water hides nothing
     * and first fetches its impulse price. An order without a machine fails like a missing
     * machine.
     */
    private void machineConnectSuccess() {
        if (order.getMachine() != null) {
            getView().startWaitingProduct(order.getMachine().getName(), order.getMachine().getPlace());
            if (order.getMachine().getType().equals("COFFEE")) {
                getView().hideWaterCost();
                orderReadyPay = true;
            } else {
                getImpulse();
            }
            startWaitingProductFromMachine();
        } else {
            machineConnectFailure(((BaseFragment) getView()).getString(R.string.machineNotFound), false);
        }
    }

    private void getImpulse() {
        // Reads the number under "impulse_price" in the JSON object. showWaterCost then lets the
        // user open the volume chooser.
        Rest.getInstance().getApi().getMachineImpulse(order.getMachine().getPk()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    impulse = response.body().getAsJsonObject().get("impulse_price").getAsFloat();
                    getView().showWaterCost();
                } else {
                    machineConnectFailure(((BaseFragment) getView()).getString(R.string.machineNotFound), false);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                machineConnectFailure(((BaseFragment) getView()).getString(R.string.machineNotFound), false);
            }
        });
    }

    /**
     * With true it only cancels on the server, leaving the screen open. With false it marks the
     * order done locally, sends no server cancel and returns to the QR screen with the message.
     * Every call in this class passes false.
     */
    private void machineConnectFailure(String error, boolean isNeedCancel) {
        if (isNeedCancel) {
            cancel();
        }
        if (!isNeedCancel) {
            isOrderCancel = true;
            getView().returnToQrScreen(error);
        }
    }

    public void openWaterChooser() {
        ChoseWaterSheet choseWaterSheet = ChoseWaterSheet.getInstance(impulse);
        // Volumes below 0.5 are shown as given, e.g. 0.25 gives "0.25". Larger ones get at most
        // one decimal, e.g. 1.5 gives "1.5" and 2.0 gives "2". The price string is kept in
        // productPrice for the later payment.
        choseWaterSheet.setCallback((amount, price) -> {
            String value;
            if (amount < 0.5) {
                value = String.valueOf(amount);
            } else {
                DecimalFormat dfL = new DecimalFormat("#.#");
                value = dfL.format(amount);
            }
            getView().setWaterPrice(String.format(Locale.getDefault(), "%s л за %s руб.", value, price));
            productPrice = price;
        });
        choseWaterSheet.show(((BaseFragment) getView()).getChildFragmentManager(), "WATER");
    }

    /**
     * Public, so the view can resume polling. After a success status it does nothing. A previous
     * timer is stopped first, so only one poll loop runs. The first poll fires at once and then
     * every 4000 ms on the timer's thread, where loadProduct only enqueues a request.
     */
    public void startWaitingProductFromMachine() {
        if (order == null) {
            return;
        }

        if (lastStatus.equals("VENDI_VEND_SUCCESS") || lastStatus.equals("DONE")
                || lastStatus.equals("SUCCESS")) {
            return;
        }

        if (isOrderCancel) {
            getView().returnToQrScreen("Заказ был отменен");
            return;
        }

        if (timer != null) {
            stopWaitingProductFromMachine();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadProduct();
            }
        }, 0, 4000);
    }

    /**
     * A cancelled Timer cannot take new tasks, so the field is nulled and the next start builds a
     * fresh one.
     */
    public void stopWaitingProductFromMachine() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Cancels only between price-known and payment-start; once a payment begins, orderReadyPay is
     * false and the order is kept.
     */
    public void checkCancel() {
        if (orderReadyPay) {
            cancel();
        }
    }

    public void setOrderReadyPay(boolean orderReadyPay) {
        this.orderReadyPay = orderReadyPay;
    }

    /**
     * A successful reply replaces order and goes to updateOrder, while an HTTP error is ignored
     * and the next tick retries. Failures whose message contains "timeout" stop polling and end
     * the screen; other failures wait for the next tick.
     */
    public void loadProduct() {
        if (order == null) {
            return;
        }

        Rest.getInstance().getApi().updateOrder(order.getId()).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                if (response.isSuccessful()) {
                    order = response.body();
                    updateOrder();
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                if (t.getMessage() != null && t.getMessage().contains("timeout")) {
                    stopWaitingProductFromMachine();
                    machineConnectFailure("Соеденение с сервером потеряно", false);
                }
            }
        });
    }

    /**
     * Called for water after a volume is chosen. An empty price only shows an alert and leaves the
     * order unpayable.
     */
    public void updatePrice() {
        if (productPrice.length() > 0) {
            paymentInit(false);
            getView().hideWaterCost();
            orderReadyPay = true;
        } else {
            getView().showAlert("Данные не введены", false);
        }
    }

    private void updateOrder() {
        if (order == null) {
            return;
        }

        // A status seen on the previous poll is not acted on again, so each status triggers its
        // action once even though polling repeats every 4 s.
        if (lastStatus.equals(order.getStatus())) {
            lastStatus = order.getStatus();
            return;
        }

        // A water order with no chosen price returns before lastStatus is recorded. After the user
        // picks a volume, the next poll handles the same status as new.
        if (order.getMachine().getType().equals("WATER") && productPrice.length() < 1) {
            if (impulse != null) {
                getView().showWaterCost();
            }
            return;
        }

        // Statuses not listed are only recorded. Every failure case returns to the QR screen
        // without a server cancel.
        switch (order.getStatus()) {
            case "VENDI_CREDIT_OK":
                getView().updateStatus(((BaseFragment) getView()).getString(R.string.waitingProduct));
                break;
            case "PAYMENT_INITIATED":
                paymentInit(true);
                break;
            case "RECURRING_PAYMENT_INITIATED":
                getView().updateStatus("Подтверждение оплаты, пожалуйста ожидайте!");
                break;
            case "CRYPTO_PAYMENT_INITIATED":
                getView().updateStatus("Подтверждение оплаты, пожалуйста ожидайте!");
                break;
            case "PAYMENT_AWAITS_CONFIRMATION":
                // The 3DS page opens only when the server supplies a redirect payload.
                if (order.getRedirectPayload() != null) {
                    openWeb(order.getRedirectPayload());
                }
                break;
            case "DONE":
                finishOrder();
                break;
            case "PAYMENT_REJECTED":
                machineConnectFailure("Оплата не успешна", false);
                break;
            case "PAYMENT_REVOKED":
                machineConnectFailure("Заказ не может быть выполнен, платеж будет возвращен", false);
                break;
            case "DONE_BY_INACTIVITY":
                machineConnectFailure("Заказ отменен из за длительности ожидания", false);
                break;
            case "DONE_BY_TIMEOUT":
                machineConnectFailure("Заказ отменен из за длительности ожидания", false);
                break;
            case "VENDI_CREDIT_ERROR":
                machineConnectFailure("Ошибка соеденения с аппаратом, заказ будет отменен", false);
                break;
            case "VENDI_IS_NOT_READY":
                machineConnectFailure("Аппарат недоступен, свяжитесь с поддержкой при возникновении вопросов", false);
                break;
            case "VENDI_PURCHASE_REJECTED":
                machineConnectFailure("Оплата не успешна, повторите заказ", false);
                break;
            case "VENDI_STATUS_NOT_READY":
                machineConnectFailure("Аппарат не готов, повторите заказ", false);
                break;
            case "VENDI_VEND_CANCEL":
                machineConnectFailure("Аппарат отменил заказ, повторите заказ", false);
                break;
            case "VENDI_PRODUCT_DOES_NOT_EXIST":
                machineConnectFailure("Выбранный вами продукт недоступен на автомате, заказ будет отменен", false);
                break;
            case "PROCESSING_ERROR":
                machineConnectFailure("Ошибка при оплате, свяжитесь с поддержкой при возникновении вопросов", false);
                break;
            case "VENDI_PURCHASE_ALLOWED":
                getView().updateStatus("Ваш заказ готовится, пожалуйста ожидайте!");
                break;
            case "VENDI_VEND_SUCCESS":
            case "SUCCESS":
                finishOrder();
                break;
            case "VENDI_VEND_FAILURE":
                machineConnectFailure("Автомат не может налить напиток, обратитесь в службу поддержки", false);
                break;
        }
        // Recorded after the switch, so during it lastStatus still holds the previous status.
        // paymentInit relies on this.
        lastStatus = order.getStatus();
    }

    /**
     * With auto set and a previous status of RECURRING_PAYMENT_INITIATED, i.e. the order went from
     * that status to PAYMENT_INITIATED, the user is asked for a new card instead.
     */
    private void paymentInit(boolean auto) {
        if (lastStatus.equals("RECURRING_PAYMENT_INITIATED") && auto) {
            newCard();
            return;
        }

        if (payInit) return;

        String title;
        String price;
        String logo = null;
        if (order.getMachine().getType().equals("COFFEE")) {
            logo = order.getProduct().getType().getImage();
            title = order.getProduct().getType().getTitle();
            price = String.format(Locale.getDefault(), ((BaseFragment) getView()).getString(R.string.priceMask), order.getAmount());
            // For coffee the amount becomes the payment price with no decimals, e.g. 120.0 gives
            // "120". Google Pay and payBalance later read this string.
            productPrice = String.format(Locale.getDefault(), "%.0f", order.getAmount());
        } else {
            title = ((BaseFragment) getView()).getString(R.string.water);
            price = String.format(Locale.getDefault(), ((BaseFragment) getView()).getString(R.string.priceMaskString), productPrice);
        }
        getView().updateOrder(logo, title, price);
    }

    /**
     * The dialog gets the redirect url and the MD, PaReq and TermUrl values from the payload.
     */
    private void openWeb(RedPayload redPayload) {
        ThreeDSDialog threeDSDialog = ThreeDSDialog.newInstance(redPayload.getUrl(),
                redPayload.getData().getMD(),
                redPayload.getData().getPaReq(),
                redPayload.getData().getTermUrl());
        threeDSDialog.show(getView().getManager(), "3DS");
    }

    /**
     * Called both by the method sheet and by calculatePaymentMethods for the saved default;
     * payClick acts on the stored value.
     */
    @Override
    public void payGooglePay() {
        currentPaymentMethod = 1;
        getView().setGPayMethod();
    }

    @Override
    public void payCard() {
        currentPaymentMethod = 2;
        getView().setPanCardMethod();
    }

    /**
     * The card entered here is passed straight to pay(card, name), which charges it without
     * changing currentPaymentMethod.
     */
    @Override
    public void newCard() {
        AddCardBottomSheet addCardBottomSheet = AddCardBottomSheet.getTmpInstance();
        addCardBottomSheet.setCardAdded((card, name) -> {
            pay(card, name);
        });
        addCardBottomSheet.show(getView().getManager(), "bottom_sheet_add_card");
    }

    @Override
    public void balance() {
        currentPaymentMethod = 4;
        getView().setBalanceMethod();
    }

    /**
     * With a card, one payOrder call carries the card, the name and, for water only, the price.
     * Without a card (saved card), water first updates the order price via
     * updatePriceAndPayReccur, while coffee pays by product pk. The outcome is seen only through
     * later polled statuses.
     */
    public void pay(String card, String name) {
        getView().updateStatus("Производится оплата, пожалуйста ожидайте!");

        payInit = true;
        String price = null;
        if (order.getMachine().getType().equals("WATER")) {
            price = productPrice;
        }
        Call<JsonElement> payMethod;
        if (card != null) {
            payMethod = Rest.getInstance().getApi().payOrder(order.getId(), card, name, price);
        } else {
            if (price != null) {
                updatePriceAndPayReccur(price);
                return;
            }
            payMethod = Rest.getInstance().getApi().payOrder(order.getId(), order.getProduct().getPk(), price);
        }
        orderReadyPay = false;
        payMethod.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                payInit = false;
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                payInit = false;
            }
        });
    }

    /**
     * The local balance is compared with the amount, water parsing productPrice (e.g. "150" gives
     * 150.0). An equal balance passes and a smaller one only alerts. Water updates the order price
     * and pays from the wallet only after that succeeds; coffee pays from the wallet directly.
     */
    private void payBalance() {
        Float orderAmount;
        if (order.getMachine().getType().equals("WATER")) {
            orderAmount = Float.valueOf(productPrice);
        } else {
            orderAmount = order.getAmount();
        }
        Float balance = App.getDataBase().userDao().getUser().getBalance();
        if (balance < orderAmount) {
            getView().showAlert(((BaseFragment) getView()).getString(R.string.balanceIncorrect), false);
            return;
        }

        getView().updateStatus("Производится оплата, пожалуйста ожидайте!");
        payInit = true;
        String price = null;
        if (order.getMachine().getType().equals("WATER")) {
            price = productPrice;
        }
        orderReadyPay = false;

        if (price != null){
            Call<JsonElement> payMethod = Rest.getInstance().getApi().updatePriceOrder(order.getId(), price);
            payMethod.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    // payInit is cleared and then set again for the wallet call, so it stays true
                    // across both requests on success and ends false on failure, allowing a retry.
                    payInit = false;
                    orderReadyPay = false;
                    if (response.isSuccessful()) {
                        payInit = true;
                        Call<JsonElement> walletCall = Rest.getInstance().getApi().payOrderWallet(order.getId());
                        walletCall.enqueue(new Callback<JsonElement>() {
                            @Override
                            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                                payInit = false;
                            }

                            @Override
                            public void onFailure(Call<JsonElement> call, Throwable t) {
                                payInit = false;
                            }
                        });
                    } else {
                        getView().showAlert("Ошибка при оплате, повторите", false);
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    payInit = false;
                    getView().showAlert("Неизвестная ошибка, повторите", false);
                }
            });
        } else {
            Call<JsonElement> payMethod = Rest.getInstance().getApi().payOrderWallet(order.getId());
            payMethod.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    payInit = false;
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    payInit = false;
                }
            });
        }
    }

    /**
     * Same two-step flow as the water balance payment, but the second request charges the saved
     * card with the product pk and the new price.
     */
    private void updatePriceAndPayReccur(String price) {
        Call<JsonElement> payMethod = Rest.getInstance().getApi().updatePriceOrder(order.getId(), price);
        payMethod.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                payInit = false;
                orderReadyPay = false;
                if (response.isSuccessful()) {
                    payInit = true;
                    Call<JsonElement> payCall = Rest.getInstance().getApi().payOrder(order.getId(), order.getProduct().getPk(), price);
                    payCall.enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                            payInit = false;
                        }

                        @Override
                        public void onFailure(Call<JsonElement> call, Throwable t) {
                            payInit = false;
                        }
                    });
                } else {
                    getView().showAlert("Ошибка при оплате, повторите", false);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                payInit = false;
                getView().showAlert("Неизвестная ошибка, повторите", false);
            }
        });
    }

    /**
     * False once the machine has allowed the purchase or a success status arrived; any other
     * status, including the initial empty one, counts as still cancellable.
     */
    public boolean isNeedCancelOrder() {
        return !lastStatus.equals("VENDI_PURCHASE_ALLOWED")
                && !lastStatus.equals("VENDI_VEND_SUCCESS")
                && !lastStatus.equals("DONE")
                && !lastStatus.equals("SUCCESS");
    }

    /**
     * After purchase-allowed or success the button only closes to the QR screen with an empty
     * message. Otherwise orderReadyPay is cleared first, so checkCancel no longer cancels, and the
     * stored method decides the payment.
     */
    public void payClick() {
        if (!isNeedCancelOrder()) {
            getView().returnToQrScreen("");
        } else {
            orderReadyPay = false;
            switch (currentPaymentMethod) {
                case 1:
                    // A null request does nothing. AutoResolveHelper delivers the Google Pay
                    // result to the activity's onActivityResult under request code 281.
                    PaymentDataRequest request = GooglePayUtils.createPaymentDataRequest(productPrice);
                    if (request != null) {
                        AutoResolveHelper.resolveTask(paymentsClient
                                        .loadPaymentData(request),
                                ((BaseFragment) getView()).getActivity(),
                                281);
                    }
                    break;
                case 2:
                    pay(null, null);
                    break;
                case 4:
                    payBalance();
                    break;
                default:
                    changePaymentMethod();
                    break;
            }
        }
    }

    /**
     * The sheet is null when init got a null code, and then nothing opens. Choices from the sheet
     * call back into this presenter's PaymentMethod methods.
     */
    public void changePaymentMethod() {
        if (payBottomSheet != null) {
            payBottomSheet.show(getView().getManager(), "bottom_sheet_pay");
            payBottomSheet.setIPaymentMethod(this);
        }
    }

    /**
     * Marking the order as done makes any later cancel() send nothing. Polling stops before the
     * final screen is shown.
     */
    public void finishOrder() {
        isOrderCancel = true;
        stopWaitingProductFromMachine();
        if (order.getMachine().getType().equals("COFFEE")) {
            getView().finishOrderCoffee();
        } else {
            getView().finishOrderWater();
        }
    }

    /**
     * Builds a new set on each call: a fade from transparent to opaque over 700 ms and a 300-pixel
     * slide up over 500 ms, both starting at once.
     */
    public AnimationSet getAddAnimation() {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setStartOffset(0);
        fadeIn.setDuration(700);

        TranslateAnimation slideUp = new TranslateAnimation(0, 0, 300, 0);
        slideUp.setInterpolator(new AccelerateInterpolator());
        slideUp.setDuration(500);
        slideUp.setStartOffset(0);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(fadeIn);
        animationSet.addAnimation(slideUp);

        return animationSet;
    }

}

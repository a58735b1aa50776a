/*
 * Runs one checkout passed in the launching intent and closes with RESULT_OK once the payment
 * succeeds. onCreate reads the Checkout, and proceedPayment picks a route by payment method.
 * Method 5 creates a Yandex Eats corporate order and hands the user to that app. Method 2 posts
 * the checkout to the RestUpsu API, then loops through proceedStatus, getStatusAfter and getStatus
 * until the payment reaches a final status. When a status asks for a 3DS step, it runs in
 * ThreeDSDialog and reports back through the listener methods. The shared isPaymentNow flag keeps
 * Back disabled until a route ends, fails or hands off.
 */
package ru.pelrera.refresh.ui.services.checkout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.cloudpayments.sdk.ui.dialogs.ThreeDsDialogFragment;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.RedPayload;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.model.upsu.CartOrder;
import ru.pelrera.refresh.model.upsu.Checkout;
import ru.pelrera.refresh.model.upsu.Purchase;
import ru.pelrera.refresh.model.yandexEat.Detal;
import ru.pelrera.refresh.model.yandexEat.YandexEatOrder;
import ru.pelrera.refresh.model.yandexEat.YandexEatOrderResponse;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.network.RestYandexEat;
import ru.pelrera.refresh.ui.web.ThreeDSDialog;
import ru.pelrera.refresh.utils.AlertUtil;
import ru.pelrera.refresh.utils.GooglePayUtils;
import ru.pelrera.refresh.utils.SPrefUtil;

/**
 * Implements ThreeDSDialogListener so the 3DS dialog opened by openWeb can report its outcome to
 * this screen.
 */
public class CheckOutActivity extends BaseActivity implements ThreeDsDialogFragment.ThreeDSDialogListener {
    @BindView(R.id.progressBar)
    ProgressBar pB;
    @BindView(R.id.textView2)
    TextView status;
    @BindView(R.id.success)
    ImageView success;
    /**
     * Starts true, so Back is ignored from launch. Each route sets it to false when it ends, fails
     * or hands off, and onBackPressed reads it.
     */
    private boolean isPaymentNow = true;

    /**
     * Id of the RestUpsu payment. proceedStatus saves it from each response, and getStatus uses it
     * to poll that same payment.
     */
    private String checkId;
    /**
     * Order data from the intent's "info" extra. pay() sends it as is, and onActivityResult adds
     * the Google Pay token to it.
     */
    private Checkout checkout;
    /**
     * Client that getGPayCryptogram uses to load Google Pay payment data.
     */
    private PaymentsClient paymentsClient;
    @BindView(R.id.layout_yandex_eat)
    ConstraintLayout layoutYandexEat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        bindView(this);

        // Without an "info" extra there is nothing to pay, so both else branches close the screen
        // at once with the default RESULT_CANCELED.
        if (getIntent().getExtras() != null){
            if (getIntent().getExtras().containsKey("info")){
                checkout = getIntent().getExtras().getParcelable("info");
                proceedPayment();
            } else{
                finish();
            }
        } else{
            finish();
        }
    }

    // Обработка оплаты в зависимости от метода оплаты: Яндекс.Еда или ЮПСУ
    private void proceedPayment(){
        Log.d("ya_eat", "payment method: " + String.valueOf(checkout.getPaymentMethod() == 5));
        status.setText("Подготовка к оплате");
        // Если выбрана оплата через яндекс.еда
        if (checkout.getPaymentMethod() == 5) {
            // A new random key is made on each call, so each visit to this screen sends a distinct
            // key.
            String idempotencyKey = UUID.randomUUID().toString();
            // The stored user's phone number goes into the order as its user field.
            User user = App.getDataBase().userDao().getUser();
            String phone = user.getPhoneNumber();
            payYandexEat(idempotencyKey, phone, checkout.getDetals());
        } else if (checkout.getPaymentMethod() == 2) {
            // Если выбрана оплата через ЮПСУ
            pay();
        } else {
            // Неизвестный метод оплаты
            finish();
        }
    }

    // Оплата через яндекс.еда
    private void payYandexEat(String idempotencyKey, String user, List<Detal> detals){
        // Устанавливаем состояние оплаты
        isPaymentNow = false;
        // Скрываем колесико загрузки и галку,
        pB.setVisibility(View.INVISIBLE);
        success.setVisibility(View.INVISIBLE);
        // Показываем блок оплаты через яндекс.еда
        layoutYandexEat.setVisibility(View.VISIBLE);
        // Unlike the RestUpsu route, Back is unlocked before the request because the payment
        // itself finishes in another app. The progress views are swapped for the Yandex Eats
        // block.
        YandexEatOrder yandexEatOrder = new YandexEatOrder(idempotencyKey, user, detals);
        // On Android, Retrofit delivers these callbacks on the main thread, so they can touch
        // views and show dialogs directly.
        RestYandexEat.getInstance().getApi().createOrder(yandexEatOrder).enqueue(new Callback<YandexEatOrderResponse>() {
            @Override
            public void onResponse(Call<YandexEatOrderResponse> call, Response<YandexEatOrderResponse> response) {
                // Сервер вернул ответ
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        YandexEatOrderResponse body = response.body();
                        String orderId = body.getOrderId();
                        Log.d("ya_eat", "status: " + body.getStatus() + "; order_id: " + orderId);

                        // A non-empty order id means the order exists. The cart is cleared and
                        // RESULT_OK is set before the hand-off, so the caller sees success even
                        // though the final payment happens in Yandex Eats.
                        if (!orderId.isEmpty()){
                            // Если мы получили ID заказа, то все ок
                            status.setText("Продолжите оплату со своего корпоративного аккаунта в приложении Яндекс.Еда. Оно должно открыться автоматически.");

                            // Чистим базу данных и возвращаем успешный результат
                            DatabaseHelper.deleteAllOrders();
                            CheckOutActivity.this.setResult(RESULT_OK);

                            // Спустя 5 секунд закрываем экран
                            new Handler(CheckOutActivity.this.getMainLooper()).postDelayed(
                                    () -> CheckOutActivity.this.finish(),
                                    5000L
                            );

                            // Запускаем оплату яндекс.еда
                            String yEatLink = "https://eda.yandex.ru/inplace/corp?source=external_app&order_id=" + orderId;
                            // ACTION_VIEW lets the system choose what opens the link carrying the
                            // order id, while the 5 s timer above closes this screen behind it.
                            Uri webpage = Uri.parse(yEatLink);
                            Intent intent  = new Intent(Intent.ACTION_VIEW, webpage);
                            startActivity(intent);
                        } else {
                            // Не получили ID -> что-то пошло не так
                            isPaymentNow = false;
                            // The response status is shown as the error detail when no order id
                            // came back.
                            String errMess = body.getStatus();

                            AlertUtil.showOkDialog(
                                    CheckOutActivity.this,
                                    "Ошибка при оплате, обратитесь в службу поддержки при возникновении вопросов\n\nПодробности: " + errMess,
                                    () -> CheckOutActivity.this.finish());
                        }
                    } else{
                        // Пришло пустое тело ответа
                        isPaymentNow = false;
                        String errMess = "response.body is Null";

                        AlertUtil.showOkDialog(
                                CheckOutActivity.this,
                                "Ошибка при оплате, обратитесь в службу поддержки при возникновении вопросов\n\nПодробности: " + errMess,
                                () -> CheckOutActivity.this.finish());
                    }
                } else{
                    // Что-то пошло не так
                    isPaymentNow = false;
                    // A non-2xx reply shows only its HTTP code. Every error branch closes the
                    // screen once the dialog is confirmed.
                    String errMess = "Подробности: code " + String.valueOf(response.code());

                    AlertUtil.showOkDialog(
                            CheckOutActivity.this,
                            "Ошибка при оплате, обратитесь в службу поддержки при возникновении вопросов\n\n" + errMess,
                            () -> CheckOutActivity.this.finish());
                }
            }

            @Override
            public void onFailure(Call<YandexEatOrderResponse> call, Throwable t) {
                // Network and conversion failures end here. The throwable's text is shown to the
                // user and logged.
                String errMess = "Подробности: " + t;

                //Что-то совсем пошло не так
                AlertUtil.showOkDialog(
                        CheckOutActivity.this,
                        "Ошибка при оплате, обратитесь в службу поддержки при возникновении вопросов\n\n" + errMess,
                        () -> CheckOutActivity.this.finish());

                isPaymentNow = false;
                Log.d("ya_eat", t.toString());
            }
        });
    }

    /**
     * Builds a request from the checkout's price and currency; when the request is null, nothing
     * is launched. The Google Pay sheet's result comes back to onActivityResult under request code
     * 281.
     */
    private void getGPayCryptogram(){
        PaymentDataRequest request = GooglePayUtils.createPaymentDataRequestUPSU(String.valueOf(checkout.getPrice()),checkout.getCurrency());
        if (request != null){
            AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), this, 281);
        }
    }

    private void pay(){
        // Sends the whole checkout, including any cryptogram set by onActivityResult. A 2xx reply
        // starts the status loop by passing the returned Purchase to proceedStatus.
        RestUpsu.getInstance().getApi().payment(checkout).enqueue(new Callback<Purchase>() {
            @Override
            public void onResponse(Call<Purchase> call, Response<Purchase> response) {
                if (response.isSuccessful()){
                    status.setText("Производится оплата");
                    proceedStatus(response.body());
                } else{
                    // On a non-2xx reply the status loop never starts, so Back is unlocked and the
                    // dialog closes the screen.
                    isPaymentNow = false;
                    AlertUtil.showOkDialog(CheckOutActivity.this, "Ошибка при оплате, обратитесь в службу поддержки при возникновении вопросов", () -> {
                        CheckOutActivity.this.finish();
                    });
                }
            }

            @Override
            public void onFailure(Call<Purchase> call, Throwable t) {
                AlertUtil.showOkDialog(CheckOutActivity.this, "Неожиданная ошибка", () -> {
                    CheckOutActivity.this.finish();
                });
                isPaymentNow = false;
            }
        });
    }

    private void getStatus(){
        // Fetches the current state of the payment saved in checkId. Each successful reply goes
        // back into proceedStatus, which either schedules another poll or ends the flow.
        RestUpsu.getInstance().getApi().getPayment(checkId).enqueue(new Callback<Purchase>() {
            @Override
            public void onResponse(Call<Purchase> call, Response<Purchase> response) {
                if (response.isSuccessful()){
                    proceedStatus(response.body());
                } else{
                    isPaymentNow = false;
                    AlertUtil.showOkDialog(CheckOutActivity.this, "Ошибка при оплате, обратитесь в службу поддержки при возникновении вопросов", () -> {
                        CheckOutActivity.this.finish();
                    });
                }
            }

            @Override
            public void onFailure(Call<Purchase> call, Throwable t) {
                isPaymentNow = false;
                AlertUtil.showOkDialog(CheckOutActivity.this, "Неожиданная ошибка", () -> {
                    CheckOutActivity.this.finish();
                });
            }
        });
    }

    /**
     * Drives the UPSU status flow. "created" polls again after 1 s. "awaits_confirmation" opens
     * the 3DS dialog if a payload is present, otherwise it polls after 1 s. "accepted" clears the
     * cart and closes with RESULT_OK after 1.5 s. "rejected" shows a dialog. "expended" stops
     * polling and lets Back close the screen. Any other status polls after 2 s.
     */
    private void proceedStatus(Purchase data){
        // Saved before the switch so that the next poll, whether it comes from a timer or from the
        // 3DS callback, asks about this payment.
        checkId = data.getId();
        switch (data.getStatus()){
            case "created":
                getStatusAfter(1000);
                break;
            case "awaits_confirmation":
                // With a payload the loop pauses: no timer is set, and polling resumes only from
                // onAuthorizationCompleted.
                if (data.getRedPayload() != null){
                    openWeb(data.getRedPayload());
                } else{
                    getStatusAfter(1000);
                }
                break;
            case "accepted":{
                status.setText("Оплата прошла успешно");
                // The cart is cleared only on acceptance, so a rejected or expended payment leaves
                // it in place.
                DatabaseHelper.deleteAllOrders();
                pB.setVisibility(View.INVISIBLE);
                success.setVisibility(View.VISIBLE);
                setResult(RESULT_OK);
                // The 1.5 s delay keeps the success mark visible before the screen closes with
                // RESULT_OK.
                new Handler(getMainLooper()).postDelayed(()-> {
                    finish();
                }, 1500L);
                isPaymentNow = false;
                break;
            }
            case "rejected": {
                isPaymentNow = false;
                AlertUtil.showOkDialog(CheckOutActivity.this, "Оплата была отклонена", () -> {
                    CheckOutActivity.this.finish();
                });
                break;
            }
            case "expended": {
                isPaymentNow = false;
                break;
            }
            default:
                // Unknown statuses keep polling, only more slowly: every 2 s instead of every 1 s.
                getStatusAfter(2000);
                break;
        }
    }

    /**
     * Turns null or empty into an empty string, so a missing name is written as "userName=&"
     * rather than "userName=null&".
     */
    private String assembleValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

    private void appendResponseParam(StringBuilder response, String paramName, String value) {
        // Every call ends with '&', so the assembled string keeps a trailing '&'. For example,
        // appending a=1 then b=2 gives "a=1&b=2&".
        response.append(paramName).append("=").append(value).append("&");
    }

    // Собирает данные заказа подписки в строку запроса и пишет её в лог
    private void sendSubOrderInfo(){
        // Only the first cart order is read. With an empty cart, nothing is logged.
        List<CartOrder> orders = DatabaseHelper.getOrders();
        if (orders.size() == 0){
            return;
        }
        // Only orders whose product company id equals "36" are reported. The dates, time and
        // address come from SPrefUtil rather than from the order.
        if (orders.get(0).getProduct().getCompany().getId().equals("36")){
            final String orderName = orders.get(0).getProduct().getTitle();
            final String orderPrice = String.valueOf(orders.get(0).getProduct().getPrice());
            final String orderCount = String.valueOf(orders.get(0).getCount());
            final String orderDates = SPrefUtil.getSubDates(getBaseContext());
            final String orderTime = SPrefUtil.getSubTime(getBaseContext());
            final String orderAddress = SPrefUtil.getSubAddress(getBaseContext());
            // Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff in the device time
            // zone.
            final String orderTimestamp = String.valueOf(new Timestamp(System.currentTimeMillis()));
            User user = App.getDataBase().userDao().getUser();
            final String userName = assembleValue(user.getFirstName());
            final String userPhone = assembleValue(user.getPhoneNumber());
            final String userEmail = assembleValue(user.getEmail());

            StringBuilder response = new StringBuilder();
            response.append("makeOrder?");
            appendResponseParam(response, "orderName", orderName);
            appendResponseParam(response, "orderPrice", orderPrice);
            appendResponseParam(response, "orderCount", orderCount);
            appendResponseParam(response, "orderDates", orderDates);
            appendResponseParam(response, "orderTime", orderTime);
            appendResponseParam(response, "orderAddress", orderAddress);
            appendResponseParam(response, "orderTimestamp", orderTimestamp);
            appendResponseParam(response, "userName", userName);
            appendResponseParam(response, "userPhone", userPhone);
            appendResponseParam(response, "userEmail", userEmail);

            Log.i("MAGIC", response.toString());
        }
    }

    private void openWeb(RedPayload payload){
        // The dialog gets the payload's URL and its MD, PaReq and TermUrl fields. Registering this
        // activity as the listener routes the outcome to onAuthorizationCompleted or
        // onAuthorizationFailed.
        ThreeDSDialog dsDialog = ThreeDSDialog.newInstance(payload.getUrl(), payload.getData().getMD(),payload.getData().getPaReq(), payload.getData().getTermUrl());
        dsDialog.setListener(this);
        dsDialog.show(getSupportFragmentManager(),"3DS");
    }

    private void getStatusAfter(int ms){
        // Posting to the main looper keeps the poll, and the view updates that follow it, on the
        // UI thread. ms is the delay before the next getStatus call.
        new Handler(getMainLooper()).postDelayed(()-> {
            getStatus();
        }, ms);
    }

    @OnClick(R.id.back)
    public void back(){
        // Routing the on-screen button through onBackPressed applies the same isPaymentNow lock to
        // both.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // While a payment is in progress, Back is swallowed. Once a route clears the flag, Back
        // behaves normally.
        if (!isPaymentNow) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 281 - код запроса данных оплаты Google Pay
        if (requestCode == 281){
            // On success, the result carries the Google Pay token, which is stored as the checkout
            // cryptogram and sent by pay(). Cancelling closes the screen. Any other code, such as
            // a Google Pay error, only unlocks Back.
            switch (resultCode){
                case Activity.RESULT_OK:
                    PaymentData paymentData = PaymentData.getFromIntent(data);
                    String tokenGP =  paymentData.getPaymentMethodToken().getToken();
                    checkout.setCryptogram(tokenGP);
                    pay();
                    break;
                case Activity.RESULT_CANCELED:
                    finish();
                    break;
                default:
                    isPaymentNow = false;
                    break;
            }
        }
        // The parent still receives every result, including results for other request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAuthorizationCompleted(String md, String paRes) {
        // The bank has answered the TermUrl; the payment status tells how it ended.
        getStatus();
    }

    @Override
    public void onAuthorizationFailed(String html) {
        // A failed 3DS step is final: Back is unlocked, and confirming the dialog closes the
        // screen.
        isPaymentNow = false;
        AlertUtil.showOkDialog(CheckOutActivity.this, "Оплата была отклонена", () -> {
            CheckOutActivity.this.finish();
        });
    }
}

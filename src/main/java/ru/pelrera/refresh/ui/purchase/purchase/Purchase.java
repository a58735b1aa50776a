/*
 * Runs the purchase screen for one machine order as a fragment driven by PurchasePresenter: the
 * presenter calls the PurchaseView methods below to switch the screen between water volume choice,
 * order details, waiting status and the final message, and taps on the bound buttons go back to
 * the presenter. Purchase_ViewBinding fills the annotated fields from the layout. In onCreateView
 * the presenter is bound, attached and then initialised with the optional machine id. The pause,
 * stop and resume hooks forward to the presenter only while it exists and has its view attached.
 * Leaving the screen goes through the host activity's MainView.onBack.
 */
package ru.pelrera.refresh.ui.purchase.purchase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.card.MaterialCardView;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.ui.main.MainView;
import ru.pelrera.refresh.utils.AlertUtil;
import ru.pelrera.refresh.utils.ImageUtil;

public class Purchase extends BaseFragment<PurchasePresenter> implements PurchaseView {

    @BindView(R.id.scroll)
    NestedScrollView scroll;

    @BindView(R.id.progress)
    ContentLoadingProgressBar progress;

    @BindView(R.id.card)
    MaterialCardView card;
    @BindView(R.id.order)
    View orderView;                       // общий контейнер для заказа

    @BindView(R.id.waterCostLayout)
    View waterCostView;                   // контейнер для выбора объема воды

    @BindView(R.id.waterCount)
    TextView waterCount;                  // выбранный объем воды

    @BindView(R.id.waterChange)
    Button waterChange;                   // Кнопка смены объема при заказе воды

    /**
     * Both the "change volume" and the "show volume" buttons open the same water chooser, so the
     * chooser is reachable before and after a volume has been picked.
     */
    @OnClick({R.id.waterChange, R.id.waterShow})
    void choseWater() {
        getPresenter().openWaterChooser();
    }

    @BindView(R.id.waterContinue)
    Button waterContinue;                 // Кнопка продолжения заказа воды

    /**
     * Pressing continue after choosing a volume only asks the presenter to recompute the price;
     * the screen changes later through the presenter's own view calls.
     */
    @OnClick(R.id.waterContinue)
    void waterContinue() {
        getPresenter().updatePrice();
    }

    @BindView(R.id.waterShow)
    Button waterShow;                     // Кнопка для открытия выбора объема воды

    @BindView(R.id.modelName)
    TextView modelName;                   // Название модели аппарата

    @BindView(R.id.modelType)
    TextView modelType;                   // Тип аппарата

    @BindView(R.id.img)
    CircleImageView productImg;           // изображение товара

    @BindView(R.id.productName)
    TextView productName;                 // название товара

    @BindView(R.id.productCost)
    TextView productCost;                 // цена товара

    @BindView(R.id.pay)
    Button pay;

    @BindView(R.id.close)
    ImageView close;                      // крестик для отмены заказа

    @BindView(R.id.paymentSystem)
    ImageView paymentSystem;             // логотип платежной системы

    /**
     * Host activity seen as MainView; it stays null if the activity does not implement MainView,
     * and returnToQrScreen relies on it to navigate back.
     */
    private MainView mvp;

    /**
     * The machine id is stored under the "id" key, which onCreateView reads back and hands to the
     * presenter's init.
     */
    public static Purchase getInstance(String machineId) {
        Bundle b = new Bundle();
        b.putString("id", machineId);
        Purchase fragment = new Purchase();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Without arguments, onCreateView calls init with null instead of a machine id.
     */
    public static Purchase getInstance() {
        return new Purchase();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is guarded so a host that is not a MainView attaches without a
        // ClassCastException.
        if (context instanceof MainView) {
            mvp = (MainView) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_purchase, container, false);
        // Binding, attaching and init run in this order so the view fields and the attached view
        // exist before the presenter starts working with them.
        bindView(view, new PurchasePresenter());
        getPresenter().attachView(this);
        if (getArguments() != null)
            getPresenter().init(getArguments().getString("id"));
        else
            getPresenter().init(null);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The guard skips the call when the presenter has not been created yet or its view is
        // already detached.
        if (getPresenter() != null && getPresenter().isViewAttached())
            getPresenter().stopWaitingProductFromMachine();
    }

    @Override
    public void onStop() {
        super.onStop();
        // On stop the presenter decides whether the order must be cancelled, using the same
        // attached-view guard as onPause.
        if (getPresenter() != null && getPresenter().isViewAttached())
            getPresenter().checkCancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getPresenter() != null && getPresenter().isViewAttached())
            getPresenter().startWaitingProductFromMachine();
    }

    @Override
    public void payAccepted(String token) {
        // The order is marked ready to pay even when the token is null; only a non-null token
        // starts the payment, labelled "Google Pay".
        getPresenter().setOrderReadyPay(true);
        if (token != null) getPresenter().pay(token, "Google Pay");
    }

    @Override
    public void startWaitingProduct(String machineName, String machineType) {
        modelName.setText(machineName);
        modelType.setText(machineType);
        productName.setText("Заказ создан, пожалуйста ожидайте!");
        // The card animates in and becomes visible only after the loading indicator is hidden.
        card.setAnimation(getPresenter().getAddAnimation());
        progress.hide();
        card.setVisibility(View.VISIBLE);
    }

    @Override
    public void returnToQrScreen(String reason) {
        progress.hide();
        // A null or empty reason returns immediately; any other text is shown first and onBack
        // runs only once the dialog's OK is pressed.
        if (!TextUtils.isEmpty(reason)) {
            AlertUtil.showOkDialog(getContext(), reason, () -> {
                mvp.onBack();
            });
        } else mvp.onBack();
    }

    @Override
    public boolean isOrderCancel() {
        return getPresenter().isOrderCancel();
    }

    @Override
    public void cancelUp(AlertUtil.OneBtn callback) {
        // Nothing happens unless the user confirms; on confirm the presenter cancels the order
        // first, then the caller's callback runs.
        AlertUtil.showCancelDialog(getContext(), getString(R.string.hidePurchase), () -> {
            getPresenter().cancel();
            callback.result();
        });
    }

    @Override
    public void setWaterPrice(String count) {
        // Puts the water panel into the "volume chosen" state: the count, change and continue
        // buttons show and the initial show button hides.
        waterCount.setVisibility(View.VISIBLE);
        waterShow.setVisibility(View.GONE);
        waterChange.setVisibility(View.VISIBLE);
        waterContinue.setVisibility(View.VISIBLE);
        waterCount.setText(count);
    }

    @Override
    public void showWaterCost() {
        // The visibility check makes repeat calls harmless; the first call swaps the order view
        // for the water panel and resets it to the unselected state with an empty count.
        if (waterCostView.getVisibility() != View.VISIBLE) {
            orderView.setVisibility(View.GONE);
            waterCostView.setVisibility(View.VISIBLE);
            waterCount.setVisibility(View.GONE);
            waterShow.setVisibility(View.VISIBLE);
            waterChange.setVisibility(View.GONE);
            waterContinue.setVisibility(View.GONE);
            waterCount.setVisibility(View.GONE);
            waterCount.setText("");
        }
    }

    @Override
    public void hideWaterCost() {
        // Runs only while the order view is hidden, swapping back from the water panel and leaving
        // its buttons in their initial state.
        if (orderView.getVisibility() != View.VISIBLE) {
            orderView.setVisibility(View.VISIBLE);
            waterCostView.setVisibility(View.GONE);
            waterCount.setVisibility(View.GONE);
            waterShow.setVisibility(View.VISIBLE);
            waterChange.setVisibility(View.GONE);
            waterContinue.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateOrder(String productImg, String productTitle, String productPrice) {
        // The product image's visibility acts as an "already filled" flag, so later calls are
        // ignored until updateStatus hides the image again; for example, updateOrder,
        // updateStatus, updateOrder fills the card twice.
        if (this.productImg.getVisibility() != View.VISIBLE) {
            this.productImg.setVisibility(View.VISIBLE);
            // A null image path falls back to the bundled large water drawable.
            GlideApp.with(this).load(productImg != null ? productImg : R.drawable.water_type_large).into(this.productImg);
            productCost.setText(productPrice);
            productName.setText(productTitle);
            productCost.setVisibility(View.VISIBLE);
            paymentSystem.setVisibility(View.VISIBLE);
            pay.setText("Оплатить");
            pay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finishOrderCoffee() {
        // The coffee and water finish screens differ only in the message; both hide the price,
        // close button and payment logo and turn the pay button into "Завершить".
        productCost.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
        productImg.setVisibility(View.VISIBLE);
        productImg.setImageResource(R.drawable.payment_success);
        productName.setText("Пожалуйста заберите свой товар. Осторожно, напитки могут быть горячими!");
        paymentSystem.setVisibility(View.GONE);
        pay.setText("Завершить");
        pay.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishOrderWater() {
        productCost.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
        productImg.setVisibility(View.VISIBLE);
        productImg.setImageResource(R.drawable.payment_success);
        productName.setText("Поставьте тару для розлива и нажмите кнопку \"Выдача\" на автомате!");
        paymentSystem.setVisibility(View.GONE);
        pay.setText("Завершить");
        pay.setVisibility(View.VISIBLE);
    }

    @Override
    public void orderCancel(String reason) {

    }

    @Override
    public void updateStatus(String text) {
        // A status message replaces the order card content, hiding the image, which lets the next
        // updateOrder fill the card again.
        productName.setText(text);
        productCost.setVisibility(View.GONE);
        productImg.setVisibility(View.GONE);
        paymentSystem.setVisibility(View.GONE);
        pay.setVisibility(View.GONE);
    }

    @Override
    public FragmentManager getManager() {
        return getFragmentManager();
    }

    @Override
    public void showAlert(String message, boolean isNeedReboot) {
        // The dialog's OK callback does nothing, so the user stays on this screen.
        AlertUtil.showOkDialog(getContext(), message, () -> {
        });
    }

    @Override
    public void setGPayMethod() {
        paymentSystem.setImageResource(R.drawable.ic_google_pay_mark);
    }

    @Override
    public void setPanCardMethod() {
        // The logo is chosen by ImageUtil from the card number of the user stored in the local
        // database.
        paymentSystem.setImageResource(ImageUtil.detectPaymentSystem(App.getDataBase().userDao().getUser().getCardPan()));
    }

    @Override
    public void setBalanceMethod() {
        paymentSystem.setImageResource(R.drawable.ic_wallet);
    }

    @OnClick(R.id.paymentSystem)
    void changePaymentSystem() {
        getPresenter().changePaymentMethod();
    }

    @OnClick(R.id.close)
    void cancel() {
        // If the presenter says an order exists to cancel, the user must confirm before going
        // back; otherwise the screen returns at once, and the empty reason means no dialog is
        // shown.
        if (getPresenter().isNeedCancelOrder()) {
            cancelUp(() -> returnToQrScreen(""));
        } else returnToQrScreen("");
    }

    @OnClick(R.id.pay)
    void finish() {
        // The same button serves as "Оплатить" and "Завершить", so the presenter decides what a
        // tap means from the order state.
        getPresenter().payClick();
    }

}

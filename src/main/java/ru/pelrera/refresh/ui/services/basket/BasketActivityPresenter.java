/*
 * Presenter for BasketActivity that holds the cart adapter, the chosen address and the payment
 * method, and turns them into a Checkout. init loads the orders from DatabaseHelper, then reads
 * the stored payment parameter and selects the matching method, so the buy button can be enabled.
 * The adapter reports deletions and count changes back through OrderUpdater, and the payment sheet
 * reports a newly picked method through PayBottomSheet.PaymentMethod. getView() is cast to
 * BaseActivity wherever a context or fragment manager is needed, so the view must be an activity.
 */
package ru.pelrera.refresh.ui.services.basket;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.CartOrderAdapter;
import ru.pelrera.refresh.adapter.util.OrderUpdater;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.upsu.Address;
import ru.pelrera.refresh.model.upsu.CartOrder;
import ru.pelrera.refresh.model.upsu.Checkout;
import ru.pelrera.refresh.ui.purchase.PayBottomSheet;
import ru.pelrera.refresh.ui.services.checkout.CheckOutActivity;
import ru.pelrera.refresh.utils.AlertUtil;
import ru.pelrera.refresh.utils.SPrefUtil;
import ru.pelrera.refresh.utils.TextUtil;

public class BasketActivityPresenter extends BasePresenter<BasketView> implements OrderUpdater, PayBottomSheet.PaymentMethod {

    private Address address;
    private CartOrderAdapter adapter;
    private PayBottomSheet payBottomSheet;
    /**
     * 0 means no method has been chosen, and checkData enables buying for any other value.
     * payGooglePay sets 1, payCard 2 and payYandexEat 5.
     */
    private int paymentMethod = 0;

    public void init(RecyclerView recyclerView){
        getView().hideView();
        recyclerView.setLayoutManager(new LinearLayoutManager((BaseActivity) getView()){
            // The recycler itself never scrolls vertically.
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        adapter = new CartOrderAdapter(this);
        recyclerView.setAdapter(adapter);
        updateCart();
        calculatePaymentMethods();
    }

    private void updateCart(){
        DatabaseHelper.getOrders(data -> {
            if(data.size() > 0){
                // The adapter is cleared before the new data is added, so repeated reloads (after
                // a delete, for example) do not duplicate rows.
                adapter.clear();
                adapter.addData(data);
                calculateTotal();
                getView().showView();
            } else {
                getView().hideView();
                getView().showEmptyCart();
            }
        });
    }

    private void calculatePaymentMethods(){
        String cardPan = App.getDataBase().userDao().getUser().getCardPan();

        boolean isAllowedBonuses = false;
        // Bonuses are always passed as not allowed, and card payment is offered only when the user
        // has a stored card pan.
        payBottomSheet = PayBottomSheet.getInstanceWithoutBalance(isAllowedBonuses,  !TextUtils.isEmpty(cardPan), cardPan);
        paymentMethod = SPrefUtil.getPaymentParam((BaseActivity) getView());
        // Restores the saved choice: 2 selects the card and 5 selects payYandexEat, and both
        // enable buying. Any other value is kept in paymentMethod, but checkData is not called
        // here.
        switch (paymentMethod){
            case 2:
                payCard();
                break;
            case 5:
                payYandexEat();
                break;
        }
    }

    private void calculateTotal(){
        String currency = null;
        float totalPrice = 0;
        float totalPriceSale = 0;
        // With an empty adapter nothing is updated, and the previous price text stays.
        if (adapter.getData().size() > 0){
            for (CartOrder cartOrder: adapter.getData()) {
                // The currency is taken from the first product that has one, with "₽" used when
                // none does. Both totals add the same cartOrder.getPrice(), so the sale and full
                // prices are equal. For example, items priced 99.5 and 100.25 with no currency
                // give "₽199.75" for both.
                if(currency == null && cartOrder.getProduct().getCurrency() != null){
                    currency = cartOrder.getProduct().getCurrency().getSign();
                }
                totalPrice += cartOrder.getPrice();
                totalPriceSale += cartOrder.getPrice();
            }
            DecimalFormat df = new DecimalFormat("#.##");
            // HALF_UP rounds half up at two decimals, so 10.1 (a float a little above it) stays
            // "10.1". "#.##" drops trailing zeros, so 10.50 shows as "10.5".
            df.setRoundingMode(RoundingMode.HALF_UP);
            if(currency != null) getView().updatePrice(currency + df.format(totalPrice), currency + df.format(totalPriceSale));
            else getView().updatePrice("₽" + df.format(totalPrice), "₽" + df.format(totalPrice));

        }
    }

    public void changePaymentMethod() {
        // Does nothing before init has built the sheet. The listener is set right after show, so
        // the method the user picks is reported to this presenter.
        if(payBottomSheet != null){
            payBottomSheet.show(((BaseActivity)getView()).getSupportFragmentManager(), "bottom_sheet_pay");
            payBottomSheet.setIPaymentMethod(this);
        }
    }

    public void setAddress(Address address) {
        this.address = address;
        getView().updateAddress(address.getAddress());
    }

    public void clearAll() {
        // Orders are deleted from the database only after the user confirms the dialog.
        AlertUtil.showCancelDialog((BaseActivity)getView(), "Очистить корзину?", () -> {
                DatabaseHelper.deleteAllOrders();
                adapter.clear();
                getView().showEmptyCart();
        });
    }

    @Override
    public void deleteItem(int position) {
        // The order id is read before removeItem, since removing the row changes what the position
        // points to. updateCart then reloads the cart and shows the empty state if that was the
        // last order.
        DatabaseHelper.deleteOrder(adapter.getData().get(position).getId());
        adapter.removeItem(position);
        updateCart();
    }

    @Override
    public void countUpdate(int position) {
        // A count change only recomputes the prices from the adapter's data; nothing is written to
        // the database here.
        calculateTotal();
    }

    @Override
    public void payGooglePay() {
        paymentMethod = 1;
        getView().updatePayment("Google Pay", R.drawable.ic_google_pay_mark);
        checkData();

    }

    public void payYandexEat() {
        paymentMethod = 5;
        getView().updatePayment("Ланч Карта", R.drawable.logo_yandex_eat);
        checkData();
    }

    @Override
    public void payCard() {
        paymentMethod = 2;
        String cardPan = App.getDataBase().userDao().getUser().getCardPan();
        // The label comes from TextUtil.getCardTitle applied to the stored card pan, and 0 is
        // passed as the icon.
        getView().updatePayment(TextUtil.getCardTitle(cardPan), 0);
        checkData();
    }

    @Override
    public void balance() {

    }

    @Override
    public void newCard() {
    }

    private void checkData(){
        if(paymentMethod != 0){
            getView().activateBuy();
        } else {
            getView().deactivateBuy();
        }
    }

    public void buy(String comment) {
        // address stays null until setAddress runs, and the Checkout is built with whatever value
        // it holds.
        Checkout checkout = new Checkout(adapter.getData(), address, paymentMethod, comment);
        // The store is set only when App has a last store id.
        if(App.getLastStoreId() != null) checkout.setStore(App.getLastStoreId());

        Bundle bundle = new Bundle();
        bundle.putParcelable("info", checkout);
        Intent intent = new Intent((BaseActivity)getView(), CheckOutActivity.class).putExtras(bundle);
        ((BaseActivity) getView()).startActivityForResult(intent, 428);
    }

}

/*
 * Drives the basket screen. It loads cart orders from the local database into a BasketAdapter and
 * refreshes each order's product from the server in the background. It also totals prices and
 * tracks the chosen payment method and address, then hands a Checkout to CheckOutActivity. init
 * must run first, because it creates the adapter that updateCart, calculateTotal, deleteItem and
 * buy read. The adapter calls back through OrderUpdater, and PayBottomSheet calls back through
 * PaymentMethod. paymentMethod holds 0 for none, 1 for Google Pay, 2 for the saved card and 5 for
 * the lunch card.
 */
package ru.pelrera.refresh.ui.services.basket;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.BasketAdapter;
import ru.pelrera.refresh.adapter.util.OrderUpdater;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.upsu.Address;
import ru.pelrera.refresh.model.upsu.CartOrder;
import ru.pelrera.refresh.model.upsu.Checkout;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.ui.purchase.PayBottomSheet;
import ru.pelrera.refresh.ui.services.checkout.CheckOutActivity;
import ru.pelrera.refresh.utils.AlertUtil;
import ru.pelrera.refresh.utils.SPrefUtil;
import ru.pelrera.refresh.utils.TextUtil;

public class BasketPresenter extends BasePresenter<BasketView> implements OrderUpdater, PayBottomSheet.PaymentMethod {

    private BasketAdapter adapter;
    private Address address;
    private int paymentMethod = 0;

    private PayBottomSheet payBottomSheet;

    public void init(RecyclerView recyclerView, boolean toBuy){
        getView().hideView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override public boolean canScrollVertically() {
                return false;
            }
        });
        // Created before refresh, because refresh ends in updateCart, which fills this adapter.
        adapter = new BasketAdapter(this);
        recyclerView.setAdapter(adapter);
        refresh(toBuy);
        calculatePaymentMethods();
    }

    /**
     * Orders arrive through a callback and replace the adapter's contents; an empty result hides
     * the content and shows the empty-cart state instead of a zero total.
     */
    public void updateCart(){
        DatabaseHelper.getOrders(data -> {
            if (data.size() > 0){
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

        // The saved-card option is offered only when the stored user has a non-empty card number.
        payBottomSheet =  PayBottomSheet.getInstanceWithoutBalance(false, !TextUtils.isEmpty(cardPan), cardPan);
        paymentMethod = SPrefUtil.getPaymentParam(getContext());
        // Only 2 and 5 update the payment label and the buy button here; any other saved value
        // stays in paymentMethod without touching the view.
        switch (paymentMethod){
            case 2:
                payCard();
                break;
            case 5:
                payYandexEat();
                break;
        }
    }

    public void payYandexEat(){
        paymentMethod = 5;
        getView().updatePayment("Ланч Карта", R.drawable.logo_yandex_eat);
        checkData();
    }

    /**
     * The currency sign comes from the first order whose product has a currency, with ₽ as the
     * fallback. For example, orders of 100.5 and 49.25 with no currency give "₽149.75". With no
     * orders, or before init, the view gets nothing.
     */
    private void calculateTotal() {
        float price = 0;
        float total = 0;
        String sign = null;
        if (adapter != null && adapter.getData().size() > 0) {
            List<CartOrder> items = adapter.getData();
            for (CartOrder item : items) {
                if (sign == null && item.getProduct().getCurrency() != null) {
                    sign = item.getProduct().getCurrency().getSign();
                }
                price += item.getPrice();
                total += item.getPrice();
            }

            DecimalFormat df = new DecimalFormat("#.##");
            // HALF_UP with "#.##" rounds half up to two decimals and drops trailing zeros: 10.1
            // (a float a little above it) stays "10.1", 12.5 stays "12.5", 12.0 becomes "12".
            df.setRoundingMode(RoundingMode.HALF_UP);
            BasketView view = getView();
            if (view != null) {
                if (sign != null)
                    view.updatePrice(sign + df.format(price), sign + df.format(total));
                else
                    view.updatePrice("₽" + df.format(price), "₽" + df.format(price));
            }
        }
    }

    public void refresh(boolean toBuy) {
        getView().showProgress();
        // Orders are read on the calling thread and passed to the task as its only parameter.
        List<CartOrder> items = DatabaseHelper.getOrders();
        new AsyncTask<List<CartOrder>, Void, List<CartOrder>>() {

            @Override
            protected List<CartOrder> doInBackground(List<CartOrder>... params) {
                List<CartOrder> list = new ArrayList<>();
                try {
                    // An exception stops the loop. Items handled before it are already saved, and
                    // the rest keep their old product data, as does an item the server answers
                    // with an error (no body).
                    for (CartOrder item : params[0]) {
                        // This is a blocking call on the background thread, one request per order,
                        // in list order.
                        Service service = RestUpsu.getInstance().getApi().getService(item.getId()).execute().body();
                        if (service != null) {
                            item.setProduct(service);
                            DatabaseHelper.updateOrder(item);
                        }
                        list.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<CartOrder> orders) {
                super.onPostExecute(orders);
                updateCart();
                getView().hideProgress();
                if (toBuy)
                    buy("");
            }
        }.execute(items);
    }

    public void changePaymentMethod(){
        if (payBottomSheet != null) {
            // The view is the Basket fragment, and this presenter is attached as the callback
            // after the sheet is shown.
            payBottomSheet.show(((Fragment)getView()).getParentFragmentManager(), "bottom_sheet_pay");
            payBottomSheet.setIPaymentMethod(this);
        }
    }

    public void setAddress(Address address) {
        this.address = address;
        getView().updateAddress(address.getAddress());
    }

    public void clearAll(){
        // The cart is wiped only after the user confirms the dialog.
        AlertUtil.showCancelDialog(getContext(), "Очистить корзину?", () -> {
            DatabaseHelper.deleteAllOrders();
            adapter.clear();
            getView().showEmptyCart();
        });
    }

    @Override
    public void deleteItem(int position) {
        DatabaseHelper.deleteOrder(adapter.getData().get(position).getId());
        adapter.removeItem(position);
        updateCart();
    }

    @Override
    public void countUpdate(int count) {
        calculateTotal();
    }

    @Override
    public void payGooglePay() {
        paymentMethod = 1;
        getView().updatePayment("Google Pay", R.drawable.ic_google_pay_mark);
        checkData();
    }

    @Override
    public void payCard() {
        paymentMethod = 2;
        String cardPan = App.getDataBase().userDao().getUser().getCardPan();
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
        // Any chosen method enables buying; 0, meaning nothing chosen, disables it.
        if(paymentMethod != 0)
            getView().activateBuy();
        else
            getView().deactivateBuy();
    }

    public void buy(String comment) {
        // address is null if setAddress was never called, and the store is set only when App has a
        // last store id.
        Checkout checkout = new Checkout(adapter.getData(), address, paymentMethod, comment);
        if (App.getLastStoreId() != null)
            checkout.setStore(App.getLastStoreId());
        Bundle bundle = new Bundle();
        bundle.putParcelable("info", checkout);
        Intent intent = new Intent(getContext(), CheckOutActivity.class).putExtras(bundle);
        // Started from the fragment, so the result reaches Basket.onActivityResult under 428.
        ((Fragment) getView()).startActivityForResult(intent, 428);
    }

}

/*
 * Fragment version of the cart, working with BasketPresenter through the BasketView callbacks: the
 * presenter fills the recycler and calls back to show or hide parts, set the price and enable or
 * disable the pay button. Paying takes one of two paths, chosen when the view is created. Ordinary
 * carts go through doPayment to the presenter's refresh. Carts whose first order is from company
 * "36" need subscription dates, time and address stored in SPrefUtil, and are sent through
 * ApiHeroku as a HerokuOrder. Moves to settings, subscription parameters and payment go through
 * the hosting MainActivity's presenter, so the casts require that activity as host.
 */
package ru.pelrera.refresh.ui.services.basket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonElement;

import java.sql.Timestamp;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.model.heroku.HerokuOrder;
import ru.pelrera.refresh.model.upsu.Address;
import ru.pelrera.refresh.model.upsu.CartOrder;
import ru.pelrera.refresh.network.ApiHeroku;
import ru.pelrera.refresh.network.RestHeroku;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.utils.SPrefUtil;

public class Basket extends BaseFragment<BasketPresenter> implements BasketView {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.priceLayout)
    View priceLayout;
    @BindView(R.id.addCart)
    Button pay;
    @BindView(R.id.subParams)
    Button subParams;
    @BindView(R.id.progress)
    View progress;
    @BindView(R.id.noData)
    TextView noData;
    @BindView(R.id.textView17)
    TextView textView17;

    /**
     * Set only to true, by initSubParams during onCreateView, and read by pay to pick the
     * subscription path. Emptying the cart in sendSubOrderInfo hides the subParams button but
     * leaves this flag as it is.
     */
    private boolean isSubOrder = false;

    /**
     * Passes toBuy through the fragment arguments, which the framework keeps when it recreates the
     * fragment. onCreateView reads the flag back, with false as the default.
     */
    public static Basket getInstance(boolean toBuy) {
        Basket basket = new Basket();
        Bundle bundle = new Bundle();
        bundle.putBoolean("toBuy", toBuy);
        basket.setArguments(bundle);
        return basket;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basket, container, false);
        bindView(view, new BasketPresenter());
        // attachView comes before init so that the presenter already holds this view when init
        // runs.
        getPresenter().attachView(this);
        boolean toBuy = false;
        if(getArguments() != null) {
            toBuy = getArguments().getBoolean("toBuy", false);
        }
        getPresenter().init(recycler, toBuy);

        initSubParams();

        return view;
    }

    // Orders from company "36" are subscription orders that need extra parameters
    private void initSubParams() {
        List<CartOrder> orders = DatabaseHelper.getOrders();
        // The size check guards get(0). Only the first order is checked, so a cart with mixed
        // items is judged by its first item's company.
        if (orders.size() > 0 && orders.get(0).getProduct().getCompany().getId().equals("36")) {
            subParams.setVisibility(View.VISIBLE);
            isSubOrder = true;
        }
    }

    @OnClick(R.id.subParams)
    public void openSubParams() {
        ((MainActivity)getActivity()).getPresenter().showSubParams();
    }

    public void changePayment() {
        getPresenter().changePaymentMethod();
    }



    @OnClick(R.id.addCart)
    public void pay() {
        if (isSubOrder) {
            // All three values are read from shared preferences on every tap. If any one is still
            // null, no order is sent: a hint is shown and the subscription parameters screen opens
            // instead.
            String subDates = SPrefUtil.getSubDates(getActivity().getBaseContext());
            String subTime = SPrefUtil.getSubTime(getActivity().getBaseContext());
            String subAddress = SPrefUtil.getSubAddress(getActivity().getBaseContext());

            Log.i("SubParams", subDates + " " + subTime + " " + subAddress);

            if (subDates != null && subTime != null && subAddress != null) {
                sendSubOrderInfo();
            } else {
                Toast toast = Toast.makeText(getContext(), R.string.need_to_set_sub_params, Toast.LENGTH_SHORT);
                toast.show();
                openSubParams();
            }
        } else {
            doPayment();
        }
    }

    private void doPayment() {
        // Does nothing while the button is disabled. Only payment params 2 and 5 go on to
        // refresh(true); these are the values BasketActivityPresenter stores in payCard and
        // payYandexEat. Any other value, such as 0, opens the payment settings instead.
        if(pay.isEnabled()){
            int paymentParam = SPrefUtil.getPaymentParam(getContext());
            if(paymentParam == 5 || paymentParam == 2){
                getPresenter().refresh(true);
            } else {
                Toast toast = Toast.makeText(getContext(), R.string.need_to_add_payment_method, Toast.LENGTH_SHORT);
                toast.show();

                ((MainActivity)getActivity()).getPresenter().showSettingsPayment();
            }
        }
    }

    @Override
    public void hideView() {
        // Hides only the cart content; the progress view is switched separately by showProgress
        // and hideProgress.
        noData.setVisibility(View.GONE);
        recycler.setVisibility(View.GONE);
        textView17.setVisibility(View.GONE);
        priceLayout.setVisibility(View.GONE);
        pay.setVisibility(View.GONE);
    }

    @Override
    public void showView() {
        noData.setVisibility(View.GONE);
        recycler.setVisibility(View.VISIBLE);
        textView17.setVisibility(View.VISIBLE);
        priceLayout.setVisibility(View.VISIBLE);
        pay.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyCart() {
        // Used when the cart has no orders: everything is hidden and then only the noData text is
        // shown.
        hideView();
        noData.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateAddress(String address) {

    }

    @Override
    public void updatePayment(String method, int resIcon) {
    }

    @Override
    public void updatePrice(String sale, String price) {
        // Only the second argument is shown, because this fragment binds no view for the sale
        // value.
        this.price.setText(price);
    }

    @Override
    public void activateBuy() {
        pay.setEnabled(true);
    }

    @Override
    public void deactivateBuy() {
        pay.setEnabled(false);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BasketPresenter.buy uses 428 for CheckOutActivity. A successful result reloads
        // the cart.
        if(requestCode == 428 && resultCode == Activity.RESULT_OK){
            getPresenter().updateCart();
        }
        // A result with code 423 carries an Address under "address", which the presenter stores.
        if(requestCode == 423 && resultCode == Activity.RESULT_OK && data != null){
            Address address = data.getExtras().getParcelable("address");
            getPresenter().setAddress(address);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart is reloaded on every resume, so changes made while other screens were open are
        // shown here. While the cart is on screen, the host's back button and search are hidden.
        getPresenter().updateCart();
        ((MainActivity)getActivity()).hideBackButton();
        ((MainActivity)getActivity()).hideSearch();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity)getActivity()).hideBackButton();
    }

    private String assembleValue(String value) {
        // Turns a null or empty user field into "", so the order never carries null for name,
        // phone or email.
        if (TextUtils.isEmpty(value)) {
            return "";
        } else return value;
    }

    private void appendResponseParam(StringBuilder response, String key, String value) {
        // Every pair ends with "&", so the finished string has a trailing "&" after the last pair.
        response.append(key).append("=").append(value).append("&");
    }

    /**
     * Builds the subscription order from the first cart item and the stored parameters, then sends
     * it. On success it clears the stored dates and the whole cart. The company check repeats the
     * one in initSubParams, so nothing is sent if the first item is no longer from that company.
     */
    private void sendSubOrderInfo() {
        List<CartOrder> orders = DatabaseHelper.getOrders();
        if (orders.get(0).getProduct().getCompany().getId().equals("36")) {
            String orderName = orders.get(0).getProduct().getTitle();
            String orderPrice = String.valueOf(orders.get(0).getProduct().getPrice());
            String orderCount = String.valueOf(orders.get(0).getCount());
            String orderDates = SPrefUtil.getSubDates(getActivity().getBaseContext());
            String orderTime = SPrefUtil.getSubTime(getActivity().getBaseContext());
            String orderAddress = SPrefUtil.getSubAddress(getActivity().getBaseContext());

            // Timestamp.toString gives the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff in the
            // device's time zone; that text is sent as orderTimestamp.
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            String orderTimestamp = String.valueOf(timestamp);

            User user = App.getDataBase().userDao().getUser();
            String userName = assembleValue(user.getFirstName());
            String userPhone = assembleValue(user.getPhoneNumber());
            String userEmail = assembleValue(user.getEmail());

            StringBuilder response = new StringBuilder();
            // This query-style string is only written to the log. The request below sends the same
            // ten values as a HerokuOrder.
            response.append("url/makeOrder?");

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

            ApiHeroku apiHeroku = RestHeroku.getInstance().getApiHeroku();

            HerokuOrder order;
            order = new HerokuOrder(orderName, orderPrice, orderCount, orderDates, orderTime, orderAddress,
                    orderTimestamp, userName, userPhone, userEmail);

            // Retrofit on Android delivers this callback on the main thread, so it can change
            // views and show toasts directly.
            apiHeroku.sendSubOrderInfo(order).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    if (response.isSuccessful()) {
                        // Shown only once the orders host has taken the order.
                        Toast toast = Toast.makeText(getContext(), "-- Оплачено --", Toast.LENGTH_SHORT);
                        toast.show();

                        // Only the two date values are cleared; time and address stay in
                        // preferences. The next subscription order therefore needs only new dates
                        // before pay sends it. updateCart then reloads the now empty cart.
                        SPrefUtil.setSubDates(getActivity().getBaseContext(), null);
                        SPrefUtil.setSubDatesTv(getActivity().getBaseContext(), null);
                        DatabaseHelper.deleteAllOrders();
                        subParams.setVisibility(View.GONE);
                        getPresenter().updateCart();
                    } else {
                        // A failed status keeps the cart and the stored parameters, so the user
                        // can try paying again.
                        Toast.makeText(getContext(), R.string.orderError, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Toast.makeText(getContext(), R.string.networkError, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
}

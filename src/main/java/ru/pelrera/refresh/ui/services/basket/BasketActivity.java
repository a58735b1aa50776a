/*
 * Activity version of the cart, driven by BasketActivityPresenter through BasketView. The
 * presenter loads orders from the database into the recycler, shows the prices and the chosen
 * payment method, and enables the pay button once a method is set. The address field opens
 * AddressActivity with request code 423, and the returned address goes to the presenter. pay
 * passes the comment to the presenter's buy, which starts CheckOutActivity with request code 428;
 * a successful checkout then closes this screen.
 */
package ru.pelrera.refresh.ui.services.basket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.model.upsu.Address;
import ru.pelrera.refresh.ui.services.addresses.AddressActivity;

public class BasketActivity extends BaseActivity<BasketActivityPresenter> implements BasketView {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.address)
    EditText address;
    @BindView(R.id.comment)
    EditText comment;
    @BindView(R.id.textView13)
    TextView textView13;
    @BindView(R.id.textView14)
    TextView textView14;
    @BindView(R.id.textView15)
    TextView textView15;
    @BindView(R.id.textView16)
    TextView textView16;
    @BindView(R.id.textView17)
    TextView textView17;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.paymentSystem)
    EditText paymentSystem;
    @BindView(R.id.priceSale)
    TextView priceSale;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.addCart)
    Button pay;
    @BindView(R.id.noData)
    TextView noData;
    @BindView(R.id.deleteAll)
    ImageView deleteAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basket);
        bindView(this, new BasketActivityPresenter());
        getPresenter().attachView(this);
        getPresenter().init(recycler);
    }

    @OnClick(R.id.back)
    void back(){
        onBackPressed();
    }

    @OnClick(R.id.deleteAll)
    public void clearAll() {
        getPresenter().clearAll();
    }

    @OnClick(R.id.address)
    public void changeAddress(){
        // The address EditText acts as a button here. The picked Address comes back in
        // onActivityResult under the "address" key.
        startActivityForResult(new Intent(this, AddressActivity.class), 423);
    }

    @OnClick(R.id.paymentSystem)
    public void changePayment(){
        getPresenter().changePaymentMethod();
    }

    @OnClick(R.id.addCart)
    public void pay(){
        // Ignores taps while the presenter's checkData keeps the button disabled, which is the
        // case whenever no payment method is chosen.
        if(pay.isEnabled()){
            getPresenter().buy(comment.getText().toString());
        }
    }

    @Override
    public void hideView() {
        // INVISIBLE keeps deleteAll's space in the layout, unlike the views below, which are set
        // to GONE and take no space.
        deleteAll.setVisibility(View.INVISIBLE);
        noData.setVisibility(View.GONE);
        recycler.setVisibility(View.GONE);
        textView13.setVisibility(View.GONE);
        textView14.setVisibility(View.GONE);
        textView15.setVisibility(View.GONE);
        textView16.setVisibility(View.GONE);
        textView17.setVisibility(View.GONE);
        address.setVisibility(View.GONE);
        paymentSystem.setVisibility(View.GONE);
        comment.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        priceSale.setVisibility(View.GONE);
        price.setVisibility(View.GONE);
        pay.setVisibility(View.GONE);
    }

    @Override
    public void showView() {
        noData.setVisibility(View.GONE);
        deleteAll.setVisibility(View.VISIBLE);
        recycler.setVisibility(View.VISIBLE);
        textView13.setVisibility(View.VISIBLE);
        textView14.setVisibility(View.VISIBLE);
        textView15.setVisibility(View.VISIBLE);
        textView16.setVisibility(View.VISIBLE);
        textView17.setVisibility(View.VISIBLE);
        address.setVisibility(View.VISIBLE);
        paymentSystem.setVisibility(View.VISIBLE);
        comment.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        priceSale.setVisibility(View.VISIBLE);
        price.setVisibility(View.VISIBLE);
        pay.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyCart() {
        // Shown when the cart has no orders: every field is hidden, then only the noData text is
        // shown.
        hideView();
        noData.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateAddress(String address) {
        this.address.setText(address);
    }

    @Override
    public void updatePayment(String method, int resIcon) {
        // Only the method's text is shown. The icon resource is not used by this screen.
        paymentSystem.setText(method);
    }

    @Override
    public void updatePrice(String sale, String price) {
        this.priceSale.setText(sale);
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

    }

    @Override
    public void showProgress() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 423 && resultCode == RESULT_OK && data != null){
            Address address = data.getExtras().getParcelable("address");
            getPresenter().setAddress(address);
        }
        if(requestCode == 428 && resultCode == RESULT_OK){
            // A completed checkout ends this screen without reading the returned data.
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors adjust each view as it is
        // inflated for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}

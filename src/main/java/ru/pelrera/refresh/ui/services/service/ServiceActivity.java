/*
 * Full-screen page for a single service, with its data supplied by a ServicePresenter built from
 * the launching intent's extras. onCreate inflates the layout, binds views and click handlers, and
 * attaches the presenter. The pay and cart controls start hidden, and init is then run, or the
 * activity finishes if there are no extras. Button clicks are forwarded to the presenter, and the
 * presenter writes back through the ServiceMvp methods that toggle visibility and text. onResume
 * triggers a status refresh each time the page returns to the foreground.
 */
package ru.pelrera.refresh.ui.services.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.willy.ratingbar.ScaleRatingBar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.ui.services.basket.BasketActivity;

public class ServiceActivity extends BaseActivity<ServicePresenter> implements ServiceMvp {

    @BindView(R.id.toolbarTxt)
    TextView toolbarTxt;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.company)
    TextView company;
    @BindView(R.id.companyPhone)
    TextView companyPhone;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.shortDescription)
    TextView shortDescription;
    @BindView(R.id.showFullDescription)
    TextView showFullDescription;
    @BindView(R.id.fullDescription)
    TextView fullDescription;
    @BindView(R.id.textView24)
    TextView expTitle;
    @BindView(R.id.dateExp)
    TextView dateExp;
    @BindView(R.id.scaleRatingBar)
    ScaleRatingBar ratingBar;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.qr)
    ImageView qr;
    @BindView(R.id.pay)
    ConstraintLayout pay;
    @BindView(R.id.addCart)
    Button addCart;
    @BindView(R.id.countProductInCart)
    LinearLayout countProductInCart;
    @BindView(R.id.count)
    TextView countInCart;
    @BindView(R.id.cart)
    ImageView cart;
    @BindView(R.id.cartCount)
    TextView cartCount;
    @BindView(R.id.root)
    View root;
    @BindView(R.id.group)
    Group purchaseGroup;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context routes this activity's view inflation through ViewPump and its
        // installed interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        bindView(this, new ServicePresenter());
        getPresenter().attachView(this);
        // Pay and cart start hidden, and only showPayButton reveals them again. updateCartCount
        // also depends on the cart being visible.
        hidePayButton();
        // Without extras there is nothing to load, so the activity closes itself through closeView
        // instead of showing an empty page.
        if (getIntent().getExtras() != null) {
            getPresenter().init(getIntent().getExtras());
        } else {
            closeView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again whenever the activity returns to the front, for example
        // after coming back from BasketActivity opened by openCart. This lets the presenter
        // refresh the page.
        if (getPresenter() != null && getPresenter().isViewAttached()) {
            getPresenter().updateStatus();
        }
    }

    @OnClick(R.id.back)
    void back() {
        onBackPressed();
    }

    @OnClick(R.id.showFullDescription)
    void showFullDescription() {
        // The expansion only goes one way: the link disappears and nothing here collapses the full
        // text again.
        showFullDescription.setVisibility(View.GONE);
        fullDescription.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.addCart)
    void addToCart() {
        getPresenter().addCart();
    }

    @OnClick(R.id.minusCount)
    void minusCount() {
        getPresenter().updateCountMinus();
    }

    @OnClick(R.id.plusCount)
    void plusCount() {
        getPresenter().updateCountPlus();
    }

    @OnClick(R.id.cart)
    void openCart() {
        startActivity(new Intent(ServiceActivity.this, BasketActivity.class));
    }

    @Override
    public void setServiceName(String name) {
        toolbarTxt.setText(name);
    }

    @Override
    public void setImage(String url) {
        GlideApp.with(this).load(url).into(image);

    }

    @Override
    public void setCompany(String company) {
        this.company.setText(company);
    }

    @Override
    public void setCompanyPhone(String companyPhone) {
        this.companyPhone.setText(companyPhone);
    }

    @Override
    public void setPrice(String price, String priceOld) {
        // Shows the price as given, with no currency sign. priceOld is not displayed.
        this.price.setText(price);
    }

    @Override
    public void setShortDescription(String description) {
        this.shortDescription.setText(description);
    }

    @Override
    public void setFullDescription(String description) {
        this.fullDescription.setText(description);
    }

    @Override
    public void setRating(Float rating) {
        ratingBar.setRating(rating);
    }

    @Override
    public void setPurchaseDate(String date) {
        this.date.setText(date);
    }

    @Override
    public void showPurchaseBlock() {
        // A ConstraintLayout Group applies one visibility to every view it references, so the
        // whole purchase block is shown or hidden together.
        purchaseGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePurchaseBlock() {
        purchaseGroup.setVisibility(View.GONE);
    }

    @Override
    public void showPayButton() {
        // Pay and cart always change visibility together, and updateCartCount is gated on the
        // cart's visibility.
        pay.setVisibility(View.VISIBLE);
        cart.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePayButton() {
        pay.setVisibility(View.GONE);
        cart.setVisibility(View.GONE);
    }

    @Override
    public void updateCartCount(int count) {
        // The badge is only touched while the cart icon is visible. A count sent while it is
        // hidden is dropped, and the badge keeps its old state.
        if (cart.getVisibility() == View.VISIBLE) {
            if (count > 0) {
                // Caps the badge text: 3 shows "3", 12 shows "9+", and 0 or a negative count hides
                // the badge.
                if (count > 9) {
                    cartCount.setText("9+");
                } else {
                    cartCount.setText(String.valueOf(count));
                }
                cartCount.setVisibility(View.VISIBLE);
            } else {
                cartCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setCountProductInCart(int count) {
        // A positive count swaps the add-to-cart button for the quantity stepper, so 2 shows "2
        // шт". Zero or less restores the button.
        if (count > 0) {
            countProductInCart.setVisibility(View.VISIBLE);
            addCart.setVisibility(View.GONE);
            countInCart.setText(String.format(Locale.getDefault(), "%d шт", count));
        } else {
            countProductInCart.setVisibility(View.GONE);
            addCart.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setQrCode(Bitmap bitmap) {
        qr.setImageBitmap(bitmap);
    }

    @Override
    public void closeView() {
        // Ends the activity. It is also the fallback in onCreate when the intent carries no
        // extras.
        finish();
    }

    @Override
    public void setFavorite(boolean isFavorite) {

    }

    @Override
    public void showSubHint() {

    }

    @Override
    public FragmentManager getManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void showSnackbar(String message) {
        Snackbar.make(root, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void hideQrShowExpDate(String date) {
        // Replaces the QR code with the expiry title and the given date, making both visible.
        qr.setVisibility(View.GONE);
        expTitle.setVisibility(View.VISIBLE);
        dateExp.setText(date);
        dateExp.setVisibility(View.VISIBLE);
    }
}

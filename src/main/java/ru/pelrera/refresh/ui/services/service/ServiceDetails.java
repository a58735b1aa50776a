/*
 * Shows one service on a screen the user can drag down to close: its name, image, phone, prices,
 * descriptions, rating, purchase date, QR code or expiry date, favorite state and cart count.
 * getInstance stores the service and a background color in the arguments. onCreateView binds the
 * views, attaches a ServicePresenter and passes it those arguments, and the presenter then fills
 * the screen through the ServiceMvp setters. Clicks are forwarded to the presenter, whose answers
 * come back through the same setters. The host activity must be MainActivity, whose toolbar
 * buttons are shown on resume and hidden on stop.
 */
package ru.pelrera.refresh.ui.services.service;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.Locale;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.ui.main.MainActivity;

public class ServiceDetails extends BaseFragment<ServicePresenter> implements ServiceMvp {
    @BindView(R.id.background) View background;
    @BindView(R.id.image) ImageView image;
    @BindView(R.id.favorite) ImageView favorite;
    @BindView(R.id.service_name) TextView serviceName;
    @BindView(R.id.companyPhone) TextView companyPhone;
    @BindView(R.id.price) TextView price;
    @BindView(R.id.old_price) TextView oldPrice;
    @BindView(R.id.shortDescription) TextView shortDescription;
    @BindView(R.id.showFullDescription) ImageView showFullDescription;
    @BindView(R.id.fullDescription) TextView fullDescription;
    @BindView(R.id.textView24) TextView expTitle;
    @BindView(R.id.dateExp) TextView dateExp;
    @BindView(R.id.scaleRatingBar) ScaleRatingBar ratingBar;
    @BindView(R.id.date) TextView date;
    @BindView(R.id.qr) ImageView qr;
    @BindView(R.id.addCart) Button addCart;
    @BindView(R.id.pay) Button pay;
    @BindView(R.id.count) TextView countInCart;
    @BindView(R.id.root) View root;
    @BindView(R.id.touch) View touch;
    @BindView(R.id.group) Group purchaseGroup;
    @BindView(R.id.subHint) TextView subHint;

    /**
     * Mirrors the last value given to setFavorite; favorite() passes it to the presenter, which
     * decides the new state.
     */
    private boolean isFavorite = false;

    // Set by buy now until the service is in the cart; setCountProductInCart then opens the basket.
    private boolean buyNow = false;

    // Raw Y of the touch start, used to drag the details sheet down
    float startY = 0;

    /**
     * onCreateView reads "bgColor" through getArguments() with no null check, and the presenter
     * receives the same bundle, so the fragment must be created through this factory.
     */
    public static ServiceDetails getInstance(Service service, int bgColor) {
        ServiceDetails serviceDetails = new ServiceDetails();
        Bundle bundle = new Bundle();
        bundle.putParcelable("service", service);
        bundle.putInt("bgColor", bgColor);
        serviceDetails.setArguments(bundle);
        return serviceDetails;
    }

    /**
     * Starts false, matching a collapsed full description; each click on the arrow flips it.
     */
    private boolean isShowFullDescription = false;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // hidePayButton and init both reach bound fields and the attached presenter, so they must
        // come after bindView and attachView.
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        this.bindView(view, new ServicePresenter());
        getPresenter().attachView(this);

        // The pay button stays hidden until the presenter shows it through showPayButton or
        // updateCartCount.
        hidePayButton();

        getPresenter().init(getArguments());

        background.setBackgroundColor(getArguments().getInt("bgColor"));

        // Every branch returns true, so the strip takes the whole gesture and its touches never
        // reach views behind it.
        touch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = motionEvent.getRawY();

                        return true;
                    case MotionEvent.ACTION_UP:

                        // Positive d means the finger moved up. Example: root height 1000, down at
                        // 500, up at 650 gives d = -150 and a ratio of 0.15, so the sheet snaps
                        // back; up at 750 gives 0.25 and closes the screen.
                        float d = (startY - motionEvent.getRawY());

                        // Snap back when dragged less than 20% of the height, otherwise close
                        if(root.getHeight() != 0 && Math.abs(d/root.getHeight()) < 0.2){
                            root.setTranslationY(0);
                            root.requestLayout();
                        } else {
                            back();
                        }

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        d = (startY - motionEvent.getRawY());
                        // Only downward drags move the sheet; an upward drag leaves it where it
                        // is.
                        if(d < 0) {
                            root.setTranslationY(-d);
                            root.requestLayout();
                        }

                        Log.e(">>>>>>>>>>>.rout", (-d) + ";;;");
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        return true;
                }
                return true;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The guard lets this run safely when setUserVisibleHint calls it, and the status is
        // refreshed on every return to the screen.
        if(getPresenter() != null && getPresenter().isViewAttached()) {
            getPresenter().updateStatus();
        }

        ((MainActivity) getActivity()).showBackButton();
        ((MainActivity) getActivity()).showSearch();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Re-runs the whole of onResume when the page becomes visible while already resumed, so
        // the status refresh and toolbar buttons follow visibility as well as the lifecycle.
        if(isVisibleToUser && isResumed()){
            onResume();
        }
    }

    @Override
    public void onStop() {
        // Undoes the toolbar changes made in onResume.
        super.onStop();
        ((MainActivity) getActivity()).hideBackButton();
        ((MainActivity) getActivity()).hideSearch();
        ((MainActivity) getActivity()).hideKeyboard();
    }

    void back() {
        // Closing goes through the activity's back handling, the same as the system back key.
        getActivity().onBackPressed();
    }

    @OnClick(R.id.showFullDescription)
    void showFullDescription() {
        // The arrow points up while the text is shown and down while it is hidden.
        isShowFullDescription = !isShowFullDescription;
        if(isShowFullDescription) {
            showFullDescription.setImageResource(R.drawable.ic_arrow_up);
            fullDescription.setVisibility(View.VISIBLE);
        } else {
            showFullDescription.setImageResource(R.drawable.ic_arrow_down);
            fullDescription.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.addCart)
    void addToCart() {
        // Clears a pending buy now, so a plain add leaves the basket closed when the count comes
        // back.
        buyNow = false;
        getPresenter().addCart();
    }

    @OnClick(R.id.minus)
    void minusCount() {
        getPresenter().updateCountMinus();
    }

    @OnClick(R.id.plus)
    void plusCount() {
        getPresenter().updateCountPlus();
    }

    @OnClick(R.id.pay)
    void pay() {
        // Adds the service to the cart first; the basket opens in buy mode once it is there (the
        // cart is read off the main thread), and not when the store gate refuses it.
        buyNow = true;
        getPresenter().addCart();
    }

    void openCart() {

    }

    @OnClick(R.id.favorite)
    void favorite() {
        // Sends the current state, not the desired one.
        getPresenter().favorite(isFavorite);
    }

    @Override
    public void setServiceName(String name) {
        serviceName.setText(name);
    }

    @Override
    public void setImage(String path) {
        GlideApp.with(this).load(path).into(image);
    }

    @Override
    public void setCompany(String name) {

    }

    @Override
    public void setCompanyPhone(String phone) {
        companyPhone.setText(phone);
    }

    @Override
    public void setPrice(String priceText, String oldPriceText) {
        // Both prices go through the same format resource, and the old price is always struck
        // through.
        price.setText(getString(R.string.itemPriceMask, priceText));
        oldPrice.setText(getString(R.string.itemPriceMask, oldPriceText));

        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // A null old price means no discount: the old price is hidden and the price is black.
        // Otherwise the price turns red next to the crossed-out old price.
        if(oldPriceText == null) {
            oldPrice.setVisibility(View.GONE);
            price.setTextColor(getContext().getResources().getColor(R.color.colorBlack));
        } else {
            oldPrice.setVisibility(View.VISIBLE);
            price.setTextColor(getContext().getResources().getColor(R.color.colorRed));
        }
    }

    @Override
    public void setShortDescription(String text) {
        shortDescription.setText(text);
    }

    @Override
    public void setFullDescription(String text) {
        // Null or empty text hides the expand arrow, so a blank description can't be opened; the
        // text is set either way.
        if(TextUtils.isEmpty(text)) {
            showFullDescription.setVisibility(View.GONE);
        } else {
            showFullDescription.setVisibility(View.VISIBLE);
        }
        fullDescription.setText(text);
    }

    @Override
    public void setRating(Float rating) {
        ratingBar.setRating(rating);
    }

    @Override
    public void setPurchaseDate(String text) {
        date.setText(text);
    }

    @Override
    public void showPurchaseBlock() {
        purchaseGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePurchaseBlock() {
        purchaseGroup.setVisibility(View.GONE);
    }

    @Override
    public void showPayButton() {
        pay.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePayButton() {
        pay.setVisibility(View.GONE);
    }

    /**
     * Buy now is offered while the cart is empty; with items in it the cart is paid as a whole.
     */
    @Override
    public void updateCartCount(int size) {
        if(size > 0) {
            pay.setVisibility(View.GONE);
        } else {
            pay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setCountProductInCart(int count) {
        // Any count above zero replaces the add button with the count. Only the first such update
        // after pay() opens the basket, because buyNow is cleared before the call.
        if(count > 0) {
            addCart.setVisibility(View.GONE);

            countInCart.setText(String.format(Locale.getDefault(), "%d", count));
            if (buyNow) {
                buyNow = false;
                ((MainActivity) getActivity()).basket(true);
            }
        } else {
            // At zero the add button returns, and the count text still shows 0.
            addCart.setVisibility(View.VISIBLE);

            countInCart.setText(String.format(Locale.getDefault(), "%d", count));
        }
    }

    @Override
    public void setQrCode(Bitmap bitmap) {
        qr.setImageBitmap(bitmap);
    }

    @Override
    public void closeView() {
    }

    @Override
    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;

        if(isFavorite) {
            favorite.setImageResource(R.drawable.ic_heart_checked);
        } else {
            favorite.setImageResource(R.drawable.ic_heart);
        }
    }

    @Override
    public FragmentManager getManager() {
        // Returns the manager that holds this fragment, not its child manager.
        return getParentFragmentManager();
    }

    @Override
    public void showSnackbar(String msg) {
        // Anchored on the root view, so the message appears within this screen.
        Snackbar.make(root, msg, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void hideQrShowExpDate(String text) {
        // The expiry date takes the QR code's place, and its title is shown along with it.
        qr.setVisibility(View.GONE);
        expTitle.setVisibility(View.VISIBLE);
        dateExp.setText(text);
        dateExp.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSubHint() {
        subHint.setVisibility(View.VISIBLE);
    }
}

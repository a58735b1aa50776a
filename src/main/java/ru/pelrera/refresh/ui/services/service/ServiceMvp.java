/*
 * Lets the service presenter drive the details screen without knowing its views. The interface has
 * setters for the service's text, image, prices, rating and QR code. It also has switches for the
 * purchase block, pay button and hints, cart count updates, a fragment manager and short messages.
 * ServiceDetails implements it.
 */
package ru.pelrera.refresh.ui.services.service;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentManager;

import ru.pelrera.refresh.base.MvpView;

public interface ServiceMvp extends MvpView {

    void setServiceName(String name);

    void setImage(String path);

    void setCompany(String name);

    void setCompanyPhone(String phone);

    /**
     * In ServiceDetails a null oldPrice hides the old price and marks the price as not discounted.
     */
    void setPrice(String price, String oldPrice);

    void setShortDescription(String text);

    void setFullDescription(String text);

    void setRating(Float rating);

    void setPurchaseDate(String text);

    void showPurchaseBlock();

    void hidePurchaseBlock();

    void showPayButton();

    void hidePayButton();

    void updateCartCount(int cartCount);

    void setCountProductInCart(int countProductInCart);

    void setQrCode(Bitmap bitmap);

    void closeView();

    void setFavorite(boolean isFavorite);

    FragmentManager getManager();

    void showSnackbar(String msg);

    void hideQrShowExpDate(String msg);

    void showSubHint();

}

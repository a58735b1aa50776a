/*
 * Callbacks BasketPresenter uses to update the basket screen's prices, progress, payment label,
 * buy button, visibility and address.
 */
package ru.pelrera.refresh.ui.services.basket;

import ru.pelrera.refresh.base.MvpView;

public interface BasketView extends MvpView {

    void updatePrice(String price, String priceSale);
    void showProgress();
    void hideProgress();
    void updatePayment(String text, int icon);
    void activateBuy();
    void deactivateBuy();
    void hideView();
    void showView();
    void showEmptyCart();
    void updateAddress(String address);

}

/*
 * Lets the address presenter toggle the empty message and refresh spinner.
 */
package ru.pelrera.refresh.ui.services.addresses;

import ru.pelrera.refresh.base.MvpView;

public interface AddressView extends MvpView {
    void showNoData();
    void hideNoData();
    void startRefresh();
    void stopRefresh();
}

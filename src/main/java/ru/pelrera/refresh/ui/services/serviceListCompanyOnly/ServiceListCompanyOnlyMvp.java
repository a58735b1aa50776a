/*
 * Callbacks the presenter drives: snackbar error by resource id, spinner state, inline error text,
 * cart badge.
 */
package ru.pelrera.refresh.ui.services.serviceListCompanyOnly;

import ru.pelrera.refresh.base.MvpView;

public interface ServiceListCompanyOnlyMvp extends MvpView {

    void showError(int stringID);

    void refreshTrigger(boolean isRefresh);

    void setErrorTxt(String text);

    void updateCartValue(int value);
}

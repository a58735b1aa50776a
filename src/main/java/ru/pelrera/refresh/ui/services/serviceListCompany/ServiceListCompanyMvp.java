/*
 * View contract the presenter drives: cart badge, error messages and the spinner.
 */
package ru.pelrera.refresh.ui.services.serviceListCompany;

import ru.pelrera.refresh.base.MvpView;

public interface ServiceListCompanyMvp extends MvpView {
    void updateCartValue(int cartCount);
    void showError(int error);
    void refreshTrigger (boolean isEnable);
    void setErrorTxt(String text);
}

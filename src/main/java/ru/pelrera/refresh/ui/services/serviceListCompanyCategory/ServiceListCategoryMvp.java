/*
 * The view contract the presenter drives: a Click target for ServiceType rows plus the spinner,
 * snackbar and error-text callbacks.
 */
package ru.pelrera.refresh.ui.services.serviceListCompanyCategory;

import ru.pelrera.refresh.adapter.util.Click;
import ru.pelrera.refresh.base.MvpView;
import ru.pelrera.refresh.model.upsu.ServiceType;

public interface ServiceListCategoryMvp extends
        MvpView, Click<ServiceType> {

    @Override
    void click(ServiceType object);

    void refreshTrigger(boolean isEnable);

    void showError(int error);

    void setErrorTxt(String s);
}

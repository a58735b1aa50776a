/*
 * View contract the category presenter reports to: category or service lists, a Snackbar error by
 * resource id, spinner state and inline error text; it also receives category taps.
 */
package ru.pelrera.refresh.ui.services.serviceListCompanyCategory;

import java.util.List;

import ru.pelrera.refresh.adapter.util.Click;
import ru.pelrera.refresh.base.MvpView;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.model.upsu.ServiceType;

public interface CategoryListMvp extends MvpView, Click<ServiceType> {
    void showCategoryList(List<ServiceType> data);

    void showServiceList(List<Service> data);

    void showError(int error);

    void refreshTrigger(boolean isEnable);

    void setErrorTxt(String text);
}

/*
 * Callbacks ServicesPresenter uses: spinner state, snackbar error by resource id, error text,
 * opening a service.
 */
package ru.pelrera.refresh.ui.services.serviceList;

import ru.pelrera.refresh.base.MvpView;
import ru.pelrera.refresh.model.upsu.Service;

public interface ServicesMvp extends MvpView {

    void refreshTrigger(boolean isEnable);

    void showError(int error);

    void setErrorTxt(String text);

    void openService(Service service);
}

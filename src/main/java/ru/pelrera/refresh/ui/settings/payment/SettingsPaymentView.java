package ru.pelrera.refresh.ui.settings.payment;

import ru.pelrera.refresh.base.MvpView;

/**
 * The view only needs to show errors, given as a string resource id.
 */
public interface SettingsPaymentView extends MvpView {

    /**
     * Отобразить сообщение об ошибке
     * @param messageId ИД строки с сообщением
     */
    void showError(int messageId);

}

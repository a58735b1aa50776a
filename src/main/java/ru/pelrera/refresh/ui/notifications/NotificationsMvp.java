/*
 * View contract for the notifications screen: error snackbars by string resource and control of
 * the refresh indicator.
 */
package ru.pelrera.refresh.ui.notifications;

import androidx.annotation.StringRes;

import ru.pelrera.refresh.base.MvpView;

public interface NotificationsMvp extends MvpView {

    void showError(@StringRes int error);

    void refreshTrigger(boolean isEnable);
}

/*
 * Adds nothing to BasePresenter; it only fixes the view type to NotificationsMvp.
 */
package ru.pelrera.refresh.ui.notifications;

import ru.pelrera.refresh.base.BasePresenter;

public class NotificationsPresenter extends BasePresenter<NotificationsMvp> {

}

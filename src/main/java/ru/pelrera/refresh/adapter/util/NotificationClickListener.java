/*
 * Callbacks a notification row fires when it is tapped or deleted.
 */
package ru.pelrera.refresh.adapter.util;

import ru.pelrera.refresh.model.upsu.Notification;

public interface NotificationClickListener {
    void click(Notification notification);

    void delete(Notification notification);
}

/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message with a data map becomes a
 * Notification saved through the app database's notification DAO. When the push setting read by
 * SPrefUtil is on, the message is also posted as a system notification that opens MainActivity
 * with the notification id as an extra. onNewToken only logs that a token arrived.
 */
package ru.pelrera.refresh.network;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.model.upsu.Notification;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.utils.SPrefUtil;

public class NotificationFirebaseMessagingService extends FirebaseMessagingService {
    private final String CHANNEL_ID = "General";

    public NotificationFirebaseMessagingService() {
        super();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage.getData() != null) {
            // A missing title or body key reads as null and is stored that way.
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("body");
            Notification notification = new Notification(title, message);
            // Saving happens before the push-setting check, so a message is kept even when showing
            // notifications is turned off.
            App.getDataBase().notificationDao().insert(notification);
            if (SPrefUtil.getPush(this)) showNotification(notification);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.e(">>>>>token", "new token received");
    }

    private void showNotification(Notification n) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("notification_id", n.getId());
        // The request code is the id divided by 1000 and cast to int. For example, id 12345 gives
        // 12, and ids 12000 to 12999 share the same request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (n.getId() / 1000L), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = CHANNEL_ID;
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notification_icon))
                        .setContentTitle(n.getTitle())
                        .setContentText(n.getMessage())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon_transparent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists only updates its name and description.
        // Repeating this on every message therefore just ensures the channel exists before notify.
        NotificationChannel channel = new NotificationChannel(channelId,
                "Уведомления",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);

        // The tag is the notification id and the numeric id is fixed at 0. A message with a new id
        // adds a separate entry, while one with the same id replaces the earlier entry.
        notificationManager.notify(n.getId() + "", 0, notificationBuilder.build());
    }
}

/*
 * Robolectric tests hand push messages to NotificationFirebaseMessagingService and then check
 * three things: what is posted to the system NotificationManager, what is stored in the
 * notification table, and what MainActivity's inbox and unread badge show. receive builds a new
 * service for each message and advances the clock afterwards. stored counts table rows with raw
 * SQL, and posted lists the shadow manager's notifications, so a test can compare what was shown
 * against what was kept. Inbox rows are read through the adapter and its view holders, so the list
 * must be laid out before row is called.
 */
package ru.pelrera.refresh.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import ru.pelrera.refresh.Launcher;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.model.upsu.Notification;
import ru.pelrera.refresh.network.NotificationFirebaseMessagingService;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.notifications.Notifications;
import ru.pelrera.refresh.utils.SPrefUtil;

/** Push messages: stored and shown by the messaging service, then the inbox and its badge. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * The application gives access to the NotificationManager whose shadow posted reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // Each test starts from an empty backend and a newly signed-in customer, and with the
        // click lock cleared so inbox taps are not dropped.
        TestBackend.fresh();
        TestBackend.signIn(TestBackend.CUSTOMER);
        Shell.reset();
    }

    private void receive(String title, String body) {
        // create() runs the service's onCreate before the message is delivered.
        NotificationFirebaseMessagingService service =
                Robolectric.buildService(NotificationFirebaseMessagingService.class).create().get();
        // The message carries title and body only as data entries.
        service.onMessageReceived(new RemoteMessage.Builder("refresh@fcm.googleapis.com")
                .addData("title", title).addData("body", body).build());
        // each message takes the time of its arrival as its id
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
    }

    private int stored() {
        // COUNT(*) returns one row, so moveToFirst lands on it. try-with-resources closes the
        // cursor.
        try (Cursor cursor = App.getDataBase().query("SELECT COUNT(*) FROM notification", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static int rows(RecyclerView list) {
        // The adapter's count includes rows that are not laid out, unlike the RecyclerView's child
        // count.
        return list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // would throw here. Callers first wait for the rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<android.app.Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void receivedPushAppearsInTheInboxAndItsTapMarksItRead() throws Exception {
        receive("Скидка", "Капучино за полцены");
        assertEquals(1, posted().size());
        // The saved intent of the notification's PendingIntent is what a tap on it would launch.
        Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        TestBackend.until("the inbox", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof Notifications);
        TestBackend.until("the message in the list",
                () -> Launcher.visibleTexts(main.getWindow().getDecorView()).contains("Капучино за полцены"));
        // notification_id is read from the same tap intent, with -1 if it is absent.
        Notification message = App.getDataBase().notificationDao()
                .get(tap.getLongExtra("notification_id", -1));
        assertTrue(message.isRead());
        // With the only message read, the badge turns INVISIBLE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.notifications_count).getVisibility());
    }

    @Test
    public void pushSwitchedOffIsKeptButNotShown() {
        SPrefUtil.setPush(app, false);
        receive("Скидка", "Капучино за полцены");
        assertTrue(posted().isEmpty());
        // With push switched off, the message is still stored but nothing reaches the status bar.
        assertEquals(1, stored());
    }

    @Test
    public void inboxReadsDeletesAndSwipesAway() throws Exception {
        receive("Первое", "Раз");
        receive("Второе", "Два");
        receive("Третье", "Три");
        // No intent is passed, so the shell opens on its landing tab and only the badge shows the
        // three unread messages.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = main.findViewById(R.id.notifications_count);
        TestBackend.until("three unread", () -> "3".equals(badge.getText().toString()));
        main.findViewById(R.id.notifications).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.recycler);
        TestBackend.until("the rows", () -> rows(list) == 3);

        // newest first: a tap on a row reads it
        row(list, 0).findViewById(R.id.infoLayout).performClick();
        TestBackend.until("two unread", () -> "2".equals(badge.getText().toString()));
        // and takes its message off the status bar
        assertEquals(2, posted().size());
        // the row's delete button removes it
        row(list, 1).findViewById(R.id.delete).performClick();
        TestBackend.until("two rows", () -> rows(list) == 2);
        // and so does a swipe to the left
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
        // Trace: the list starts as Третье, Второе, Первое. Deleting row 1 removes Второе, so
        // position 1 is now Первое, and the swipe removes it.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        TestBackend.until("one row", () -> rows(list) == 1);
        List<String> texts = Launcher.visibleTexts(list);
        assertTrue(texts.contains("Третье"));
        assertFalse(texts.contains("Второе") || texts.contains("Первое"));
        // One stored row shows that the button and the swipe delete from the table, not just from
        // the list.
        assertEquals(1, stored());
    }
}

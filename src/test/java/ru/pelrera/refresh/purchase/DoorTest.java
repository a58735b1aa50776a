/*
 * Opens doors from the signed-in customer's main screen and checks the answer card: a welcome for
 * an open door and the reason for a refused one. A third test checks that nothing fails when the
 * user leaves before the answer comes. The open helper waits until the card becomes visible, which
 * marks the answer's arrival.
 */
package ru.pelrera.refresh.purchase;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelrera.refresh.Launcher;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.ui.main.MainActivity;

/**
 * A door code opens the door screen of the main screen (seeded doors: 101 open to all, 104 out of
 * order).
 */
@RunWith(RobolectricTestRunner.class)
public class DoorTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.fresh();
        TestBackend.signIn(TestBackend.CUSTOMER);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void doorOpensWithAWelcome() throws Exception {
        View door = open("101");
        assertTrue(Launcher.visibleTexts(door).contains("Иван Петров,\nДобро пожаловать!"));
        // Closing removes the door fragment, so getDoorFragment then reports null.
        door.findViewById(R.id.close).performClick();
        Launcher.idle(200);
        assertNull(activity.getDoorFragment());
    }

    @Test
    public void deniedDoorShowsTheReason() throws Exception {
        View door = open("104");
        assertTrue(Launcher.visibleTexts(door).contains("Ошибка при открытии двери\nДверь временно не работает"));
    }

    /** The answer that comes after the user went back from the door screen is let go. */
    @Test
    public void answerAfterLeavingTheDoorIsLetGo() throws Exception {
        activity.openDoor("101");
        // Pending transactions run at once so the door fragment exists before back is pressed.
        // Without this, back could act before the fragment is added.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getDoorFragment());
        // The idle gives the door's answer time to arrive after the fragment is gone. The test
        // fails only if that late answer throws.
        Launcher.idle(1000);
    }

    private View open(String id) throws InterruptedException {
        activity.openDoor(id);
        // The short idle lets the fragment transaction finish, so getDoorFragment returns a
        // fragment that has a view.
        Launcher.idle(100);
        View door = activity.getDoorFragment().getView();
        TestBackend.until("the door's answer", () -> door.findViewById(R.id.card).getVisibility() == View.VISIBLE);
        return door;
    }
}

package ru.pelrera.refresh.settings;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ru.pelrera.refresh.Launcher;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.ui.main.MainActivity;

/** The settings screen of a signed-in user, reached through the bottom bar as a user does. */
final class SettingsScreens {

    private SettingsScreens() {
    }

    /** Signs the phone in, starts the main screen and opens the settings tab (0 profile, 1 cards, 2 app). */
    static MainActivity open(String phone, int tab) throws Exception {
        TestBackend.fresh();
        TestBackend.signIn(phone);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavBar)).setSelectedItemId(R.id.settings);
        Launcher.idle(100);
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        Launcher.idle(300);
        return activity;
    }

    /** The page of the settings screen shown in the activity's container. */
    static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        Fragment settings = activity.getSupportFragmentManager().findFragmentByTag("SETTINGS");
        for (Fragment f : settings.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    /** A tap, then the main looper runs (ButterKnife's debouncing drops a tap before that). */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the alert shown last, after pressing its positive button when asked. */
    static String alert(boolean press) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        if (press) tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return message;
    }

    /** The profile as the server now holds it. */
    static User serverUser() throws Exception {
        return Rest.getInstance().getApi().getUser().execute().body();
    }
}

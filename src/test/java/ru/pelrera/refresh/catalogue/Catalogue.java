package ru.pelrera.refresh.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ru.pelrera.refresh.Launcher;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.ui.main.MainActivity;

/** The main screen of the signed-in seeded customer, and taps on what a screen shows. */
final class Catalogue {

    private Catalogue() {
    }

    /** Signs the customer in and starts the main screen (history tab). */
    static MainActivity start() throws Exception {
        TestBackend.fresh();
        TestBackend.signIn(TestBackend.CUSTOMER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.idle(200);
        return activity;
    }

    /** The main screen on the catalogue tab: company 25's categories. */
    static MainActivity open() throws Exception {
        MainActivity activity = start();
        tab(activity, R.id.purchase);
        TestBackend.until("categories", () -> shows(activity, "Снеки"));
        return activity;
    }

    static void tab(MainActivity activity, int id) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavBar)).setSelectedItemId(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scans store 1 (company 25) as the scanner hands it to the main screen. */
    static void scanStore(MainActivity activity) throws InterruptedException {
        activity.getPresenter().storeHas("1");
        TestBackend.until("store scanned", () -> App.getLastCompanyId() != null);
    }

    static List<String> texts(View root) {
        return Launcher.visibleTexts(root);
    }

    static boolean shows(MainActivity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    /** Taps the nearest clickable view around the shown text (the topmost one showing it). */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("nothing shows " + text + ": " + texts(root));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        tap(view);
    }

    /** A tap, then the main looper runs (ButterKnife's debouncing drops a tap before that). */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
    }

    /** The message of the alert shown last, after pressing its positive button when asked. */
    static String alert(boolean press) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        if (press) tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return message;
    }
}

/*
 * Checks the PIN lock on the app settings page. The switch opens a PIN dialog that wants the same
 * four digits twice, and a mismatch starts the entry over. A matched PIN turns the switch on and
 * is saved, and the next splash screen asks for it before moving on to the main screen. Closing
 * the dialog half typed keeps the lock off.
 */
package ru.pelrera.refresh.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelrera.refresh.settings.SettingsScreens.tap;
import static ru.pelrera.refresh.settings.SettingsScreens.text;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.settings.PinDialog;
import ru.pelrera.refresh.ui.settings.SettingsApp;
import ru.pelrera.refresh.ui.splash.SplashActivity;
import ru.pelrera.refresh.utils.SPrefUtil;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /** Taps the keypad's digit keys (pin0..pin9). */
    private static void type(View keypad, String digits) {
        for (char c : digits.toCharArray()) {
            // Each key is found by the resource name pin plus the digit through getIdentifier, so
            // only digit characters make sense as input.
            tap(keypad.findViewById(keypad.getResources().getIdentifier("pin" + c, "id", keypad.getContext().getPackageName())));
        }
    }

    @Test
    public void pinTypedTwiceLocksTheNextStart() throws Exception {
        MainActivity activity = SettingsScreens.open(TestBackend.CUSTOMER, 2);
        SettingsApp app = SettingsScreens.page(activity, SettingsApp.class);
        Switch pin = app.getView().findViewById(R.id.pin);
        // The lock switch starts off.
        assertFalse(pin.isChecked());
        tap(pin);
        // Tapping the switch shows the PinDialog under tag pin in the page's parent fragment
        // manager.
        PinDialog dialog = (PinDialog) app.getParentFragmentManager().findFragmentByTag("pin");
        View keypad = dialog.getView();

        type(keypad, "1234");
        // After four digits the title switches to the re-enter prompt.
        assertEquals(activity.getString(R.string.settings_reenter_pin), text(keypad, R.id.pin_title));
        type(keypad, "4321");
        // A second entry that differs gives the wrong-PIN toast, resets the title to the first
        // prompt and saves nothing.
        assertEquals(activity.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.settings_enter_pin), text(keypad, R.id.pin_title));
        assertFalse(SPrefUtil.getPin(activity));

        // Eight digits are one entry and its confirmation typed in a row.
        type(keypad, "12341234");
        TestBackend.until("PIN dialog closed", () -> app.getParentFragmentManager().findFragmentByTag("pin") == null);
        assertTrue(pin.isChecked());
        assertEquals("1234", SPrefUtil.getPincode(activity));

        // A new splash screen shows the gate, found as the latest showing dialog that has a
        // pin_title view.
        FragmentActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestBackend.until("PIN gate", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.pin_title) != null);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.pin_gate_title), text(gate.getWindow().getDecorView(), R.id.pin_title));
        type(gate.getWindow().getDecorView(), "1234");
        // The right PIN finishes the splash and starts MainActivity.
        TestBackend.until("main screen", () -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void closingThePinDialogUnfinishedLeavesTheLockOff() throws Exception {
        MainActivity activity = SettingsScreens.open(TestBackend.CUSTOMER, 2);
        SettingsApp app = SettingsScreens.page(activity, SettingsApp.class);
        Switch pin = app.getView().findViewById(R.id.pin);
        tap(pin);
        PinDialog dialog = (PinDialog) app.getParentFragmentManager().findFragmentByTag("pin");
        type(dialog.getView(), "12");
        // Dismissing after two digits must leave the switch off and no PIN flag stored.
        dialog.dismiss();
        TestBackend.until("PIN dialog closed", () -> app.getParentFragmentManager().findFragmentByTag("pin") == null);
        assertFalse(pin.isChecked());
        assertFalse(SPrefUtil.getPin(activity));
    }
}

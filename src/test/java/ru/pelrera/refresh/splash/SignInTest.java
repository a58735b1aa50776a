/*
 * Robolectric tests walk the sign-in flow of SplashActivity, reading whichever fragment fills
 * R.id.container through the top and view helpers. The stub BackendServer is restarted before each
 * test; its state (the last call code for a phone, the seed stores, the auth sessions) is read or
 * changed, partly by reflection, to steer the app. Barcode scans are fed straight into
 * AuthQrReader's private decode callback rather than a camera. Network results are awaited by
 * polling with TestBackend.until. Activities the splash starts are read from its shadow and, where
 * the flow goes on, built by Robolectric from the same intent.
 */
package ru.pelrera.refresh.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import ru.pelrera.refresh.Launcher;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.stub.BackendServer;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.splash.DeepLinkActivity;
import ru.pelrera.refresh.ui.splash.SplashActivity;
import ru.pelrera.refresh.ui.splash.fragment.Auth;
import ru.pelrera.refresh.ui.splash.fragment.AuthQr;
import ru.pelrera.refresh.ui.splash.fragment.AuthQrReader;
import ru.pelrera.refresh.ui.splash.fragment.Start;
import ru.pelrera.refresh.ui.web.WebFragment;
import ru.pelrera.refresh.utils.SPrefUtil;

/**
 * Sign-in from the launcher: phone and call code, the station's QR code, the app lock and a link.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Replaced before each test, so codes, sessions and seed changes never leak between tests; app
     * is used for shared preferences and camera permission.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    /** ButterKnife turns clicks back on by a post to the main looper; a later test needs it run. */
    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The entered code is the one the server last made for the customer's phone, so the check
     * passes only with the real code.
     */
    @Test
    public void phoneSignInWithTheCalledCodeEndsOnMain() throws Exception {
        SplashActivity activity = askForCall();
        ((EditText) view(activity, R.id.sms)).setText(server.lastCode(TestBackend.CUSTOMER));
        view(activity, R.id.login).performClick();
        TestBackend.until("station screen", () -> top(activity) instanceof AuthQr);
        // The token must be set in App and saved in preferences; the stored phone carries the
        // country prefix, so the entered 9990000001 becomes 79990000001.
        assertNotNull(App.getToken());
        assertEquals(App.getToken(), SPrefUtil.getToken(app));
        assertEquals("79990000001", App.getDataBase().userDao().getUser().getPhoneNumber());

        // A scanned link naming store 1 must lead to the station screen with its start button
        // shown.
        openReader(activity).barcodeResult(code("https://backend.example/?store=1"));
        TestBackend.until("station found", () -> top(activity) instanceof AuthQr
                && view(activity, R.id.qr_start).isShown());
        // The start button must launch MainActivity and finish the splash.
        view(activity, R.id.qr_start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCodeShowsTheErrorSignsNobodyInAndAllowsANewCall() throws Exception {
        SplashActivity activity = askForCall();
        String code = server.lastCode(TestBackend.CUSTOMER);
        ((EditText) view(activity, R.id.sms)).setText(code.equals("0000") ? "1111" : "0000");
        view(activity, R.id.login).performClick();
        TestBackend.until("error shown", () -> Launcher.visibleTexts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.codeError)));
        assertTrue(top(activity) instanceof Auth);
        // A wrong code must leave no token in preferences.
        assertNull(SPrefUtil.getToken(app));
        // a new call can be asked for once the code is edited
        ((EditText) view(activity, R.id.sms)).setText("1");
        // Editing the code field is what enables the send_sms button again.
        assertTrue(view(activity, R.id.send_sms).isEnabled());
        // a new call the server fails to make leaves the code unchecked
        Field sessions = BackendServer.class.getDeclaredField("authSessions");
        sessions.setAccessible(true);
        sessions.set(server, null);
        view(activity, R.id.send_sms).performClick();
        TestBackend.until("call failed", () -> Launcher.visibleTexts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.networkError)));
        ((EditText) view(activity, R.id.sms)).setText(code);
        // After the failed call, even the real code leaves login disabled.
        assertFalse(view(activity, R.id.login).isEnabled());
    }

    @Test
    public void rulesLinkAndTelegramOpenTheirPages() throws Exception {
        SplashActivity activity = askForCall();
        Spanned rules = (Spanned) ((TextView) view(activity, R.id.rules)).getText();
        // Clicks the first clickable span of the rules text directly, since performClick on the
        // TextView would not reach a span.
        rules.getSpans(0, rules.length(), ClickableSpan.class)[0].onClick(view(activity, R.id.rules));
        // The web fragment is added by a transaction that runs on the main looper.
        Launcher.idle(100);
        WebFragment web = (WebFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WebFragment.class.getName());
        assertEquals("https://backend.example/terms/",
                shadowOf((android.webkit.WebView) web.requireView().findViewById(R.id.webView)).getLastLoadedUrl());

        // The web fragment is dismissed first, so the telegram button is reached on the fragment
        // under it.
        web.dismiss();
        view(activity, R.id.tg_bot).performClick();
        Intent telegram = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        // The view intent must point at the t.me host.
        assertEquals("t.me", telegram.getData().getHost());
    }

    /** Store 2 has a company of its own; the door code before it is not the station's and is let go. */
    @Test
    public void storeCodeSignsInThereAndOpensItsDoorOnStart() throws Exception {
        // A door link is scanned first, then the store 2 link; only the store link may settle the
        // station.
        SplashActivity activity = onStationScreen();
        BarcodeCallback reader = openReader(activity);
        reader.barcodeResult(code("https://backend.example/open-door/104"));
        // Advances the main looper clock 2.6 s so delayed work after the first scan runs before
        // the second scan arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        reader.barcodeResult(code("https://backend.example/?store=2&door=open"));
        TestBackend.until("station found", () -> top(activity) instanceof AuthQr
                && view(activity, R.id.qr_start).isShown());
        // The scanned store becomes the favourite, and its company id is kept as the last company.
        assertEquals(Long.valueOf(2), App.getDataBase().userDao().getUser().getFavoriteMachine());
        assertEquals("41", App.getLastCompanyId());

        view(activity, R.id.qr_start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Starting from that store must end with the door-opened toast.
        TestBackend.until("door opened", () -> "Дверь открыта".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Store 3 has no company of its own: the stores that have one are offered instead. */
    @Test
    public void storeCodeWithoutCompanyListsTheStoredStoresToChoose() throws Exception {
        SplashActivity activity = storeList();
        RecyclerView list = (RecyclerView) view(activity, R.id.rvShops);
        // The two rows show the stored stores in seed order.
        assertEquals("Магазин у дома, ул. Ленина, 1", text(list.getChildAt(0)));
        assertEquals("Кофейня «Зерно», пр. Мира, 5", text(list.getChildAt(1)));

        // Picking the second row must hide the chooser, keep 2 as the last store and save it as
        // favourite, the latter asynchronously.
        list.getChildAt(1).performClick();
        TestBackend.until("station found", () -> view(activity, R.id.qr_start).isShown());
        assertFalse(view(activity, R.id.layoutChooseStore).isShown());
        assertEquals("2", App.getLastStoreId());
        TestBackend.until("favourite saved",
                () -> Long.valueOf(2).equals(App.getDataBase().userDao().getUser().getFavoriteMachine()));
    }

    /** A store chosen just before going back is kept when its answer comes. */
    @Test
    public void storeChosenBeforeGoingBackIsKept() throws Exception {
        // Holding the server's monitor blocks its handling, so the pick's request stays unanswered
        // while the screen goes back.
        SplashActivity activity = storeList();
        // the server answers once the screen is gone (it serves one request at a time)
        synchronized (server) {
            ((RecyclerView) view(activity, R.id.rvShops)).getChildAt(1).performClick();
            activity.onBackPressed();
            Launcher.idle(1000);
            // Back must return to Start before the answer comes.
            assertTrue(top(activity) instanceof Start);
        }
        // Once the lock is released the answer arrives and store 2 must still be kept.
        TestBackend.until("store kept", () -> "2".equals(App.getLastStoreId()));
    }

    /** The server refusing the chosen store as the favourite leaves the stored profile as it was. */
    @Test
    public void refusedFavouriteStoreKeepsTheProfile() throws Exception {
        SplashActivity activity = storeList();
        ((RecyclerView) view(activity, R.id.rvShops)).getChildAt(1).performClick();
        // the store's answer waits on the main looper; then the store goes from the server
        Thread.sleep(500);
        Field seed = BackendServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        // Renumbers the second seeded store to 99, under the server's lock so its thread does not
        // read the seed mid-change.
        synchronized (server) {
            ((JsonObject) seed.get(server)).getAsJsonArray("stores").get(1).getAsJsonObject().addProperty("id", 99);
        }
        TestBackend.until("refusal", () -> activity.getString(R.string.saveError).equals(ShadowToast.getTextOfLatestToast()));
        // The stored user is still the customer's, so the refusal left the profile in place.
        assertEquals("79990000001", App.getDataBase().userDao().getUser().getPhoneNumber());
    }

    @Test
    public void appLockAsksForThePinBeforeMain() throws Exception {
        // The lock is switched on with PIN 1234 in preferences before the splash starts.
        SPrefUtil.setPin(app, true);
        SPrefUtil.setPincode(app, "1234");
        TestBackend.signIn(TestBackend.CUSTOMER);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The PIN gate is a dialog, found as the latest one shown.
        TestBackend.until("PIN asked", () -> ShadowDialog.getLatestDialog() != null);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.pin_gate_title),
                ((TextView) gate.findViewById(R.id.pin_title)).getText().toString());

        // The same digits in the wrong order give the wrong_pin toast and start nothing.
        press(gate, R.id.pin4, R.id.pin3, R.id.pin2, R.id.pin1);
        assertEquals(activity.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // The right order starts MainActivity and closes the gate.
        press(gate, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4);
        TestBackend.until("main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(gate.isShowing());
    }

    @Test
    public void linkPassesThroughTheSplashToMain() throws Exception {
        TestBackend.signIn(TestBackend.CUSTOMER);
        Uri link = Uri.parse("https://backend.example/open-door/101");
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // DeepLinkActivity must forward to the splash and finish itself.
        Intent splash = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(deepLink.isFinishing());

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        TestBackend.until("main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The link must reach MainActivity as the intent's data.
        assertEquals(link, main.getData());
    }

    /** From the launcher to the code layout: the customer's phone, rules accepted, call asked. */
    private SplashActivity askForCall() throws Exception {
        // The phone is entered without its country prefix, and the rules box is checked before
        // enter is tapped.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestBackend.until("start screen", () -> top(activity) instanceof Start);
        view(activity, R.id.enter).performClick();
        TestBackend.until("phone screen", () -> top(activity) instanceof Auth);
        ((EditText) view(activity, R.id.phone)).setText("9990000001");
        ((CheckBox) view(activity, R.id.rules_agreement_checkbox)).setChecked(true);
        view(activity, R.id.enter).performClick();
        // The server holds the code once the call is asked, so its presence marks the request as
        // done.
        TestBackend.until("call asked", () -> server.lastCode(TestBackend.CUSTOMER) != null);
        // the id of the call arrives on the main looper right after
        Launcher.idle(500);
        // The code field must be shown once the call's id has arrived.
        assertTrue(view(activity, R.id.sms).isShown());
        return activity;
    }

    /** The station screen as it follows a sign-in: the start screen, then the customer signed in. */
    private SplashActivity onStationScreen() throws Exception {
        // Signs in only after the start screen is up, then opens the station screen directly as a
        // finished sign-in does.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestBackend.until("start screen", () -> top(activity) instanceof Start);
        TestBackend.signIn(TestBackend.CUSTOMER);
        activity.showAuthQr();
        TestBackend.until("station screen", () -> top(activity) instanceof AuthQr);
        return activity;
    }

    /** The station screen offering the stored stores: store 3 has no company of its own. */
    private SplashActivity storeList() throws Exception {
        SplashActivity activity = onStationScreen();
        // Store 3 has no company, so the reader must lead to the store list instead of a station.
        openReader(activity).barcodeResult(code("https://backend.example/?store=3"));
        TestBackend.until("store list", () -> top(activity) instanceof AuthQr
                && ((RecyclerView) view(activity, R.id.rvShops)).getChildCount() == 2);
        return activity;
    }

    /** Taps the scan button, with the camera allowed, and gives the reader's own decode callback. */
    private BarcodeCallback openReader(SplashActivity activity) throws Exception {
        // Without the camera permission the reader fragment would not open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        view(activity, R.id.qr_scan).performClick();
        TestBackend.until("reader", () -> top(activity) instanceof AuthQrReader);
        // Robolectric's file descriptors can't close on Java 17 without --add-opens: no beep
        Field beep = AuthQrReader.class.getDeclaredField("beep");
        beep.setAccessible(true);
        ((BeepManager) beep.get(top(activity))).setBeepEnabled(false);
        // The reader's private callback takes decoded results, so tests can pass a result without
        // a camera.
        Field callback = AuthQrReader.class.getDeclaredField("callback");
        callback.setAccessible(true);
        return (BarcodeCallback) callback.get(top(activity));
    }

    private static BarcodeResult code(String text) {
        // Raw bytes, result points and the source image are left null; only the text and the QR
        // format are filled.
        return new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    private static void press(Dialog gate, int... keys) {
        // Clicks each key in the given order without running the looper between presses.
        for (int key : keys) {
            gate.findViewById(key).performClick();
        }
    }

    /**
     * The fragment in the container, or null when none is shown yet, which the polling checks rely
     * on.
     */
    private static Fragment top(SplashActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View view(SplashActivity activity, int id) {
        // requireView throws if the top fragment has no view yet, so callers wait for the right
        // fragment first.
        return top(activity).requireView().findViewById(id);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tvStore)).getText().toString();
    }
}

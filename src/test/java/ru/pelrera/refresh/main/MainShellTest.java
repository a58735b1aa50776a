/*
 * Robolectric tests drive MainActivity for a customer who is signed in on a freshly reset test
 * backend and already holds the camera permission. They cover tab and top-bar navigation, the
 * catalogue search, scanned and deep-linked codes, the stored update flags, the profile refresh
 * and the no-check overlay. Every test opens the activity through startMain, which waits until a
 * landing fragment exists. Clicks, scans and back presses are followed by idling the main looper,
 * so posted fragment transactions run before the assertions read the container. Scanned codes go
 * straight into the QrReader's decoder callback through Shell.scan. nextStarted consumes one
 * recorded activity start per call.
 */
package ru.pelrera.refresh.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.ui.history.historyGroup.HistoryGroup;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.notifications.Notifications;
import ru.pelrera.refresh.ui.purchase.OpenDoor;
import ru.pelrera.refresh.ui.purchase.PurchaseActivity;
import ru.pelrera.refresh.ui.purchase.QrReader;
import ru.pelrera.refresh.ui.services.basket.Basket;
import ru.pelrera.refresh.ui.services.serviceListCompanyCategory.CategoryList;
import ru.pelrera.refresh.ui.services.serviceListCompanyCategory.FavoriteList;
import ru.pelrera.refresh.ui.settings.Settings;
import ru.pelrera.refresh.ui.splash.DeepLinkActivity;
import ru.pelrera.refresh.ui.support.SupportFragment;
import ru.pelrera.refresh.utils.SPrefUtil;

/** The main shell: tabs, top bar, search, the scanner tab, deep links and the update gate. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    /**
     * The application's shadow records granted permissions and started activities, and the helpers
     * below read both through shadowOf(app).
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so a test can run pause().resume() to bring the shell back to the
     * front, as happens after returning from another screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        // The backend is reset before signIn, so the customer is signed in against the state this
        // test starts from.
        TestBackend.fresh();
        TestBackend.signIn(TestBackend.CUSTOMER);
        // The camera permission is granted before any activity is built, so the QrReader tab finds
        // it already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // This clears ButterKnife's shared click lock, which a previous test may have left set, so
        // this test's first performClick is not dropped.
        Shell.reset();
    }

    private void startMain(Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible. The landing
        // fragment is still polled for afterwards, in case it is added after those callbacks
        // return.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        TestBackend.until("the landing tab", () -> main.getLastFragment() != null);
    }

    /**
     * This reports what the container holds. Screens added on top of another one, such as
     * CategoryList or Basket, are checked through getLastFragment instead.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(int id) throws Exception {
        // The looper is idled first so that posted fragment transactions run. The wait label then
        // uses the id's resource entry name: R.id.settings gives "the screen of settings".
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.until("the screen of " + main.getResources().getResourceEntryName(id),
                () -> main.getLastFragment() != null);
    }

    private void scan(String text) throws Exception {
        Shell.scan((QrReader) main.getQrReaderFragment(), text);
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so consecutive calls yield
        // successive starts, and null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachTabAndTopBarButtonOpensItsScreen() throws Exception {
        startMain(new Intent(app, MainActivity.class));
        // The shell lands on the history tab.
        assertTrue(shown() instanceof HistoryGroup);
        click(R.id.payments);
        assertTrue(shown() instanceof QrReader);
        click(R.id.purchase);
        assertTrue(main.getLastFragment() instanceof CategoryList);
        // screens added over another one hide it
        assertEquals(PixelFormat.OPAQUE, main.getLastFragment().getView().getBackground().getOpacity());
        // The search bar shows over the catalogue, and the settings check below expects it to be
        // GONE again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_layout).getVisibility());
        click(R.id.settings);
        assertTrue(shown() instanceof Settings);
        assertEquals(View.GONE, main.findViewById(R.id.search_layout).getVisibility());
        click(R.id.support);
        assertTrue(shown() instanceof SupportFragment);
        click(R.id.history);
        assertTrue(shown() instanceof HistoryGroup);

        // The top-bar buttons follow, and each one replaces the container's fragment in the same
        // way the tabs do.
        click(R.id.scan);
        assertTrue(shown() instanceof QrReader);
        click(R.id.notifications);
        assertTrue(shown() instanceof Notifications);
        click(R.id.favorites);
        assertTrue(shown() instanceof FavoriteList);
        click(R.id.basket);
        assertTrue(main.getLastFragment() instanceof Basket);
        assertEquals(PixelFormat.OPAQUE, main.getLastFragment().getView().getBackground().getOpacity());
        // the cart's own back closes it again
        main.onBackPressed();
        // The back press is handled through the looper, so the idle must run before
        // getLastFragment reflects the closed cart.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getLastFragment() instanceof FavoriteList);
    }

    @Test
    public void searchBarHandsItsTextToTheCatalogue() throws Exception {
        startMain(new Intent(app, MainActivity.class));
        click(R.id.purchase);
        // click only waits for some fragment to exist, so this waits specifically for the
        // catalogue to be the top screen.
        TestBackend.until("the catalogue", () -> main.getLastFragment() instanceof CategoryList);
        // the search goes out once the categories are in, as a user who sees them would send it
        TestBackend.until("the categories", () -> ((RecyclerView) main.getLastFragment().getView()
                .findViewById(R.id.recycler)).getChildCount() > 0);
        EditText search = main.findViewById(R.id.search);
        // The search goes out only on the icon's click, not on text entry.
        search.setText("Морс");
        main.findViewById(R.id.search_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the catalogue shows its results with the shell's back button
        TestBackend.until("search results", () -> main.findViewById(R.id.back).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shell's back button also empties the search field, which is checked right after the
        // idle.
        assertEquals("", search.getText().toString());
        TestBackend.until("the categories again", () -> main.findViewById(R.id.back).getVisibility() != View.VISIBLE);
        assertTrue(main.getLastFragment() instanceof CategoryList);
    }

    @Test
    public void scannedMachineCodeOpensPurchaseAndDoorCodeOpensTheDoor() throws Exception {
        startMain(new Intent(app, MainActivity.class));
        click(R.id.payments);
        // A machine URL starts PurchaseActivity with the path's machine id passed as the string
        // extra "id".
        scan("https://backend.example/qr-payments/machines/1/");
        Intent purchase = nextStarted();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("1", purchase.getStringExtra("id"));
        // the purchase screen covers the scanner, which takes codes again when it comes back
        controller.pause().resume();

        // A door code, unlike a machine code, stays inside the shell and puts OpenDoor into the
        // container.
        scan("https://backend.example/open-door/101");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof OpenDoor);
        // back from the door returns to the scanner, back from the scanner to the landing tab
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof QrReader);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof HistoryGroup);
        // Two back presses end on the landing tab without finishing the activity.
        assertFalse(main.isFinishing());
    }

    @Test
    public void scannedStoreThenItemBarcodeFillsTheCart() throws Exception {
        startMain(new Intent(app, MainActivity.class));
        click(R.id.payments);
        // an item before any store is refused
        scan("4600000000101");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DatabaseHelper.getOrders().isEmpty());

        // Without this pause, the next code would fall inside the hold on the previous read.
        waitHold();
        scan("https://backend.example/?store=1");
        // A store code makes the store's company the last company. The backend serves "25" for
        // store 1.
        TestBackend.until("the store's company", () -> "25".equals(App.getLastCompanyId()));
        waitHold();
        scan("4600000000101");
        // Waiting on the row count, then reading element 0, relies on the cart holding exactly
        // this one item.
        TestBackend.until("the item in the cart", () -> DatabaseHelper.getOrders().size() == 1);
        assertEquals("101", DatabaseHelper.getOrders().get(0).getId());
        TextView cartCount = main.findViewById(R.id.cartCount);
        TestBackend.until("the scanner's cart line", () -> cartCount.isShown());
        TextView badge = main.findViewById(R.id.basket_count);
        // contains is used because the badge text wraps the price of 89 in other formatting.
        TestBackend.until("the price badge", () -> badge.getText().toString().contains("89"));
    }

    @Test
    public void scannedOtherStoreBecomesTheFavourite() throws Exception {
        startMain(new Intent(app, MainActivity.class));
        click(R.id.payments);
        // A bare "store=2" with no URL around it is still taken as a store code.
        scan("store=2");
        // Long.valueOf(2).equals(...) is false rather than throwing while getFavoriteMachine is
        // still null, so the wait simply keeps polling.
        TestBackend.until("the new favourite store",
                () -> Long.valueOf(2).equals(App.getDataBase().userDao().getUser().getFavoriteMachine()));
        TestBackend.until("the store's company", () -> "41".equals(App.getLastCompanyId()));
    }

    @Test
    public void deepLinkFromColdStartOpensMachineOrDoor() throws Exception {
        // This link has no trailing slash, unlike the scanned machine URL, and it still yields id
        // "1".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://backend.example/qr-payments/machines/1"));
        startMain(followLink(link));
        Intent purchase = nextStarted();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("1", purchase.getStringExtra("id"));

        // The second startMain replaces controller and main with a new activity built from the
        // door link.
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://backend.example/open-door/101"));
        startMain(followLink(link));
        // The door screen is waited for because it arrives after the landing tab that startMain
        // already waited for.
        TestBackend.until("the door screen", () -> shown() instanceof OpenDoor);
    }

    /** The link through DeepLinkActivity and the splash to the intent that starts MainActivity. */
    private Intent followLink(Intent link) throws Exception {
        // setClass makes the view intent explicit, so the link reaches DeepLinkActivity.
        link.setClass(app, DeepLinkActivity.class);
        Robolectric.buildActivity(DeepLinkActivity.class, link).setup();
        Intent splash = nextStarted();
        // The splash class is taken from the intent that DeepLinkActivity started, then narrowed
        // with asSubclass so buildActivity accepts it.
        Robolectric.buildActivity(Class.forName(splash.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), splash).setup();
        // peekNextStartedActivity leaves the queue untouched, so polling does not lose the intent
        // that nextStarted then takes.
        TestBackend.until("the main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = nextStarted();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The link's URI must survive both hops unchanged.
        assertEquals(link.getData(), started.getData());
        return started;
    }

    @Test
    public void updateGateStoresTheNoticesAndGoesOnWithoutAStore() throws Exception {
        // flags left by an earlier launch are replaced by the served update_notices.json
        SPrefUtil.setUpdateInfo(app, true, true);
        startMain(new Intent(app, MainActivity.class));
        // Both flags were set to true above, so the required flag turning false shows the served
        // values were written.
        TestBackend.until("the served flags", () -> !SPrefUtil.isRequiredUpdate(app));
        assertFalse(SPrefUtil.isRecommendedUpdate(app));
        // Play Core finds no app store here: no update flow starts and the shell stays usable
        assertNull(nextStarted());
        assertFalse(main.isFinishing());
        // A working tab switch shows that the update check did not block the shell.
        click(R.id.payments);
        assertTrue(shown() instanceof QrReader);
    }

    @Test
    public void returningToTheShellRefreshesTheStoredProfile() throws Exception {
        startMain(new Intent(app, MainActivity.class));
        // The name is changed on the backend directly through the app's Rest API with a
        // synchronous call, so only the resume below can bring it into the local database.
        Rest.getInstance().getApi().updateUser("Пётр", null, null, null, null, null).execute();
        controller.pause().resume();
        TestBackend.until("the new name", () -> "Пётр".equals(App.getDataBase().userDao().getUser().getFirstName()));
    }

    @Test
    public void noCheckOverlayTakesTheBackPressUntilClosed() throws Exception {
        startMain(new Intent(app, MainActivity.class));
        main.showNoCheck();
        View overlay = main.findViewById(R.id.layoutNoCheck);
        assertTrue(overlay.isShown());
        // While the overlay is shown, back only hides it and does not finish the activity.
        main.onBackPressed();
        assertFalse(overlay.isShown());
        assertFalse(main.isFinishing());
        main.showNoCheck();
        // The close button is the second way out. Its click is idled before the overlay is
        // checked.
        main.findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(overlay.isShown());
    }

    /** Waits out the scanner's hold on a just-read code. */
    private static void waitHold() {
        // idleFor advances the main looper's clock and runs every task that falls due, so the
        // hold's delayed release runs without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
    }
}

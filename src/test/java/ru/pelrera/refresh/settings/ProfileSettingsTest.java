/*
 * Robolectric tests drive the profile page of the settings screen against a stub backend. Each
 * test signs a phone in through SettingsScreens.open, which restarts the backend, and then works
 * only inside the SettingsUser page's view. Taps run the main looper, and results are checked on
 * screen, on the server through serverUser, or in the local user table from App.getDataBase().
 * Saves and loads go over the network, so checks poll with TestBackend.until rather than asserting
 * right after a tap. Results of started chooser and picker screens are handed back to the main
 * activity through its shadow's receiveResult.
 */
package ru.pelrera.refresh.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelrera.refresh.settings.SettingsScreens.alert;
import static ru.pelrera.refresh.settings.SettingsScreens.serverUser;
import static ru.pelrera.refresh.settings.SettingsScreens.tap;
import static ru.pelrera.refresh.settings.SettingsScreens.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.github.dhaval2404.imagepicker.ImagePickerActivity;

import ru.pelrera.refresh.Launcher;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.adapter.MachineAdapter;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.stub.BackendServer;
import ru.pelrera.refresh.ui.favoriteMachine.FavoriteMachineChoserActivity;
import ru.pelrera.refresh.ui.history.historyGroup.HistoryGroup;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.postbox.addBox.AddBoxActivity;
import ru.pelrera.refresh.ui.services.addresses.AddressActivity;
import ru.pelrera.refresh.ui.settings.user.SettingsUser;
import ru.pelrera.refresh.ui.splash.SplashActivity;
import ru.pelrera.refresh.ui.splash.fragment.Start;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    /**
     * Set by open and read by viewMode and every test, so each test must call open before touching
     * them.
     */
    private MainActivity activity;
    private View page;

    /**
     * Tab 0 is the profile tab; page is the SettingsUser fragment's root view, so each
     * findViewById in the tests searches that page alone.
     */
    private void open(String phone) throws Exception {
        activity = SettingsScreens.open(phone, 0);
        page = SettingsScreens.page(activity, SettingsUser.class).getView();
    }

    /**
     * The tests treat the change button's label equalling R.string.change as the sign that the
     * page is out of editing, i.e. a save has ended; false means editing is still open.
     */
    private boolean viewMode() {
        return text(page, R.id.change).equals(activity.getString(R.string.change));
    }

    /**
     * A first tap on change opens editing and a second one saves; the single two-word name field
     * must reach the server as a separate first and last name.
     */
    @Test
    public void editedProfileKeepsFirstAndLastNameApartAndTheEmail() throws Exception {
        open(TestBackend.CUSTOMER);
        assertEquals("Иван Петров", text(page, R.id.name));

        tap(page.findViewById(R.id.change));
        ((EditText) page.findViewById(R.id.name)).setText("Пётр Иванов");
        tap(page.findViewById(R.id.change));
        // The save is asynchronous, so the server is read only after the page is back in view
        // mode; reading earlier could return the old profile.
        TestBackend.until("profile saved", this::viewMode);
        User user = serverUser();
        assertEquals("Пётр", user.getFirstName());
        assertEquals("Иванов", user.getLastName());

        // the name editor: only the first name changes, the e-mail it shows goes back as it was
        tap(page.findViewById(R.id.edit));
        assertEquals("ivan@example.com", text(page, R.id.edit_email));
        ((EditText) page.findViewById(R.id.edit_first_name)).setText("Ваня");
        tap(page.findViewById(R.id.save_user_info));
        // The name line joins the edited first name with the last name kept from the earlier save.
        TestBackend.until("name saved", () -> text(page, R.id.name).equals("Ваня Иванов"));
        user = serverUser();
        assertEquals("Иванов", user.getLastName());
        assertEquals("ivan@example.com", user.getEmail());

        // the screen left while a save is on its way: its answer is still stored
        tap(page.findViewById(R.id.change));
        ((EditText) page.findViewById(R.id.name)).setText("Иван Петров");
        // Unlike tap, the main looper is not run here, so nothing the save posts to the looper
        // runs before the page is replaced.
        page.findViewById(R.id.change).performClick();
        activity.changeFragment(HistoryGroup.getInstance(), "HISTORY");
        // Forces the replacement at once, so the settings page is gone before the save's answer
        // can arrive.
        activity.getSupportFragmentManager().executePendingTransactions();
        // The page is no longer shown, so the answer is checked in the local user table instead.
        TestBackend.until("stored", () -> "Петров".equals(App.getDataBase().userDao().getUser().getLastName()));
    }

    /**
     * A pick cancelled with RESULT_CANCELED and null data must leave the page editing with its
     * change button enabled; a real pick then goes through FavoriteMachineChoserActivity.
     */
    @Test
    public void favouriteStoreIsPickedAndACancelledPickSavesNothing() throws Exception {
        open(TestBackend.CUSTOMER);
        // The store title arrives asynchronously after the page opens, so it is polled.
        TestBackend.until("store title", () -> text(page, R.id.favoriteMachine).equals("Магазин у дома, ул. Ленина, 1"));
        tap(page.findViewById(R.id.change));

        tap(page.findViewById(R.id.favoriteMachine));
        ShadowActivity main = shadowOf(activity);
        // Pops the intent that the tap launched; receiveResult hands the activity a cancel for
        // that same intent.
        Intent chooser = main.getNextStartedActivityForResult().intent;
        main.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        TestBackend.until("nothing saved", () -> !viewMode() && page.findViewById(R.id.change).isEnabled());

        tap(page.findViewById(R.id.favoriteMachine));
        chooser = main.getNextStartedActivityForResult().intent;
        assertEquals(FavoriteMachineChoserActivity.class.getName(), chooser.getComponent().getClassName());
        // Built from the same intent, so the chooser gets any extras the page put into it.
        FragmentActivity list = Robolectric.buildActivity(FavoriteMachineChoserActivity.class, chooser).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // the service store (company -1) is left out
        TestBackend.until("stores listed", () -> recycler.getAdapter().getItemCount() == 2);
        ((SearchView) list.findViewById(R.id.editText)).setQuery("зерно", false);
        // The query narrows the two listed stores to the single one it matches.
        TestBackend.until("search", () -> recycler.getAdapter().getItemCount() == 1);
        // A RecyclerView lays out no children until measured and laid out, and
        // findViewHolderForAdapterPosition would return null without these two calls.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 720, 1280);
        tap(recycler.findViewHolderForAdapterPosition(0).itemView);
        // Picking a row must finish the chooser; its result code and intent are then delivered to
        // the main activity by hand.
        assertTrue(list.isFinishing());
        main.receiveResult(chooser, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        // Checked without waiting: the title is set from the result before the save finishes.
        assertEquals("Кофейня «Зерно», пр. Мира, 5", text(page, R.id.favoriteMachine));
        TestBackend.until("store saved", this::viewMode);
        User user = serverUser();
        // The favourite holds the picked store's id, and the unchanged names show the favourite
        // save did not overwrite the rest of the profile.
        assertEquals(Long.valueOf(2), user.getFavoriteMachine());
        assertEquals("Иван", user.getFirstName());
        assertEquals("Петров", user.getLastName());
    }

    @Test
    public void pickedPhotoIsUploaded() throws Exception {
        open(TestBackend.CUSTOMER);
        // Read from the server before any pick, so the upload can be told apart by a changed
        // value.
        String before = serverUser().getPhoto();
        tap(page.findViewById(R.id.photo));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity pickerScreen = Robolectric.buildActivity(ImagePickerActivity.class, picker).setup().get();
        Intent system = shadowOf(pickerScreen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());

        File png = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 300 by 200 bitmap written as PNG; the quality argument does not affect PNG output.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(pickerScreen).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The picker screen must have accepted the file and set RESULT_OK before its result is
        // passed on.
        assertEquals(Activity.RESULT_OK, shadowOf(pickerScreen).getResultCode());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, shadowOf(pickerScreen).getResultIntent());

        // Waits for the stored photo to differ from the earlier one, then requires the server to
        // hold that same value.
        TestBackend.until("photo uploaded", () -> !before.equals(App.getDataBase().userDao().getUser().getPhoto()));
        assertEquals(App.getDataBase().userDao().getUser().getPhoto(), serverUser().getPhoto());
    }

    /**
     * A courier's profile page has the postbox button opening AddBoxActivity, and the city field
     * opens AddressActivity.
     */
    @Test
    public void courierGetsTheParcelButtonAndTheCityOpensTheAddresses() throws Exception {
        open(TestBackend.COURIER);
        tap(page.findViewById(R.id.postbox));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddBoxActivity.class.getName(), next.getComponent().getClassName());
        tap(page.findViewById(R.id.city));
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signOutReturnsToTheStart() throws Exception {
        open(TestBackend.CUSTOMER);
        // The customer's page keeps the postbox button invisible, the counterpart of the courier
        // test.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.postbox).getVisibility());
        tap(page.findViewById(R.id.exit));
        // alert(true) presses the dialog's positive button and returns the message it showed.
        assertEquals(activity.getString(R.string.doYouReallyExit), alert(true));

        // Signing out clears both the token and the stored user.
        assertNull(App.getToken());
        assertNull(App.getDataBase().userDao().getUser());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Builds the splash from the intent that was started, as the system would, and waits for
        // it to settle on the Start fragment.
        FragmentActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        TestBackend.until("start screen", () ->
                splash.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Start);
    }

    /** Two pages of stores, a service store left out of the first: each of the other 50 shows once. */
    @Test
    public void storesOfTwoPagesShowOnceEach() throws Exception {
        // The server must be fresh and the customer signed in before its seed is extended, so the
        // list loads the larger seed.
        BackendServer server = TestBackend.fresh();
        TestBackend.signIn(TestBackend.CUSTOMER);
        // Reaches the server's private seed JSON so the stores outnumber one page.
        Field seed = BackendServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        JsonArray stores = ((JsonObject) seed.get(server)).getAsJsonArray("stores");
        // Adds 48 copies of the second seeded store with ids 4 to 51; the three seeded stores plus
        // 48 make 51, and leaving out the service store gives the 50 expected below.
        for (int id = 4; id <= 51; id++) {
            JsonObject store = stores.get(1).getAsJsonObject().deepCopy();
            store.addProperty("id", id);
            stores.add(store);
        }
        // Opened directly with no intent, not through the settings page.
        FragmentActivity list = Robolectric.buildActivity(FavoriteMachineChoserActivity.class).setup().get();
        TestBackend.until("stores listed", () -> text(list.findViewById(R.id.root), R.id.toolbarTxt).equals("Выбор Ситикапсулы"));
        MachineAdapter adapter = (MachineAdapter) ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter();
        assertEquals(50, adapter.getItemCount());
        // a search emptied before the last page came: that page still shows each store once
        adapter.getFilter().filter("");
        // Filter runs its work on a worker thread and publishes on the main looper, so the looper
        // is idled before loadFinish.
        Launcher.idle(100);
        // A further loadFinish after the emptied search must leave the count at 50, not repeat
        // stores.
        adapter.loadFinish();
        assertEquals(50, adapter.getItemCount());
    }
}

/*
 * Drives the cart and address screens under Robolectric with a signed-in user. Activities are
 * built directly with the intents their callers record, and taps go through CartSteps. A screen
 * started for a result is opened from the recorded request, and answer then hands its result back.
 * The tests follow an address, a card and a comment from the cart to checkout, and clear the cart.
 * They also create, edit and delete an address with a city, and show the city list when the seed
 * has no cities. The last test checks that a recycled cart row drops its old photo.
 */
package ru.pelrera.refresh.cart;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelrera.refresh.cart.CartSteps.row;
import static ru.pelrera.refresh.cart.CartSteps.started;
import static ru.pelrera.refresh.cart.CartSteps.tap;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.adapter.CartOrderAdapter;
import ru.pelrera.refresh.adapter.holder.CartOrderHolder;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.upsu.Address;
import ru.pelrera.refresh.model.upsu.CartOrder;
import ru.pelrera.refresh.model.upsu.Checkout;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.stub.BackendServer;
import ru.pelrera.refresh.ui.services.addresses.AddressActivity;
import ru.pelrera.refresh.ui.services.addresses.add.AddAddressActivity;
import ru.pelrera.refresh.ui.services.addresses.citys.CityActivity;
import ru.pelrera.refresh.ui.services.basket.BasketActivity;
import ru.pelrera.refresh.ui.services.checkout.CheckOutActivity;

/** The cart screen (address, payment sheet, comment, clear all) and the delivery addresses. */
@RunWith(RobolectricTestRunner.class)
public class CartScreenAddressTest {

    /**
     * The application context from Robolectric is used to build each intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // Runs before every test, so each screen opens signed in against freshly seeded data.
        CartSteps.signIn();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start and resume, so the screen's views exist and its first requests
        // are sent before the test acts.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a finished screen's result back to the one that started it. */
    private static void answer(Activity from, ShadowActivity.IntentForResult request, Activity done) {
        // Delivers the code and intent the finished screen set to the starter's onActivityResult.
        // The recorded request intent matches it to the right call. It must be called after the
        // finished screen has set its result.
        shadowOf(from).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void yes() {
        // Presses the positive button of the most recent dialog. The cast fails if that dialog is
        // not an androidx AlertDialog.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void cartScreenHandsAddressCardAndCommentToCheckout() throws Exception {
        // Two services go into the cart. Their ids reappear in the comment that checkout receives.
        CartSteps.fill("101", "102");
        BasketActivity cart = open(BasketActivity.class, new Intent(app, BasketActivity.class));
        row(cart.findViewById(R.id.recycler), "Сэндвич с курицей");

        tap(cart.findViewById(R.id.address));
        // The picker is opened from the intent the cart started it with, so it gets the same
        // extras the app would pass.
        ShadowActivity.IntentForResult pick = started(cart, AddressActivity.class);
        AddressActivity list = open(AddressActivity.class, pick.intent);
        tap(row(list.findViewById(R.id.recycler), "ул. Ленина, 1, кв. 5"));
        // Picking a row finishes the picker at once. Its result still has to be handed back before
        // the cart shows the address.
        assertTrue(list.isFinishing());
        answer(cart, pick, list);
        assertEquals("ул. Ленина, 1, кв. 5", ((TextView) cart.findViewById(R.id.address)).getText().toString());

        tap(cart.findViewById(R.id.paymentSystem));
        // The payment sheet is the fragment tagged "bottom_sheet_pay". Tapping its pay view picks
        // the saved card, whose last four digits then label the field.
        DialogFragment sheet = (DialogFragment) cart.getSupportFragmentManager().findFragmentByTag("bottom_sheet_pay");
        tap(sheet.getView().findViewById(R.id.pay));
        assertEquals("Карта •••• 4242", ((TextView) cart.findViewById(R.id.paymentSystem)).getText().toString());
        ((EditText) cart.findViewById(R.id.comment)).setText("К двери");

        tap(cart.findViewById(R.id.addCart));
        ShadowActivity.IntentForResult pay = started(cart, CheckOutActivity.class);
        // The checkout info carries the payment method and address id the cart chose.
        Checkout info = pay.intent.getParcelableExtra("info");
        assertEquals(2, info.getPaymentMethod());
        assertEquals(Integer.valueOf(1), info.getAddress());
        // The comment joins each service id with a "ServiceId=" prefix, then "Comment=" and the
        // typed text.
        assertEquals("ServiceId=101ServiceId=102Comment=К двери", info.getComment());
        // An OK result from checkout finishes the cart.
        shadowOf(cart).receiveResult(pay.intent, RESULT_OK, null);
        assertTrue(cart.isFinishing());
    }

    @Test
    public void clearAllEmptiesTheCart() throws Exception {
        CartSteps.fill("101", "102");
        BasketActivity cart = open(BasketActivity.class, new Intent(app, BasketActivity.class));
        row(cart.findViewById(R.id.recycler), "Морс клюквенный 0,5 л");
        // Clearing asks first. Only after the positive button are both the list and the stored
        // orders emptied.
        tap(cart.findViewById(R.id.deleteAll));
        assertEquals("Очистить корзину?", CartSteps.dialogText());
        yes();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.noData).getVisibility());
        assertTrue(DatabaseHelper.getOrders().isEmpty());
    }

    @Test
    public void addressCreatedEditedAndDeletedWithACityPicked() throws Exception {
        AddressActivity list = open(AddressActivity.class, new Intent(app, AddressActivity.class));
        RecyclerView rows = list.findViewById(R.id.recycler);
        row(rows, "ул. Ленина, 1, кв. 5");

        tap(list.findViewById(R.id.add));
        ShadowActivity.IntentForResult create = started(list, AddAddressActivity.class);
        AddAddressActivity add = open(AddAddressActivity.class, create.intent);
        // Saving with no city shows a dialog and leaves the screen open. The city is checked
        // before the address.
        tap(add.findViewById(R.id.save));
        assertEquals("Город обязателен для заполнения", CartSteps.dialogText());
        tap(add.findViewById(R.id.city));
        ShadowActivity.IntentForResult pickCity = started(add, CityActivity.class);
        CityActivity cities = open(CityActivity.class, pickCity.intent);
        RecyclerView cityRows = cities.findViewById(R.id.recycler);
        // The list turns visible only once the cities arrive from the server, so the test waits on
        // the main looper before counting rows.
        TestBackend.until("every city", () -> cityRows.getVisibility() == View.VISIBLE);
        assertEquals(12, cityRows.getAdapter().getItemCount());
        tap(row(cityRows, "Казань"));
        answer(add, pickCity, cities);
        assertEquals("Казань", ((TextView) add.findViewById(R.id.city)).getText().toString());
        tap(add.findViewById(R.id.save));
        assertEquals("Адрес обязателен для заполнения", CartSteps.dialogText());
        ((EditText) add.findViewById(R.id.address)).setText("ул. Баумана, 10");
        tap(add.findViewById(R.id.save));
        // The save goes to the server, and the screen finishes only after its answer, hence the
        // wait.
        TestBackend.until("saved", add::isFinishing);
        answer(list, create, add);
        // The new row has to show its city as well as its address.
        assertTrue(ru.pelrera.refresh.Launcher.visibleTexts(row(rows, "ул. Баумана, 10")).contains("Казань"));

        tap(row(rows, "ул. Баумана, 10").findViewById(R.id.edit));
        ShadowActivity.IntentForResult edit = started(list, AddAddressActivity.class);
        AddAddressActivity change = open(AddAddressActivity.class, edit.intent);
        ((EditText) change.findViewById(R.id.address)).setText("ул. Баумана, 12");
        tap(change.findViewById(R.id.save));
        TestBackend.until("changed", change::isFinishing);
        answer(list, edit, change);
        // Finding the row with the new text confirms the edit reached the list.
        row(rows, "ул. Баумана, 12");

        tap(row(rows, "ул. Баумана, 12").findViewById(R.id.edit));
        ShadowActivity.IntentForResult remove = started(list, AddAddressActivity.class);
        AddAddressActivity gone = open(AddAddressActivity.class, remove.intent);
        // Removing asks for confirmation, and the screen finishes only after the server's answer.
        tap(gone.findViewById(R.id.remove));
        yes();
        TestBackend.until("removed", gone::isFinishing);
        answer(list, remove, gone);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The list is read back through the same API client, so the server holds only the seeded
        // address as well.
        java.util.List<Address> saved = RestUpsu.getInstance().getApi().getAddresses(10, 0).execute().body().getResults();
        assertEquals(1, saved.size());
        assertEquals("ул. Ленина, 1, кв. 5", saved.get(0).getAddress());
    }

    @Test
    public void cityPickerShowsItsListWhenTheServerRefusesAPage() throws Exception {
        // Reaches BackendServer's private seed field by reflection. fresh() resets the server and
        // returns it, and dropping "cities" from its seed leaves the city request with no data.
        // The list still has to become visible.
        Field seed = BackendServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        ((JsonObject) seed.get(TestBackend.fresh())).remove("cities");
        CityActivity cities = open(CityActivity.class, new Intent(app, CityActivity.class));
        TestBackend.until("the list", () -> cities.findViewById(R.id.recycler).getVisibility() == View.VISIBLE);
    }

    /** A recycled cart row given a product with no photo no longer shows the last product's. */
    @Test
    public void recycledCartRowDropsTheLastProductsPhoto() throws Exception {
        // The photo URL is built on the server's base URL, so the image loads from the test
        // backend.
        String media = CartSteps.signIn().baseUrl() + "media/morse.png";
        // The holder is made straight from the adapter, outside any RecyclerView, with a bare
        // FrameLayout as parent.
        CartOrderHolder row = new CartOrderAdapter(null).onCreateViewHolder(new FrameLayout(app), 0);
        ImageView img = row.itemView.findViewById(R.id.img);
        Gson gson = new Gson();
        // The first product has an empty photos list but a main photo URL.
        row.bind(new CartOrder("101", gson.fromJson("{\"price\":89,\"photos\":[],\"main_photo\":{\"url\":\""
                + media + "\"}}", Service.class), 1), null);
        Drawable loading = img.getDrawable();
        // The photo loads asynchronously, so the test waits until the placeholder drawable is
        // replaced.
        TestBackend.until("photo", () -> img.getDrawable() != loading);
        Drawable photo = img.getDrawable();
        // The second product has no photo at all. Binding it to the same holder must not leave the
        // first product's drawable in place.
        row.bind(new CartOrder("102", gson.fromJson("{\"price\":250}", Service.class), 1), null);
        assertNotSame(photo, img.getDrawable());
    }
}

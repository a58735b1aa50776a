/*
 * Robolectric tests of the catalogue tab, the service details sheet, favourites, the cart
 * steppers, bought items and the subscriptions list. Each test starts the signed-in main screen
 * through Catalogue and finds views by the text they show: Catalogue.tap climbs from the topmost
 * matching TextView to the nearest clickable parent. Fragments are looked up by their tags, such
 * as SERVICES, SERVICE_DETAILS, FAVORITES, BASKET and CART_ITEM_INFO. Services come from the stub
 * backend through RestUpsu, and outcomes are checked in DatabaseHelper's orders and favourites.
 * ServiceActivity is built directly with one parcelable extra wherever a test needs it outside the
 * main screen.
 */
package ru.pelrera.refresh.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelrera.refresh.catalogue.Catalogue.shows;
import static ru.pelrera.refresh.catalogue.Catalogue.tap;
import static ru.pelrera.refresh.catalogue.Catalogue.texts;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.upsu.Favorite;
import ru.pelrera.refresh.model.upsu.Purchase;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.services.checkout.CheckOutActivity;
import ru.pelrera.refresh.ui.services.service.OrderItemDetails;
import ru.pelrera.refresh.ui.services.service.ServiceActivity;

/** Issue 8: the catalogue tab, service details, favourites, subscriptions and bought items. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * The decor view covers every fragment in the activity's window. Dialogs have their own
     * windows and are read through ShadowDialog instead.
     */
    private static View root(MainActivity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Throws a NullPointerException when no fragment has the tag, so callers wait for the fragment
     * before calling this.
     */
    private static View fragment(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The catalogue tab, then Снеки, then the sandwich's details sheet. */
    private static MainActivity openSandwich() throws Exception {
        MainActivity activity = Catalogue.open();
        tap(root(activity), "Снеки");
        TestBackend.until("snacks", () -> shows(activity, "Сэндвич с курицей"));
        // The snacks list must leave out the drink; it belongs to another category.
        assertFalse(texts(fragment(activity, "SERVICES")).contains("Морс клюквенный 0,5 л"));
        assertEquals(PixelFormat.OPAQUE, fragment(activity, "SERVICES").getBackground().getOpacity());
        tap(root(activity), "Сэндвич с курицей");
        return activity;
    }

    /**
     * A blocking call to the stub backend; the body is the parsed Service.
     */
    private static Service service(String id) throws Exception {
        return RestUpsu.getInstance().getApi().getService(id).execute().body();
    }

    /**
     * The extra key decides what the screen shows: "service" for a catalogue item, "purchase" for
     * a bought one.
     */
    private static ServiceActivity serviceActivity(MainActivity from, String key, android.os.Parcelable value) {
        return Robolectric.buildActivity(ServiceActivity.class,
                new Intent(from, ServiceActivity.class).putExtra(key, value)).setup().get();
    }

    @Test
    public void browseToAServiceAndAddItToTheCartOnlyOnceAStoreIsScanned() throws Exception {
        MainActivity activity = openSandwich();
        View sheet = fragment(activity, "SERVICE_DETAILS");
        assertTrue(texts(sheet).containsAll(Arrays.asList("Сэндвич с курицей", "+7 800 000-00-25", "189 ₽", "Свежий сэндвич")));

        tap(sheet, "В корзину");
        // Before a store is scanned, "В корзину" only shows this alert, and alert(true) dismisses
        // it with the positive button. The cart stays empty.
        assertEquals("Для добавления товара в корзину пожалуйста отсканируйте код магазина", Catalogue.alert(true));
        assertTrue(DatabaseHelper.getOrders().isEmpty());

        Catalogue.scanStore(activity);
        tap(sheet, "В корзину");
        TestBackend.until("added", () -> DatabaseHelper.findOrder("102") != null);
        // The sheet's plus raises the stored count from 1 to 2 and the shown count with it.
        tap(sheet.findViewById(R.id.plus));
        assertEquals(2, DatabaseHelper.findOrder("102").getCount());
        assertTrue(texts(sheet).contains("2"));
    }

    @Test
    public void searchShowsHitsOrNothingFoundAndClearingBringsTheCategoriesBack() throws Exception {
        MainActivity activity = Catalogue.open();
        EditText search = activity.findViewById(R.id.search);
        search.setText("морс");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "морс" matches two drinks, priced 89 and 110.
        TestBackend.until("hit", () -> shows(activity, "89 ₽") && shows(activity, "110 ₽"));
        search.setText("ананас");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestBackend.until("no hit", () -> shows(activity, "Ничего не найдено"));
        // Clearing the text brings the categories back without a search action.
        search.setText("");
        TestBackend.until("categories", () -> shows(activity, "Напитки") && !shows(activity, "Ничего не найдено"));

        // within a category the search keeps to that category
        tap(root(activity), "Снеки");
        TestBackend.until("snacks", () -> shows(activity, "Сэндвич с курицей"));
        search.setText("шоколад");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Inside Снеки, "шоколад" leaves only the 59 bar and hides the sandwich.
        TestBackend.until("bar only", () -> !shows(activity, "Сэндвич с курицей") && shows(activity, "59 ₽"));
    }

    @Test
    public void markAFavouriteFindItInFavouritesAndUnmarkIt() throws Exception {
        MainActivity activity = openSandwich();
        // Id 999 is stored but never shown. The favourites list must equal exactly the sandwich's
        // title and price, so any row for 999 would fail the check.
        DatabaseHelper.addFavorite(new Favorite("999")); // a service the server no longer has
        tap(fragment(activity, "SERVICE_DETAILS").findViewById(R.id.favorite));
        TestBackend.until("marked", () -> DatabaseHelper.getFavorites().size() == 2);

        tap(root(activity), "Избранное");
        TestBackend.until("favourites", () -> activity.getSupportFragmentManager().findFragmentByTag("FAVORITES") != null
                && texts(fragment(activity, "FAVORITES")).equals(Arrays.asList("Сэндвич с курицей", "189 ₽")));
        tap(root(activity), "Сэндвич с курицей");
        tap(fragment(activity, "SERVICE_DETAILS").findViewById(R.id.favorite));
        // Unmarking removes only the sandwich; the 999 entry stays, leaving 1.
        TestBackend.until("unmarked", () -> DatabaseHelper.getFavorites().size() == 1);
    }

    @Test
    public void buyNowShowsWithAnEmptyCartAndOpensTheBasketToPay() throws Exception {
        MainActivity activity = openSandwich();
        Catalogue.scanStore(activity);
        tap(fragment(activity, "SERVICE_DETAILS"), "Купить сейчас");
        TestBackend.until("checkout", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // "Купить сейчас" adds the item and starts CheckOutActivity from the main screen.
        assertEquals(CheckOutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestBackend.until("the basket row", () -> texts(fragment(activity, "BASKET")).contains("Сэндвич с курицей"));
        // With the sandwich now in the cart, the sheet hides its pay button, as the test name
        // says: buy-now shows only for an empty cart.
        assertEquals(View.GONE, fragment(activity, "SERVICE_DETAILS").findViewById(R.id.pay).getVisibility());
    }

    @Test
    public void aCartInAnotherCurrencyRefusesTheServiceOnTheDetailsSheet() throws Exception {
        MainActivity activity = openSandwich();
        Catalogue.scanStore(activity);
        JsonObject dollars = new Gson().toJsonTree(service("101")).getAsJsonObject();
        // Turns a copy of service 101 into a USD item, with currency id 2 and code USD, and stores
        // it as the cart's only row.
        dollars.getAsJsonObject("currency").addProperty("id", 2);
        dollars.getAsJsonObject("currency").addProperty("code", "USD");
        DatabaseHelper.addOrder(new Gson().fromJson(dollars, Service.class), 1);
        tap(fragment(activity, "SERVICE_DETAILS"), "В корзину");
        TestBackend.until("alert", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Добавленные вещи в корзине имеют другую валюту для оплаты", Catalogue.alert(true));
        // The alert refuses the sandwich, so it is never added.
        assertNull(DatabaseHelper.findOrder("102"));
    }

    @Test
    public void theGridStepperAsksBeforeMixingCompaniesInTheCart() throws Exception {
        MainActivity activity = Catalogue.open();
        DatabaseHelper.addOrder(service("107"), 1); // company 41
        tap(root(activity), "Снеки");
        TestBackend.until("snacks", () -> shows(activity, "189 ₽"));
        // The price label sits inside the grid's clickable stepper, which Catalogue.tap reaches by
        // walking up the parents.
        tap(root(activity), "189 ₽");
        Catalogue.alert(true);
        // Pressing the positive button drops the other company's item and adds the sandwich with a
        // count of 1.
        assertNull(DatabaseHelper.findOrder("107"));
        assertEquals(1, DatabaseHelper.findOrder("102").getCount());
    }

    @Test
    public void thePlusStepperStopsAtTheStockAndAtTenForUnlimitedServices() throws Exception {
        MainActivity activity = Catalogue.start();
        Catalogue.scanStore(activity);
        // Each id gets 12 plus taps after adding, each tap followed by a looper run so none is
        // debounced away. Service 102 stops at its stock of 5; unlimited 103 stops at 10.
        for (String id : new String[]{"102", "103"}) { // 5 available; unlimited
            ServiceActivity screen = serviceActivity(activity, "service", service(id));
            tap(screen.findViewById(R.id.addCart));
            TestBackend.until("added", () -> DatabaseHelper.findOrder(id) != null);
            for (int i = 0; i < 12; i++) tap(screen.findViewById(R.id.plusCount));
            assertEquals(id.equals("102") ? 5 : 10, DatabaseHelper.findOrder(id).getCount());
        }
    }

    @Test
    public void aBoughtItemShowsItsDateAndQrCodeOrItsExpiryWhenExpended() throws Exception {
        MainActivity activity = Catalogue.start();
        TestBackend.until("history", () -> shows(activity, "Шоколадный батончик"));
        tap(root(activity), "Шоколадный батончик");
        // Tapping a history row opens the OrderItemDetails fragment under the CART_ITEM_INFO tag.
        Fragment item = activity.getSupportFragmentManager().findFragmentByTag("CART_ITEM_INFO");
        assertTrue(item instanceof OrderItemDetails);
        assertEquals(PixelFormat.OPAQUE, item.getView().getBackground().getOpacity());
        TestBackend.until("qr", () -> ((ImageView) item.getView().findViewById(R.id.qr)).getDrawable() != null);
        // The sheet shows the price as "59₽", with no space, unlike the catalogue's "59 ₽".
        assertTrue(texts(item.getView()).containsAll(Arrays.asList("Шоколадный батончик", "59₽", "02.05.2024 15:10")));

        Purchase bought = item.getArguments().getParcelable("purchase");
        // the QR code is drawn from the purchase line's id
        assertEquals("12", bought.getId());
        ServiceActivity screen = serviceActivity(activity, "purchase", bought);
        TestBackend.until("qr", () -> ((ImageView) screen.findViewById(R.id.qr)).getDrawable() != null);
        // A ServiceActivity opened for a purchase shows the QR code and no pay button.
        assertEquals(View.GONE, screen.findViewById(R.id.pay).getVisibility());

        JsonObject expended = new Gson().toJsonTree(bought).getAsJsonObject();
        expended.addProperty("status", "expended");
        // A copy marked expended with an expiry timestamp; the screen must show that timestamp as
        // dd.MM.yyyy HH:mm.
        expended.addProperty("date_exp", "2024-06-01T12:00:00+00:00");
        ServiceActivity expired = serviceActivity(activity, "purchase", new Gson().fromJson(expended, Purchase.class));
        assertTrue(texts(expired.getWindow().getDecorView()).contains("01.06.2024 12:00"));
        // For an expended purchase the QR view is GONE.
        assertEquals(View.GONE, expired.findViewById(R.id.qr).getVisibility());
    }

    @Test
    public void subscriptionsListShowsCompany36sCatalogue() throws Exception {
        MainActivity activity = Catalogue.start();
        tap(root(activity), "Подписки");
        TestBackend.until("subscription types", () -> shows(activity, "Вода"));
        // The subscriptions tab lists a different catalogue from the purchase tab, so Снеки does
        // not appear.
        assertFalse(shows(activity, "Снеки"));
        tap(root(activity), "Вода");
        TestBackend.until("subscriptions", () -> shows(activity, "Вода 19 л — 8 бутылей в месяц"));
        tap(root(activity), "Вода 19 л — 4 бутыли в месяц");
        // The details sheet of a subscription service shows subHint.
        assertEquals(View.VISIBLE, fragment(activity, "SERVICE_DETAILS").findViewById(R.id.subHint).getVisibility());
    }
}

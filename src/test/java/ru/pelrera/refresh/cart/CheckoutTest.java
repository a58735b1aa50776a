/*
 * Robolectric tests of the cart tab and the checkout screen, each run against a fresh stub backend
 * that CartSteps.signIn starts before the test. A test puts services into the local cart with
 * CartSteps.fill, opens the cart through openCart, and reads the total and rows from the basket
 * fragment's views. Robolectric only records an activity start, so the test takes the
 * CheckOutActivity intent that MainActivity fired and builds that screen itself. CartSteps.bank
 * then drives the 3-D Secure exchange. Where the main screen is involved, receiveResult hands the
 * outcome back to it. SubscriptionOrderTest reuses openCart.
 */
package ru.pelrera.refresh.cart;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelrera.refresh.cart.CartSteps.tap;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import ru.pelrera.refresh.Launcher;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.upsu.Checkout;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.services.checkout.CheckOutActivity;
import ru.pelrera.refresh.ui.settings.Settings;
import ru.pelrera.refresh.utils.SPrefUtil;

/** The cart tab and checkout: saved card with 3-D Secure, a declined payment, the lunch card. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        CartSteps.signIn();
        // Records "1" and "25" as the last data. Catalogue.scanStore turns a scan of store 1 into
        // these same store and company ids, so the cart behaves as if a store were already
        // scanned.
        App.setLastData(app, "1", "25");
    }

    /**
     * The signed-in main screen with the cart tab open once its rows are in and its refresh from
     * the server is done (the refresh saves the rows it read, so a count changed before it ends
     * would be written back).
     */
    static MainActivity openCart(int rows) throws Exception {
        // setup() takes the activity through create, start and resume. getLastFragment and
        // getBasketFragment then return its fragments.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.until("the landing tab", () -> main.getLastFragment() != null);
        tap(main.findViewById(R.id.basket));
        // All three conditions must hold together: the basket view exists, the recycler shows
        // exactly rows children, and the progress bar is no longer visible. The hidden progress
        // bar is the sign that the server refresh has ended.
        TestBackend.until("the cart rows", () -> main.getBasketFragment() != null && main.getBasketFragment().getView() != null
                && ((RecyclerView) main.getBasketFragment().getView().findViewById(R.id.recycler)).getChildCount() == rows
                && main.getBasketFragment().getView().findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        // the rows the refresh re-reads from the database come back a moment later
        Launcher.idle(500);
        return main;
    }

    @Test
    public void twoServicesBoughtWithTheSavedCardThrough3DSecure() throws Exception {
        // Saves payment choice 2, the same value the declined test passes straight into Checkout.
        // The last test saves nothing, and there the pay button opens payment settings instead.
        SPrefUtil.savePaymentParam(app, 2);
        CartSteps.fill("101", "102");
        MainActivity main = openCart(2);
        View cart = main.getBasketFragment().getView();
        TextView total = cart.findViewById(R.id.priceLayout).findViewById(R.id.price);
        // 89 for the drink plus 189 for the sandwich.
        assertEquals("₽278", total.getText().toString());
        // A plain performClick with no looper run. The total is checked straight after, so the
        // plus step updates it at once: 278 + 189 = 467.
        CartSteps.row(cart.findViewById(R.id.recycler), "Сэндвич с курицей").findViewById(R.id.plusCount).performClick();
        assertEquals("₽467", total.getText().toString());

        // tap() runs the main looper after the click, so the debounced pay button accepts the next
        // tap.
        tap(cart.findViewById(R.id.addCart));
        ShadowActivity.IntentForResult pay = CartSteps.started(main, CheckOutActivity.class);
        // The screen is built from the very intent the cart fired, so it gets the same extras the
        // app would pass.
        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class, pay.intent).setup().get();
        // true makes CartSteps.bank send the ACS page's PaRes to TermUrl instead of an empty one.
        CartSteps.bank(checkout, true);
        TextView status = checkout.findViewById(R.id.textView2);
        TestBackend.until("success", () -> status.getText().toString().equals("Оплата прошла успешно"));
        // On success the local orders are already cleared before the screen finishes.
        assertTrue(DatabaseHelper.getOrders().isEmpty());
        TestBackend.until("checkout closed", checkout::isFinishing);
        assertEquals(RESULT_OK, shadowOf(checkout).getResultCode());

        // Delivers the checkout's RESULT_OK to the main screen, as the system would on return.
        // Only then does the cart show its empty state.
        shadowOf(main).receiveResult(pay.intent, RESULT_OK, null);
        TestBackend.until("the empty cart", () -> cart.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void paymentDeclinedAtTheBankIsRejectedAndBackCloses() throws Exception {
        CartSteps.fill("101", "102", "103");
        // Builds the checkout payload by hand from the three stored orders, bypassing the cart
        // tab.
        Checkout info = new Checkout(DatabaseHelper.getOrders(), null, 2, "");
        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class,
                new Intent(app, CheckOutActivity.class).putExtra("info", info)).setup().get();
        CartSteps.bank(checkout, false);
        // Waits for both conditions: the 3DS dialog fragment is gone and the latest dialog reads
        // the rejection message.
        TestBackend.until("the rejection", () -> checkout.getSupportFragmentManager().findFragmentByTag("3DS") == null
                && "Оплата была отклонена".equals(CartSteps.dialogText()));
        checkout.onBackPressed();
        assertTrue(checkout.isFinishing());
        // After a decline, back finishes the screen without RESULT_OK, and all three orders stay
        // in the cart.
        assertNotEquals(RESULT_OK, shadowOf(checkout).getResultCode());
        assertEquals(3, DatabaseHelper.getOrders().size());
    }

    @Test
    public void lunchCardOrderOpensThePartnerPage() throws Exception {
        CartSteps.fill("102");
        // Payment choice 5 sends the order to the partner page in a browser intent, with no 3-D
        // Secure step.
        Checkout info = new Checkout(DatabaseHelper.getOrders(), null, 5, "");
        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class,
                new Intent(app, CheckOutActivity.class).putExtra("info", info)).setup().get();
        TestBackend.until("the partner page", () -> shadowOf(checkout).peekNextStartedActivity() != null);
        Intent page = shadowOf(checkout).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The data string is the failure message, so a mismatch prints the address that was
        // actually opened.
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://eda.yandex.ru/inplace/corp?source=external_app&order_id=ye-"));
        assertTrue(DatabaseHelper.getOrders().isEmpty());
        // This path clears the cart and reports RESULT_OK straight away.
        assertEquals(RESULT_OK, shadowOf(checkout).getResultCode());
    }

    @Test
    public void swipedDeleteAndMinusAtOneRemoveRows() throws Exception {
        CartSteps.fill("101", "102");
        MainActivity main = openCart(2);
        View cart = main.getBasketFragment().getView();
        // Removes the drink's row (89), leaving the sandwich: 278 − 89 = 189.
        CartSteps.row(cart.findViewById(R.id.recycler), "Морс клюквенный 0,5 л").findViewById(R.id.delete).performClick();
        TestBackend.until("one row", () -> ((RecyclerView) cart.findViewById(R.id.recycler)).getChildCount() == 1);
        assertEquals("₽189", ((TextView) cart.findViewById(R.id.priceLayout).findViewById(R.id.price)).getText().toString());
        // Minus on a count of 1 removes the row. That empties the cart and the database.
        CartSteps.row(cart.findViewById(R.id.recycler), "Сэндвич с курицей").findViewById(R.id.minusCount).performClick();
        TestBackend.until("the empty cart", () -> cart.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertTrue(DatabaseHelper.getOrders().isEmpty());
    }

    @Test
    public void aServiceTheServerNoLongerHasKeepsItsRowAndTotal() throws Exception {
        // A copy of service 101 under id 999, which the stub server does not serve.
        JsonObject gone = new Gson().toJsonTree(RestUpsu.getInstance().getApi().getService("101").execute().body()).getAsJsonObject();
        gone.addProperty("id", 999);
        DatabaseHelper.addOrder(new Gson().fromJson(gone, Service.class), 1);
        MainActivity main = openCart(1);
        assertEquals("₽89", ((TextView) main.getBasketFragment().getView().findViewById(R.id.priceLayout).findViewById(R.id.price)).getText().toString());
        // The refresh leaves the stored row untouched: its title and its 89 total survive.
        assertEquals("Морс клюквенный 0,5 л", DatabaseHelper.findOrder("999").getProduct().getTitle());
    }

    @Test
    public void payWithoutAPaymentMethodOpensPaymentSettings() throws Exception {
        CartSteps.fill("101");
        MainActivity main = openCart(1);
        // No payment choice was saved in this test, so pay shows a toast and opens the SETTINGS
        // fragment.
        tap(main.getBasketFragment().getView().findViewById(R.id.addCart));
        assertEquals(app.getString(R.string.need_to_add_payment_method), ShadowToast.getTextOfLatestToast());
        TestBackend.until("payment settings", () -> main.getSupportFragmentManager().findFragmentByTag("SETTINGS") instanceof Settings);
    }
}

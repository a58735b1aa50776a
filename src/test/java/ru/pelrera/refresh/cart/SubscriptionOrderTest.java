/*
 * Robolectric tests of a cart that holds service 105, whose pay button first needs delivery
 * parameters: dates, time and address. A fresh stub backend is started before each test and kept
 * in a field so the test can read what the orders host received. One test fills the SubParams form
 * through its pickers and save buttons, pays, and checks the recorded order fields and the
 * preferences left behind. The other presets the parameters in SPrefUtil and checks that a refused
 * order leaves the cart and the saved dates as they were.
 */
package ru.pelrera.refresh.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.pelrera.refresh.cart.CartSteps.tap;

import android.app.Application;
import android.graphics.PixelFormat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.stub.BackendServer;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.purchase.SubParams;
import ru.pelrera.refresh.utils.SPrefUtil;

/** A subscription cart (company 36): delivery dates, time and address, then the orders host. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionOrderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Held so the tests can read server.subscriptionOrders(), the orders the host recorded.
     */
    private BackendServer server;

    @Before
    public void signIn() throws Exception {
        server = CartSteps.signIn();
        // Every test starts with exactly one row, which openCart(1) waits for.
        CartSteps.fill("105");
    }

    @Test
    public void orderGoesToTheOrdersHostWithItsDatesTimeAndAddress() throws Exception {
        // Reuses CheckoutTest.openCart, which also waits out the cart's refresh so the row count
        // is stable.
        MainActivity main = CheckoutTest.openCart(1);
        View cart = main.getBasketFragment().getView();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.subParams).getVisibility());
        tap(cart.findViewById(R.id.addCart));
        // With no saved parameters, pay only toasts and opens the SubParams form; nothing is sent.
        assertEquals(app.getString(R.string.need_to_set_sub_params), ShadowToast.getTextOfLatestToast());
        TestBackend.until("the delivery parameters", () -> main.getLastFragment() instanceof SubParams);
        View form = main.getLastFragment().getView();
        // The form must draw an opaque background; a see-through one would let the cart show
        // behind it.
        assertEquals(PixelFormat.OPAQUE, form.getBackground().getOpacity());

        tap(form.findViewById(R.id.pickDates));
        Calendar day = Calendar.getInstance();
        // Three days after today. The same Calendar is later formatted as yyyy-MM-dd to check
        // orderDates.
        day.add(Calendar.DATE, 3);
        ((CalendarPickerView) form.findViewById(R.id.calendar_view)).selectDate(day.getTime());
        tap(form.findViewById(R.id.saveDates));
        tap(form.findViewById(R.id.pickTime));
        ((TimePicker) form.findViewById(R.id.timePicker)).setHour(10);
        ((TimePicker) form.findViewById(R.id.timePicker)).setMinute(30);
        tap(form.findViewById(R.id.saveTime));
        tap(form.findViewById(R.id.pickAddress));
        ((EditText) form.findViewById(R.id.etAddressCity)).setText("Москва");
        ((EditText) form.findViewById(R.id.etAddressStreet)).setText("Тверская");
        ((EditText) form.findViewById(R.id.etAddressHouse)).setText("1");
        ((EditText) form.findViewById(R.id.etAddressFlat)).setText("5");
        tap(form.findViewById(R.id.saveAddress));
        tap(form.findViewById(R.id.saveSubParams));
        // Saving the form returns to the basket fragment, and the same cart view is tapped again.
        TestBackend.until("back in the cart", () -> main.getLastFragment() == main.getBasketFragment());

        tap(cart.findViewById(R.id.addCart));
        // The host must record exactly one order; a second pay would show up here as two.
        TestBackend.until("the order at the host", () -> server.subscriptionOrders().size() == 1);
        JsonObject order = server.subscriptionOrders().get(0);
        assertEquals(DateFormat.format("yyyy-MM-dd", day).toString(), order.get("orderDates").getAsString());
        assertEquals("10:30", order.get("orderTime").getAsString());
        assertEquals("г. Москва, ул. Тверская, д. 1, кв. 5", order.get("orderAddress").getAsString());
        assertEquals(TestBackend.CUSTOMER, order.get("userPhone").getAsString());
        TestBackend.until("paid", () -> "-- Оплачено --".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DatabaseHelper.getOrders().isEmpty());
        // After payment the saved dates are cleared but the saved time stays.
        assertNull(SPrefUtil.getSubDates(app));
        assertEquals("10:30", SPrefUtil.getSubTime(app));
    }

    @Test
    public void orderTheHostRefusesIsNotPaid() throws Exception {
        // Presetting dates and time lets pay go straight to the host without opening the form. The
        // empty address goes with them in the request, and this host refuses it.
        SPrefUtil.setSubDates(app, "2030-01-10");
        SPrefUtil.setSubTime(app, "10:00");
        SPrefUtil.setSubAddress(app, "");
        MainActivity main = CheckoutTest.openCart(1);
        tap(main.getBasketFragment().getView().findViewById(R.id.addCart));
        TestBackend.until("the refusal", () -> app.getString(R.string.orderError).equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the row and the saved dates are both kept.
        assertEquals(1, DatabaseHelper.getOrders().size());
        assertEquals("2030-01-10", SPrefUtil.getSubDates(app));
    }
}

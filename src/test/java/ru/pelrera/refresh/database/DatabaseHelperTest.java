/*
 * Exercises the cart through DatabaseHelper on the app's Room database: lines are added per
 * service, found by service id, updated, replaced when the same service is added again, and
 * deleted one by one or all at once. A second test checks that the callback form of getOrders
 * hands its result back on the main thread.
 */
package ru.pelrera.refresh.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelrera.refresh.model.upsu.CartOrder;
import ru.pelrera.refresh.model.upsu.Service;

/**
 * The cart through App's real Room database.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private static Service service(String id, float price) {
        // Builds a Service from JSON, as the network layer would, with a company id so the stored
        // product keeps its company.
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"title\":\"Кофе\",\"price\":" + price
                + ",\"company\":{\"id\":\"25\"}}", Service.class);
    }

    @Test
    public void cartLinesAreAddedUpdatedAndDeleted() {
        DatabaseHelper.addOrder(service("7", 120.5f), 2);
        DatabaseHelper.addOrder(service("8", 10f), 1);

        CartOrder coffee = DatabaseHelper.findOrder("7");
        assertEquals(2, coffee.getCount());
        assertEquals("Кофе", coffee.getProduct().getTitle());
        assertEquals("25", coffee.getProduct().getCompany().getId());
        // The line's price is the unit price times the count: 120.5 × 2 = 241.
        assertEquals(241f, coffee.getPrice(), 0.001f);

        coffee.setCount(3);
        DatabaseHelper.updateOrder(coffee);
        assertEquals(3, DatabaseHelper.findOrder("7").getCount());

        // A service is in the cart once: adding it again replaces its line.
        DatabaseHelper.addOrder(service("7", 120.5f), 1);
        assertEquals(2, DatabaseHelper.getOrders().size());
        assertEquals(1, DatabaseHelper.findOrder("7").getCount());

        DatabaseHelper.deleteOrder("7");
        assertNull(DatabaseHelper.findOrder("7"));
        // With service 7 deleted, service 8 is the only line left, at index 0.
        assertEquals("8", DatabaseHelper.getOrders().get(0).getId());

        DatabaseHelper.deleteAllOrders();
        assertTrue(DatabaseHelper.getOrders().isEmpty());
    }

    @Test
    public void getOrdersDeliversOnTheMainThread() throws InterruptedException {
        DatabaseHelper.addOrder(service("7", 120.5f), 2);
        AtomicReference<List<CartOrder>> delivered = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();

        DatabaseHelper.getOrders(data -> {
            delivered.set(data);
            thread.set(Thread.currentThread());
        });
        // Polls up to 200 times at 10 ms, about two seconds, idling the main looper each time so a
        // result posted to it is run.
        for (int i = 0; i < 200 && delivered.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, delivered.get().size());
        assertEquals(2, delivered.get().get(0).getCount());
        // The callback must run on the main looper's thread, not on the database worker.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
    }
}

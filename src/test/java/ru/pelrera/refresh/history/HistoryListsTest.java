/*
 * Covers the payment history screen and the machine-order history driven by HistoryPresenter, each
 * placed in a signed-in MainActivity against a fresh test server. scrollUntil() keeps scrolling to
 * the end until a list holds n rows, then checks no more arrive and returns the receipt links, so
 * a set of size n means no row repeats. OrdersScreen is a minimal HistoryMvp fragment that builds
 * its own RecyclerView and presenter, letting the presenter's paging and refresh be tested without
 * the app's screen. Further tests check the adapters' insert notifications and that rebinding a
 * recycled row clears its image and texts.
 */
package ru.pelrera.refresh.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelrera.refresh.Launcher;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.adapter.HistoryAdapter;
import ru.pelrera.refresh.adapter.PurchaseAdapter;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.adapter.holder.HistoryHolder;
import ru.pelrera.refresh.adapter.holder.PurchaseHolder;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.model.Order;
import ru.pelrera.refresh.model.upsu.HistoryParent;
import ru.pelrera.refresh.model.upsu.Purchase;
import ru.pelrera.refresh.stub.BackendServer;
import ru.pelrera.refresh.ui.history.HistoryMvp;
import ru.pelrera.refresh.ui.history.HistoryPresenter;
import ru.pelrera.refresh.ui.history.upsu.HistoryUpsu;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.services.service.ServiceActivity;

/** The payment history (HistoryUpsu) and the machine-order history (HistoryPresenter). */
@RunWith(RobolectricTestRunner.class)
public class HistoryListsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.fresh();
    }

    /**
     * Signs in before building the activity, then swaps in the screen under tag HISTORY_LIST and
     * lets it start loading.
     */
    private MainActivity open(BaseFragment<?> screen) throws Exception {
        TestBackend.signIn(TestBackend.CUSTOMER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.changeFragment(screen, "HISTORY_LIST");
        Launcher.idle(100);
        return activity;
    }

    /** Scrolls the list to its end until it holds n rows, and returns the rows' receipt links. */
    private static Set<String> scrollUntil(RecyclerView list, int n) throws InterruptedException {
        TestBackend.until(n + " rows", () -> {
            // Scrolling to the last row on each poll is what makes the list ask for its next page.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() >= n;
        });
        // After reaching n rows the list is given time, then must still hold exactly n, so a page
        // added twice would fail here.
        Launcher.idle(500);
        Set<String> receipts = new HashSet<>();
        for (Object row : ((RecyclerAdapter<?, ?>) list.getAdapter()).getData()) {
            // Machine orders and payments keep their receipt link in different getters, so the row
            // type picks which one is read.
            receipts.add(row instanceof Order ? ((Order) row).getReceipt_url() : ((HistoryParent) row).getReceiptUrl());
        }
        assertEquals(n, list.getAdapter().getItemCount());
        return receipts;
    }

    @Test
    public void paymentHistoryPagesWithoutRepeatsAndOpensReceiptAndPurchase() throws Exception {
        // newest first, every third rejected: the first page of 10 shows 7 payments
        for (int i = 0; i < 14; i++) Shop.payment(server, i % 3 != 0);
        MainActivity activity = open(HistoryUpsu.getInstance());
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertEquals(10, scrollUntil(list, 10).size());

        ((SwipeRefreshLayout) activity.findViewById(R.id.swipe)).setRefreshing(true);
        ((HistoryUpsu) activity.getSupportFragmentManager().findFragmentByTag("HISTORY_LIST")).onRefresh();
        // After a refresh the list must page to the same 10 rows with no repeats, so old rows are
        // dropped on reload.
        assertEquals(10, scrollUntil(list, 10).size());

        list.scrollToPosition(0);
        Launcher.idle(100);
        View row = list.getLayoutManager().findViewByPosition(0);
        // The receipt opens through an ACTION_VIEW intent on a link under the server's
        // receipts/payment- path.
        row.findViewById(R.id.check).performClick();
        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, receipt.getAction());
        assertTrue(receipt.getDataString().startsWith(server.baseUrl() + "receipts/payment-"));
        ((RecyclerView) row.findViewById(R.id.serviceRecycler)).getChildAt(0).performClick();
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), purchase.getComponent().getClassName());
        // A purchase inside the payment row opens ServiceActivity with it as the "purchase" extra.
        assertTrue(purchase.hasExtra("purchase"));
    }

    @Test
    public void machineOrderHistoryPagesWithoutRepeatsAndOffersTheReceipt() throws Exception {
        // newest first, every third left unpaid: the first page of 10 shows 7 orders
        for (int i = 0; i < 14; i++) Shop.order(server, i % 3 != 0);
        OrdersScreen screen = new OrdersScreen();
        MainActivity activity = open(screen);
        assertEquals(10, scrollUntil(screen.recycler, 10).size());
        // refreshTrigger(false) has to be the presenter's last call once loading settles.
        assertFalse(screen.refreshing);
        // a refresh while the one before it is still on its way shows the first page once
        screen.presenter.cleanLoad();
        // The second cleanLoad starts before the first answers; 7 rows afterwards, not 14, shows
        // the first page was added once.
        screen.presenter.cleanLoad();
        Launcher.idle(500);
        assertEquals(7, screen.recycler.getAdapter().getItemCount());
        assertEquals(10, scrollUntil(screen.recycler, 10).size());

        screen.recycler.scrollToPosition(0);
        Launcher.idle(100);
        View row = screen.recycler.getLayoutManager().findViewByPosition(0);
        assertTrue(Launcher.visibleTexts(row).contains("Кофемашина у входа"));
        row.performClick();
        // Clicking an order row shows a dialog, and its positive button opens the receipt.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle(100);
        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, receipt.getAction());
        assertTrue(receipt.getDataString().startsWith(server.baseUrl() + "receipts/order-"));
    }

    @Test
    public void rowsAddedAtTheEndOrTheHeadAreReportedAsInserted() {
        HistoryAdapter adapter = new HistoryAdapter();
        List<String> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        adapter.addData(Arrays.asList(new Order(), new Order()));
        adapter.addData(Arrays.asList(new Order()));
        adapter.addDataZero(Arrays.asList(new Order()));
        // addData reports rows appended at the end (0+2 then 2+1), while addDataZero reports the
        // row inserted at the head (0+1).
        assertEquals(Arrays.asList("0+2", "2+1", "0+1"), inserted);
    }

    /** A recycled row keeps nothing of the purchase or the machine order it showed before. */
    @Test
    public void recycledRowsShowNothingOfTheirLastItem() throws Exception {
        Gson gson = new Gson();
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The holder is made directly from the adapter and bound by hand, as a recycled row would
        // be.
        PurchaseHolder purchase = new PurchaseAdapter().onCreateViewHolder(parent, 0);
        ImageView photo = purchase.itemView.findViewById(R.id.logo);
        purchase.bind(gson.fromJson("{\"count\":1,\"service\":{\"photos\":[],\"main_photo\":{\"url\":\""
                + server.baseUrl() + "media/morse.png\"}}}", Purchase.class));
        // Waits for the photo to finish loading, so clearing it afterwards is what the next bind
        // must undo.
        TestBackend.until("photo", () -> photo.getDrawable() != null);
        purchase.bind(gson.fromJson("{\"count\":1,\"service\":{}}", Purchase.class));
        // A service with no photo must leave no image from the last bind.
        assertNull(photo.getDrawable());

        HistoryHolder order = new HistoryAdapter().onCreateViewHolder(parent, 0);
        ImageView logo = order.itemView.findViewById(R.id.logo);
        order.bind(gson.fromJson("{\"status\":\"DONE\",\"machine\":"
                + "{\"type\":\"COFFEE\",\"name\":\"Кофемашина\",\"place\":\"Холл\"}}", Order.class));
        TestBackend.until("logo", () -> logo.getDrawable() != null);
        // An order with no machine must clear the logo and the three machine texts.
        order.bind(gson.fromJson("{\"status\":\"DONE\"}", Order.class));
        assertNull(logo.getDrawable());
        for (int id : new int[]{R.id.name, R.id.nameMachine, R.id.addressMachine}) {
            assertEquals("", ((TextView) order.itemView.findViewById(id)).getText().toString());
        }
    }

    /** A plain list screen that drives HistoryPresenter through HistoryMvp, as a view of it would. */
    public static class OrdersScreen extends BaseFragment<HistoryPresenter> implements HistoryMvp {
        /**
         * Created in onCreateView, so it is null until the fragment has a view.
         */
        RecyclerView recycler;
        HistoryPresenter presenter;
        boolean refreshing;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            recycler = new RecyclerView(inflater.getContext());
            // A fresh presenter per view, attached before init so its calls back reach this
            // screen.
            presenter = new HistoryPresenter();
            presenter.attachView(this);
            presenter.init(recycler);
            return recycler;
        }

        @Override
        public void refreshTrigger(boolean mode) {
            // Keeps the last mode the presenter asked for, which a test reads after loading.
            refreshing = mode;
        }

        @Override
        public void showError(int res) {
        }
    }
}

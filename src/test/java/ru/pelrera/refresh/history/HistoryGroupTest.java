/*
 * Runs the history tab that MainActivity lands on against a fresh test server per test. open()
 * signs in the customer before building the activity, so the first load already has a user. The
 * tests follow clicks from stories, order items and the subscriptions button, check that paging
 * through payments adds the next page once even when tapped twice, and that a flag set before
 * start shows a second order list with switch buttons.
 */
package ru.pelrera.refresh.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelrera.refresh.Launcher;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.model.upsu.HistoryParent;
import ru.pelrera.refresh.stub.BackendServer;
import ru.pelrera.refresh.ui.history.historyGroup.HistoryGroup;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.services.service.OrderItemDetails;
import ru.pelrera.refresh.ui.subscriptions.SubscriptionsList;
import ru.pelrera.refresh.ui.web.WebActivity;
import ru.pelrera.refresh.utils.SPrefUtil;

/** The history tab (the landing tab) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HistoryGroupTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so payments added in one test never show in another.
        server = TestBackend.fresh();
    }

    private MainActivity open() throws Exception {
        TestBackend.signIn(TestBackend.CUSTOMER);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static RecyclerAdapter<HistoryParent, ?> orders(MainActivity activity) {
        return (RecyclerAdapter<HistoryParent, ?>) ((RecyclerView) activity.findViewById(R.id.orders)).getAdapter();
    }

    @Test
    public void showsStoriesBannersAndOrdersAndOpensThem() throws Exception {
        MainActivity activity = open();
        // The history fragment is in place as soon as setup() returns, under the tag HISTORY.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("HISTORY") instanceof HistoryGroup);
        RecyclerView stories = activity.findViewById(R.id.stories);
        TestBackend.until("stories", () -> stories.getChildCount() > 0);
        TestBackend.until("banners", () -> Launcher.visibleTexts(activity.findViewById(R.id.discounts)).contains("Новинка"));
        TestBackend.until("orders", () -> orders(activity).getItemCount() == 1);
        List<String> texts = Launcher.visibleTexts(activity.findViewById(R.id.orders));
        assertTrue(texts.toString(), texts.contains("Морс клюквенный 0,5 л"));
        // The seeded order's total is shown on its row.
        assertTrue(texts.toString(), texts.contains("Сумма: 237₽"));

        stories.getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // The story opens a WebActivity whose url lies under the server's pages/story path.
        assertTrue(url, url.startsWith(server.baseUrl() + "pages/story"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // The WebView must load exactly the url it was handed.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // Order items sit in a nested list inside each order row; the first item of the first
        // order is clicked.
        RecyclerView items = ((RecyclerView) activity.findViewById(R.id.orders)).getChildAt(0).findViewById(R.id.cartRecycler);
        items.getChildAt(0).performClick();
        Launcher.idle(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("CART_ITEM_INFO") instanceof OrderItemDetails);
        // Popped so the history screen is back before the subscriptions button is clicked.
        activity.getSupportFragmentManager().popBackStack();
        Launcher.idle(100);

        activity.findViewById(R.id.btnSubscriptions).performClick();
        Launcher.idle(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SUBSCRIPTIONS") instanceof SubscriptionsList);
    }

    @Test
    public void loadMoreAddsTheNextPageOnceWithoutRepeats() throws Exception {
        // 14 more payments, newest first: every third is rejected, so the first page of 10 shows 7
        for (int i = 0; i < 14; i++) Shop.payment(server, i % 3 != 0);
        MainActivity activity = open();
        TestBackend.until("first page", () -> orders(activity).getItemCount() == 7);
        View loadMore = activity.findViewById(R.id.loadMore);
        // a second tap while the page is still on its way (the server answers once it is let go)
        synchronized (server) {
            loadMore.performClick();
            Launcher.idle(100);
            loadMore.performClick();
        }
        Launcher.idle(1000);
        Set<String> receipts = new HashSet<>();
        for (HistoryParent p : orders(activity).getData()) receipts.add(p.getReceiptUrl());
        assertEquals(10, orders(activity).getItemCount());
        // Ten distinct receipt links among ten rows shows the second page was not added twice.
        assertEquals(10, receipts.size());
        // The button hides once the last page has come in.
        assertEquals(View.GONE, loadMore.getVisibility());

        // loaded again from the top, and then in a new view of the same screen (as a back stack does)
        HistoryGroup group = (HistoryGroup) activity.getSupportFragmentManager().findFragmentByTag("HISTORY");
        // Reloads from the first page, so the count drops back to 7 and more can be loaded again.
        group.cleanLoad();
        TestBackend.until("first page again", () -> orders(activity).getItemCount() == 7);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        // Detaching and attaching destroys and recreates the fragment's view, which must load its
        // first page again.
        activity.getSupportFragmentManager().beginTransaction().detach(group).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(group).commitNow();
        TestBackend.until("first page in the new view", () -> orders(activity).getItemCount() == 7);
    }

    @Test
    public void lunchCardOrdersShowWhenTheFlagIsOn() throws Exception {
        // The flag is set before the activity starts, since the tab reads it when building its
        // view.
        SPrefUtil.setYandexEatEnabled(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switchBtnsLayout).getVisibility());
        activity.findViewById(R.id.btnOrdersYandexEat).performClick();
        // The two order layouts are shown one at a time, switched by the two buttons.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutOrdersAscan).getVisibility());
        TestBackend.until("lunch-card orders", () -> Launcher.visibleTexts(activity.findViewById(R.id.ordersYandexEat))
                .contains("Сэндвич с курицей"));
        activity.findViewById(R.id.btnOrdersAscan).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutOrdersAscan).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutOrdersYandexEat).getVisibility());
        Launcher.idle(100);
    }
}

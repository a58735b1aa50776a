/*
 * Drives the older catalogue screens inside a MainActivity started by Catalogue.start(), against
 * the server that TestBackend runs: the all-services list, the by-company list, the company-only
 * list with its category and service activities, and the buy sheet. place() puts a fragment in the
 * main container and waits for a known text. opened() checks the ServiceActivity intent a tap
 * started. catalogue() reaches into the server's seed so a test can add services before a screen
 * loads them. One test points the REST client at an unreachable URL and rebuilds the backend in a
 * finally block.
 */
package ru.pelrera.refresh.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelrera.refresh.catalogue.Catalogue.tap;
import static ru.pelrera.refresh.catalogue.Catalogue.texts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelrera.refresh.Launcher;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.model.upsu.Company;
import ru.pelrera.refresh.model.upsu.InitialServiceTypeCounter;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.model.upsu.ServiceType;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.stub.BackendServer;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.services.service.ServiceActivity;
import ru.pelrera.refresh.ui.services.serviceList.Services;
import ru.pelrera.refresh.ui.services.serviceListCompany.ServiceListCompany;
import ru.pelrera.refresh.ui.services.serviceListCompanyCategory.ServiceList;
import ru.pelrera.refresh.ui.services.serviceListCompanyCategory.ServiceListActivity;
import ru.pelrera.refresh.ui.services.serviceListCompanyCategory.ServiceListCategoryActivity;
import ru.pelrera.refresh.ui.services.serviceListCompanyOnly.ServiceListCompanyOnly;
import ru.pelrera.refresh.ui.services.servicePurchase.BuyServiceSheet;
import ru.pelrera.refresh.ui.services.servicePurchase.PaymentListener;

/** Issue 13: the older catalogue screens, started directly (the customer's favourite store is 1). */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /** The fragment placed in the main screen's container, once its list has come in. */
    private static View place(MainActivity activity, BaseFragment fragment, String shown) throws Exception {
        // The tag is the same for every screen put in here; the wait below, not this call, decides
        // when the view is ready.
        activity.changeFragment(fragment, "OLDER");
        // Polls until the fragment has a view and that view shows the text, so callers can assert
        // on the whole list without further waiting.
        TestBackend.until(shown, () -> fragment.getView() != null && texts(fragment.getView()).contains(shown));
        return fragment.getView();
    }

    /** The screen the tap started, with the service it was handed. */
    private static Service opened(Activity from, String title) {
        // Takes the next intent started from this activity, so each call consumes one start; a
        // second call after one tap would see the following start instead.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), intent.getComponent().getClassName());
        // The screen receives the tapped service as the "service" parcelable, so comparing its
        // title shows the right row was handed on.
        Service service = intent.getParcelableExtra("service");
        assertEquals(title, service.getTitle());
        return service;
    }

    /** Waits for the pull-to-refresh spinner under root to stop. */
    private static void stops(String what, View root) throws Exception {
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipe);
        // The spinner is the SwipeRefreshLayout with id swipe under root, so the root must contain
        // that view.
        TestBackend.until(what + "'s spinner to stop", () -> !swipe.isRefreshing());
    }

    /** The replacement server's catalogue, which its back office would fill. */
    private static JsonArray catalogue() throws Exception {
        // The seed is a private field of BackendServer, read by reflection on the server that
        // TestBackend.fresh() returns.
        Field seed = BackendServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        // Gson hands back the member array itself, so services a caller adds to it are ones the
        // server lists.
        return ((JsonObject) seed.get(TestBackend.fresh())).getAsJsonArray("services");
    }

    @Test
    public void servicesListsTheFavouriteStoresServicesAtTheirPricePageByPage() throws Exception {
        MainActivity activity = Catalogue.start();
        // nine more: eight of another store fill the first page of ten, the favourite store's one
        // comes on the second
        JsonArray services = catalogue();
        for (int i = 0; i < 9; i++) {
            // Copies 0 to 7 clone entry 6 and copy 8 clones entry 0; deepCopy keeps edits off the
            // seed entries.
            JsonObject copy = services.get(i < 8 ? 6 : 0).getAsJsonObject().deepCopy();
            // Ids 200 to 208 give each copy its own id.
            copy.addProperty("id", 200 + i);
            copy.addProperty("title", i < 8 ? "Капучино 0,3 л" : "Морс клюквенный 1 л");
            services.add(copy);
        }
        Services fragment = Services.getInstance();
        View list = place(activity, fragment, "Морс клюквенный 0,5 л");
        assertTrue(texts(list).containsAll(Arrays.asList("89₽", "Сэндвич с курицей", "Шоколадный батончик")));
        // The list must not contain a 110₽ price.
        assertFalse(texts(list).contains("110₽"));
        assertFalse(texts(list).contains("Капучино 0,3 л")); // another store's company
        RecyclerAdapter<?, ?> adapter = (RecyclerAdapter<?, ?>) ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter();
        // Three services of the favourite store come from the first page and the added one from
        // the second, so the count reaching 4 means the second page was loaded.
        TestBackend.until("the second page", () -> adapter.getItemCount() == 4);
        // Waiting again and still finding 4 shows no further page is added once the last one has
        // come in.
        Launcher.idle(200);
        assertEquals("Морс клюквенный 1 л", ((Service) adapter.getData().get(3)).getTitle());
        assertEquals(4, adapter.getItemCount());
        // pulled to refresh after the last page, it pages on from the first page again
        fragment.onRefresh();
        // Reloading must end at the same 4 rows, so the earlier rows are replaced rather than
        // appended to.
        TestBackend.until("both pages again", () -> adapter.getItemCount() == 4);
        tap(list, "Морс клюквенный 0,5 л");
        opened(activity, "Морс клюквенный 0,5 л");
    }

    @Test
    public void serviceListCompanyGroupsTheServicesByCompany() throws Exception {
        MainActivity activity = Catalogue.start();
        ServiceListCompany fragment = ServiceListCompany.getInstance();
        View list = place(activity, fragment, "Магазин у дома");
        // The company's row carries its service count.
        assertTrue(texts(list).contains("Доступно услуг: 3"));
        tap(list, "Магазин у дома");
        Launcher.idle(100);
        tap(list, "Шоколадный батончик");
        opened(activity, "Шоколадный батончик");

        // refreshed once the favourite store is unset: the message shows and the spinner stops
        User user = App.getDataBase().userDao().getUser();
        user.setFavoriteMachine(null);
        User.updateUserDB(user);
        fragment.refresh();
        // Asserted right after refresh() with no wait, so this path shows the message and stops
        // the spinner at once.
        assertTrue(texts(list).contains("Выберите свою Ситикапсулу для просмотра списка товаров и услуг"));
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.swipe)).isRefreshing());
    }

    @Test
    public void withTheBackendUnreachableEveryListStopsItsSpinner() throws Exception {
        MainActivity activity = Catalogue.start();
        // Fetched while the backend still answers, because the company is needed later for the
        // category and service screens.
        Company company = RestUpsu.getInstance().getApi().getCompany("25").execute().body();
        ServiceType snacks = new ServiceType(2, "Снеки", null);
        Field instance = RestUpsu.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the cached RestUpsu singleton so the next client is built after the URL property
        // below is set.
        instance.set(null, null);
        System.setProperty("refresh.backend.url", "http://127.0.0.1:1/api/v1/");
        try {
            // Each screen loads in onCreateView's wake, so each must reach a stopped spinner after
            // its request fails.
            for (BaseFragment fragment : new BaseFragment[]{Services.getInstance(), ServiceListCompany.getInstance(),
                    ServiceList.getInstance(snacks, company)}) {
                activity.changeFragment(fragment, "OLDER");
                TestBackend.until("the view", () -> fragment.getView() != null);
                stops(fragment.getClass().getSimpleName(), fragment.getView());
            }
            stops("the categories", Robolectric.buildActivity(ServiceListCategoryActivity.class, new Intent(activity,
                    ServiceListCategoryActivity.class).putExtra("data", new InitialServiceTypeCounter(company))).setup().get().getWindow().getDecorView());
            stops("the services", Robolectric.buildActivity(ServiceListActivity.class, new Intent(activity,
                    ServiceListActivity.class).putExtra("type", snacks).putExtra("company", company)).setup().get().getWindow().getDecorView());
        } finally {
            // Clears the client that used the unreachable URL, then rebuilds the backend for tests
            // after this one.
            instance.set(null, null);
            TestBackend.fresh();
        }
    }

    @Test
    public void aCompanyLeadsToItsCategoriesThenToACategorysServices() throws Exception {
        MainActivity activity = Catalogue.start();
        // Shows only companies, and a tap opens the categories activity rather than a service.
        View list = place(activity, ServiceListCompanyOnly.getInstance(), "Магазин у дома");
        tap(list, "Магазин у дома");
        Intent toCategories = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceListCategoryActivity.class.getName(), toCategories.getComponent().getClassName());

        // Robolectric does not start the intent, so the activity is built from it here.
        Activity categories = Robolectric.buildActivity(ServiceListCategoryActivity.class, toCategories).setup().get();
        View root = categories.getWindow().getDecorView();
        TestBackend.until("categories", () -> texts(root).contains("Снеки"));
        // The exact text list shows the company name as header followed by its categories in
        // order.
        assertEquals(Arrays.asList("Магазин у дома", "Напитки", "Снеки"), texts(root));
        tap(root, "Снеки");

        // Builds the services activity from the intent the category tap started.
        Activity services = Robolectric.buildActivity(ServiceListActivity.class,
                shadowOf(categories).getNextStartedActivity()).setup().get();
        View servicesRoot = services.getWindow().getDecorView();
        TestBackend.until("services", () -> texts(servicesRoot).contains("Сэндвич с курицей"));
        // The category title comes first, then each service's name and price as a pair.
        assertEquals(Arrays.asList("Снеки", "Сэндвич с курицей", "189₽", "Шоколадный батончик", "59₽"), texts(servicesRoot));
        tap(servicesRoot, "Сэндвич с курицей");
        opened(services, "Сэндвич с курицей");
    }

    @Test
    public void theBuySheetHandsPayAndChangeOfMethodToItsListener() throws Exception {
        MainActivity activity = Catalogue.start();
        List<String> calls = new ArrayList<>();
        // The third argument is the current payment method, which the listener later receives as
        // 2.
        BuyServiceSheet sheet = BuyServiceSheet.getInstance("Сэндвич с курицей", "189", 2, "424242******4242", "500");
        sheet.setPayListener(new PaymentListener() {
            @Override public void pay(int method) { calls.add("pay " + method); }
            @Override public void changePaymentMethod(int method) { calls.add("change " + method); }
            @Override public void close() { calls.add("close"); }
        });
        sheet.show(activity.getSupportFragmentManager(), "BUY");
        Launcher.idle(100);
        View root = sheet.getDialog().getWindow().getDecorView();
        assertEquals(Arrays.asList("Сэндвич с курицей", "189₽", "424242******4242", "Оплатить"), texts(root));
        // Tapping the payment title asks to change the method, passing the current one.
        tap(root.findViewById(R.id.payTitle));
        tap(root, "Оплатить");
        // The order of calls shows the change request reached the listener before the payment.
        assertEquals(Arrays.asList("change 2", "pay 2"), calls);
        // After paying, the price, card and button give way to a waiting message.
        assertEquals(Arrays.asList("Сэндвич с курицей", "Оплата, пожалуйста ожидайте!"), texts(root));
        tap(root.findViewById(R.id.close));
        // The close button removes the sheet from its fragment manager.
        assertFalse(sheet.isAdded());
    }
}

/*
 * Loads every service in one network call and keeps the active, unarchived ones whose company
 * title names the user's favorite machine. It groups them per company, sorts the groups by service
 * count in descending order, and shows them in a two-column grid through an expandable
 * CompanyAdapter. init must run first, because it stores the recycler and creates the smooth
 * scroller that later steps use. updateFavoriteMachine and cleanLoad clear the current groups and
 * then load again, and expanding a group scrolls smoothly to the end of the list.
 */
package ru.pelrera.refresh.ui.services.serviceListCompany;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.CompanyAdapter;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.ExpandableCompany;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.network.BaseResponsePagin;
import ru.pelrera.refresh.network.RestUpsu;

public class ServiceListCompanyPresenter extends BasePresenter<ServiceListCompanyMvp> {
    /**
     * Scroll speed comes out as 100 / densityDpi milliseconds per pixel. At 480 dpi that is about
     * 0.21 ms per pixel, so 1000 px takes about 208 ms.
     */
    private static final float MILLISECONDS_PER_INCH = 100f;
    /**
     * Null means no machine is chosen, in which case no request is made. init re-reads this value
     * on each call.
     */
    private Long favoriteMachine;
    private RecyclerView recycler;
    /**
     * Stays null until the first successful response, and cleanLoad and updateFavoriteMachine
     * check it for that reason.
     */
    private CompanyAdapter adapter;
    private RecyclerView.SmoothScroller smoothScroller;

    public void init(RecyclerView recycler) {
        this.recycler = recycler;
        favoriteMachine = App.getDataBase().userDao().getUser().getFavoriteMachine();
        // The cart badge is refreshed on every init, whether or not a machine is chosen.
        updateCartDb();
        if (favoriteMachine != null) {
            GridLayoutManager glm = new GridLayoutManager(((BaseFragment) getView()).getContext(), 2);
            // The lookup reads the adapter field each time, so it uses the adapter that
            // settingsAdapter creates later.
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // items of view type 1 take half of the row, everything else the full row
                    if (adapter.getItemViewType(position) == 1) return 1;
                    return 2;
                }
            });
            recycler.setLayoutManager(glm);
            // The spinner turns on before the asynchronous load; the callbacks in loadData turn it
            // off.
            getView().refreshTrigger(true);

            smoothScroller = new LinearSmoothScroller(((BaseFragment) getView()).getContext()) {
                @Override
                protected int getVerticalSnapPreference() { return LinearSmoothScroller.SNAP_TO_START; }
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) { return MILLISECONDS_PER_INCH / displayMetrics.densityDpi; }
            };

            loadData();
        } else {
            // Without a chosen machine the fragment shows a hint and stops the spinner, and no
            // request is sent.
            getView().setErrorTxt("Выберите свою Ситикапсулу для просмотра списка товаров и услуг");
            getView().refreshTrigger(false);
        }
    }

    public void updateCartDb() {
        // The badge shows the size of the order list that the callback receives.
        DatabaseHelper.getOrders(data -> getView().updateCartValue(data.size()));
    }

    /**
     * Clearing the groups removes the previous machine's services at once. init then re-reads the
     * machine and builds a new layout manager and scroller.
     */
    public void updateFavoriteMachine() {
        if (adapter != null) {
            adapter.getGroups().clear();
            adapter.notifyDataSetChanged();
        }
        init(recycler);
    }

    private void loadData() {
        // This is a single request with the arguments 1_000 and 0; no further pages are requested.
        RestUpsu.getInstance().getApi()
                .getServices(1_000, 0)
                .enqueue(new Callback<BaseResponsePagin<Service>>() {
                    @Override
                    public void onResponse(Call<BaseResponsePagin<Service>> call, Response<BaseResponsePagin<Service>> response) {
                        // The successful results go through filtering, grouping and sorting; an
                        // unsuccessful status shows inline text instead of a snackbar.
                        if (response.isSuccessful()) {
                            settingsAdapter(response.body().getResults());
                        } else {
                            getView().setErrorTxt("Не удалось получить список компаний");
                        }
                        // The spinner stops after both outcomes, but only while the view is still
                        // attached.
                        if (isViewAttached()) {
                            getView().refreshTrigger(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponsePagin<Service>> call, Throwable t) {
                        if (isViewAttached()) {
                            getView().showError(R.string.networkError);
                            getView().refreshTrigger(false);
                        }
                    }
                });
    }

    private void settingsAdapter(List<Service> services){
        List<Service> validData = formatData(services);
        List<ExpandableCompany> data = formatValidData(validData);
        sortCountServices(data);

        // Each load creates a new adapter that replaces the previous one on the recycler.
        adapter = new CompanyAdapter(data);
        recycler.setAdapter(adapter);
        adapter.setOnGroupExpandCollapseListener(new GroupExpandCollapseListener() {
            @Override
            public void onGroupExpanded(ExpandableGroup group) {
                // After 150 ms on the main thread, the target is the last visible row. For
                // example, 3 groups with one of them expanded to 4 children give 7 visible items,
                // so the index is 6. An empty list gives -1 and skips the scroll.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    int index = adapter.getList().getVisibleItemCount() - 1;
                    if (index > -1) {
                        GridLayoutManager glm = ((GridLayoutManager) recycler.getLayoutManager());
                        smoothScroller.setTargetPosition(index);
                        if (glm != null) {
                            glm.startSmoothScroll(smoothScroller);
                        }
                    }
                }, 150);
            }
            @Override
            public void onGroupCollapsed(ExpandableGroup group) {}
        });
    }

    private List<Service> formatData(List<Service> list) {
        List<Service> data = new ArrayList<>();

        for(Service service : list) {
            // Only services that are active and not archived are kept.
            if (service.getActive() && !service.isArchived()) {
                // the company title carries the machine id as an "id=<number>" part separated by "!"
                if (!TextUtils.isEmpty(service.getCompany().getTitle())) {
                    // The title is split on "!", and each piece containing "id=" is parsed as a
                    // Long with "id=" removed. For example, "Cafe!id=42" yields 42, which matches
                    // a favorite machine of 42. A piece such as "id=abc" is skipped with a stack
                    // trace.
                    String[] split = service.getCompany().getTitle().split("!");
                    for (String sp : split) {
                        if (sp.contains("id=")) {
                            try {
                                Long tmpId = Long.valueOf(sp.replace("id=", ""));
                                if (tmpId.equals(favoriteMachine)) {
                                    data.add(service);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        // Even when the list is empty, it is still returned, so an adapter with no groups is
        // installed beneath the message.
        if (data.size() == 0) {
            getView().setErrorTxt("Для выбранной Ситикапсулы товары и услуги отсутствуют");
        }

        return data;
    }

    /**
     * Services are grouped by company id, and the companies keep the order in which they first
     * appear.
     */
    private List<ExpandableCompany> formatValidData(List<Service> list) {
        List<ExpandableCompany> data = new ArrayList<>();
        boolean isLoopHasChange;
        // This early return protects the list.get(0) call below.
        if (list.size() < 1) return data;

        // первое добавление
        data.add(new ExpandableCompany(list.get(0).getCompany(), new ArrayList<>()));

        for(Service service : list) {
            isLoopHasChange = false;
            for (ExpandableCompany expCom : data) {
                // Each service is matched by a linear search over the groups found so far.
                if (expCom.getCompany().getId().equals(service.getCompany().getId())) {
                    expCom.getServices().add(service);
                    isLoopHasChange = true;
                    break;
                }
            }
            // A company not seen before gets a new group holding this service.
            if (!isLoopHasChange) {
                ExpandableCompany tmp = new ExpandableCompany(service.getCompany(), new ArrayList<>());
                tmp.getServices().add(service);
                data.add(tmp);
            }
        }

        return data;
    }

    private void sortCountServices(List<ExpandableCompany> list) {
        // Groups are sorted by service count, largest first, and the sort is stable so equal
        // counts keep their first-seen order. For example, counts 2, 5, 2 become 5, 2, 2.
        Collections.sort(list, (o1, o2) -> Integer.compare(o2.getServices().size(), o1.getServices().size()));
    }

    /**
     * With an adapter, the groups are cleared and reloaded while the swipe spinner keeps running
     * until a callback stops it. Without an adapter, only the spinner is stopped.
     */
    public void cleanLoad() {
        if (adapter != null) {
            adapter.getGroups().clear();
            adapter.notifyDataSetChanged();
            loadData();
        } else {
            getView().refreshTrigger(false);
        }
    }
}

/*
 * Loads services page by page from RestUpsu and shows only those tied to the user's favorite
 * machine. init reads the favorite machine from the local user record and stops with an error text
 * if there is none. Otherwise it wires a grid adapter and a scroll listener that calls loadPage.
 * Each request asks for 10 items at offset count; isLoading and isLastPage gate the listener, and
 * cleanLoad resets the offset and the last-page flag to start over.
 */
package ru.pelrera.refresh.ui.services.serviceList;

import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.ServicesAdapter;
import ru.pelrera.refresh.adapter.util.PaginationScrollListener;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.network.BaseResponsePagin;
import ru.pelrera.refresh.network.RestUpsu;

public class ServicesPresenter extends BasePresenter<ServicesMvp> {

    private ServicesAdapter adapter;

    /**
     * Favorite machine id from the user record. formatData compares company ids against it, and a
     * null value stops init before any load.
     */
    private Long favoriteMachine = null;

    /** Services fetched so far, kept or dropped by formatData: the next page's offset. */
    private int count;

    public void init(final RecyclerView recycler) {
        favoriteMachine = App.getDataBase().userDao().getUser().getFavoriteMachine();

        if (favoriteMachine == null) {
            getView().setErrorTxt("Выберите в своем профиле любимый автомат для просмотра списка товаров и услуг");
            return;
        }
        // Two columns; the same manager drives both the layout and the pagination listener.
        final GridLayoutManager manager = new GridLayoutManager(((BaseFragment) getView()).getContext(), 2);
        recycler.addOnScrollListener(new PaginationScrollListener(manager) {
            @Override
            protected void loadMoreItems() {
                loadPage();
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        recycler.setLayoutManager(manager);
        adapter = new ServicesAdapter();
        recycler.setAdapter(adapter);
        // The spinner stays on until the first page's response or failure.
        getView().refreshTrigger(true);
        loadPage();
    }

    private void loadPage() {
        isLoading = true;
        // Requests 10 items with count as the offset, so after two pages of 10 the third call is
        // getServices(10, 20).
        RestUpsu.getInstance().getApi().getServices(10, count).enqueue(new Callback<BaseResponsePagin<Service>>() {
            @Override
            public void onResponse(Call<BaseResponsePagin<Service>> call, Response<BaseResponsePagin<Service>> response) {
                if (response.isSuccessful()) {
                    // A null next link marks the last page, so the scroll listener stops asking
                    // for more.
                    if (response.body().getNext() == null) {
                        isLastPage = true;
                    }
                    if (response.body().getResults() != null && response.body().getResults().size() > 0) {
                        // The offset is counted before filtering, so a page of 10 with 2 matches
                        // still moves it by 10.
                        count += response.body().getResults().size();
                        adapter.addData(formatData(response.body().getResults()));
                    }
                }
                // isLoading is cleared on any response. An unsuccessful one adds nothing and
                // leaves isLastPage unchanged.
                isLoading = false;
                // The callback can arrive after the view is detached, so the view calls are
                // guarded.
                if (isViewAttached()) {
                    getView().refreshTrigger(false);
                }
            }

            @Override
            public void onFailure(Call<BaseResponsePagin<Service>> call, Throwable t) {
                isLoading = false;
                if (isViewAttached()) {
                    getView().showError(R.string.networkError);
                    getView().refreshTrigger(false);
                }
            }
        });
    }

    // Keeps only services whose company title, split by "!", has an "id=" part matching the favorite machine
    private List<Service> formatData(List<Service> list) {
        List<Service> data = new ArrayList<>();
        for (Service service : list) {
            // Archived services and services with an empty company title are skipped.
            if (!service.isArchived() && !TextUtils.isEmpty(service.getCompany().getTitle())) {
                String[] split = service.getCompany().getTitle().split("!");
                for (String sp : split) {
                    if (sp.contains("id=")) {
                        try {
                            // For example, the part "id=42" gives 42, while "id=x" throws
                            // NumberFormatException and only that part is skipped.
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
        // The empty message appears only when this page matched nothing and the adapter is still
        // empty. formatData runs before addData, so an empty first page shows the message, but a
        // later empty page after shown items does not.
        if (data.size() == 0 && adapter != null && adapter.getItemCount() == 0) {
            getView().setErrorTxt("Для выбранного любимого автомата товары и услуги отсутствуют");
        }
        return data;
    }

    /**
     * Read by the scroll listener. It is set when the server reports no next page and reset by
     * cleanLoad.
     */
    private boolean isLastPage = false;

    /**
     * True while a request is in flight, so scrolling does not start a second one.
     */
    private boolean isLoading = false;

    /**
     * Pull-to-refresh clears the list and reloads from offset 0, paging on from there. If init
     * never built the adapter, it only stops the spinner.
     */
    public void cleanLoad() {
        if (adapter != null) {
            adapter.clear();
            count = 0;
            isLastPage = false;
            loadPage();
        } else {
            getView().refreshTrigger(false);
        }
    }
}

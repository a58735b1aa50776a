/*
 * init has to run first. It attaches a PaginationScrollListener whose isLoading and isLastPage
 * answers come from this presenter's flags and whose loadMoreItems calls loadPage, creates the
 * adapter, and loads the first page. Each answer to loadPage adds the filtered orders, ends
 * loading and hides the view's indicator. A null next marks the last page, so scrolling stops
 * asking for more. cleanLoad reuses the same adapter and listener.
 */
package ru.pelrera.refresh.ui.history;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.HistoryAdapter;
import ru.pelrera.refresh.adapter.util.PaginationScrollListener;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.model.Order;
import ru.pelrera.refresh.network.BaseResponsePagin;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.utils.Utils;

/**
 * Loads order history 10 at a time as the list scrolls. The offset counts the orders fetched, shown
 * or filtered out.
 */
public class HistoryPresenter extends BasePresenter<HistoryMvp> {

    private HistoryAdapter adapter;
    private boolean isLastPage;
    private boolean isLoading;
    private int count;
    /** Raised by cleanLoad, so an answer to a request sent before it is dropped. */
    private int loads;

    public void init(RecyclerView recycler) {
        // The view has to be a BaseFragment; its context builds the layout manager.
        final LinearLayoutManager manager = new LinearLayoutManager(((BaseFragment) getView()).getContext());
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
        adapter = new HistoryAdapter();
        recycler.setAdapter(adapter);

        getView().refreshTrigger(true);
        loadPage();
    }

    private void loadPage() {
        isLoading = true;
        // Captures the generation. If cleanLoad runs while this request is out, loads goes from 0
        // to 1 and the late answer returns early, leaving count, the flags and the adapter alone.
        final int load = loads;
        Rest.getInstance()
                .getApi()
                .getOrders(10, count)
                .enqueue(new Callback<BaseResponsePagin<Order>>() {
                    @Override
                    public void onResponse(Call<BaseResponsePagin<Order>> call, Response<BaseResponsePagin<Order>> response) {
                        if (load != loads) return;
                        if (response.isSuccessful()) {
                            // Only a null next ends paging; an unsuccessful response ends loading
                            // without showing an error.
                            if (response.body().getNext() == null) isLastPage = true;
                            if (response.body().getResults() != null && response.body().getResults().size() > 0) {
                                count += response.body().getResults().size();
                                adapter.addData(Utils.filterOrders(response.body().getResults()));
                            }
                        }
                        isLoading = false;
                        if (isViewAttached()) getView().refreshTrigger(false);
                    }

                    @Override
                    public void onFailure(Call<BaseResponsePagin<Order>> call, Throwable t) {
                        if (load != loads) return;
                        // Clearing isLoading lets the next scroll retry the same offset, since
                        // count did not change.
                        isLoading = false;
                        if (isViewAttached()) {
                            getView().refreshTrigger(false);
                            getView().showError(R.string.networkError);
                        }
                    }
                });
    }

    public void cleanLoad() {
        // Starts again at offset 0, with paging on again; a page still on its way is dropped.
        loads++;
        adapter.clear();
        count = 0;
        isLastPage = false;
        loadPage();
    }
}

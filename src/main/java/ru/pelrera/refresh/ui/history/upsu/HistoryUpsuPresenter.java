/*
 * Drives the history list: init sets up the layout manager, the adapter and a scroll listener,
 * then requests the first page. The scroll listener reads isLoading and isLastPage and calls
 * loadPage to fetch more as the user scrolls. Each answer is appended to the adapter through a
 * history filter and sort. cleanLoad resets the offset and the list and bumps a generation
 * counter, so answers to older requests are ignored. attachView must precede init, and init must
 * precede cleanLoad because cleanLoad uses the adapter.
 */
package ru.pelrera.refresh.ui.history.upsu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.HistoryUpsuAdapter;
import ru.pelrera.refresh.adapter.util.PaginationScrollListener;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.model.upsu.HistoryParent;
import ru.pelrera.refresh.network.BaseResponsePagin;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.ui.history.HistoryMvp;
import ru.pelrera.refresh.utils.Utils;

/**
 * Loads payment history in pages of 10. The offset counts the payments fetched, shown or
 * filtered out.
 */
public class HistoryUpsuPresenter extends BasePresenter<HistoryMvp> {

    private boolean isLastPage, isLoading;

    private HistoryUpsuAdapter adapter;
    private int count;
    /** Raised by cleanLoad, so an answer to a request sent before it is dropped. */
    private int loads;

    public void init(RecyclerView recycler) {
        // The attached view is cast to BaseFragment only to get its Context, so it must be a
        // fragment that is already attached.
        LinearLayoutManager manager = new LinearLayoutManager(((BaseFragment) getView()).getContext());

        PaginationScrollListener paginationScrollListener = new PaginationScrollListener(manager) {
            @Override
            protected void loadMoreItems() {
                loadPage();
            }

            @Override
            public boolean isLastPage() {
                return HistoryUpsuPresenter.this.isLastPage;
            }

            @Override
            public boolean isLoading() {
                return HistoryUpsuPresenter.this.isLoading;
            }
        };
        // The listener holds no state of its own and polls this presenter's isLastPage and
        // isLoading fields on each scroll.
        recycler.addOnScrollListener(paginationScrollListener);
        recycler.setLayoutManager(manager);
        adapter = new HistoryUpsuAdapter();
        recycler.setAdapter(adapter);
        // The indicator is turned on before the first request, and each answer or failure turns it
        // off.
        getView().refreshTrigger(true);
        loadPage();
    }

    private void loadPage() {
        // Set before the request is enqueued so the scroll listener does not start a second
        // overlapping request.
        isLoading = true;
        // Captures the generation. For example, with loads 0 a request is sent, then cleanLoad
        // raises loads to 1, so the late answer sees 0 != 1 and returns without touching state.
        final int load = loads;
        RestUpsu.getInstance().getApi().getPayments(10, count).enqueue(new Callback<BaseResponsePagin<HistoryParent>>() {
            @Override
            public void onResponse(Call<BaseResponsePagin<HistoryParent>> call, Response<BaseResponsePagin<HistoryParent>> response) {
                if (load != loads) return;
                if (response.isSuccessful()) {
                    // A null next link marks the last page, and paging stops until cleanLoad
                    // resets the flag.
                    if (response.body().getNext() == null) {
                        isLastPage = true;
                    }
                    if (response.body().getResults() != null && response.body().getResults().size() > 0) {
                        // The offset grows by the raw result size before filtering. For example,
                        // 10 results with 3 filtered out add 10 to count but only 7 rows.
                        count += response.body().getResults().size();
                        adapter.addData(Utils.filterHistoryParentAndSort(response.body().getResults()));
                    }
                }
                // Also cleared on an unsuccessful HTTP answer, so scrolling can trigger another
                // attempt.
                isLoading = false;
                // The view may have been detached while the request was in flight.
                if (isViewAttached())
                    getView().refreshTrigger(false);
            }

            @Override
            public void onFailure(Call<BaseResponsePagin<HistoryParent>> call, Throwable t) {
                if (load != loads) return;
                isLoading = false;
                if (isViewAttached()) {
                    getView().refreshTrigger(false);
                    // Only transport failures show this error; an unsuccessful HTTP answer just
                    // stops the indicator.
                    getView().showError(R.string.networkError);
                }
            }
        });
    }

    /**
     * Starts again at offset 0, and a page still on its way is dropped. isLastPage is reset so
     * paging can run again.
     */
    public void cleanLoad() {
        loads++;
        adapter.clear();
        count = 0;
        isLastPage = false;
        loadPage();
    }
}

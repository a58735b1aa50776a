/*
 * Loads the user's addresses from the RestUpsu API ten at a time into an AddressAdapter and
 * handles item taps and swipe refresh. init attaches a PaginationScrollListener that calls
 * loadPage as the list nears its end. The isLoading and isLastPage flags stop that listener from
 * sending overlapping or extra requests. loadPage uses the adapter's current item count as the
 * offset, so each page is appended in order, and onRefresh clears the adapter first so paging
 * restarts at offset 0. The view must be attached before init, because loadPage calls startRefresh
 * on it straight away.
 */
package ru.pelrera.refresh.ui.services.addresses;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.adapter.AddressAdapter;
import ru.pelrera.refresh.adapter.util.PaginationScrollListener;
import ru.pelrera.refresh.adapter.util.SelectorClickAddress;
import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.base.BasePresenter;
import ru.pelrera.refresh.model.upsu.Address;
import ru.pelrera.refresh.network.BaseResponsePagin;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.ui.services.addresses.add.AddAddressActivity;
import ru.pelrera.refresh.utils.AlertUtil;

public class AddressPresenter extends BasePresenter<AddressView> implements SwipeRefreshLayout.OnRefreshListener, SelectorClickAddress {

    private AddressAdapter adapter;
    private boolean isLastPage = false;
    private boolean isLoading = false;
    /**
     * Read from the "show" intent extra; when it is true, selecting an item does not return it to
     * the caller.
     */
    private boolean show = false;

    public void init(RecyclerView recycler, Intent intent){
        show = intent.getBooleanExtra("show", false);
        adapter = new AddressAdapter(this);
        LinearLayoutManager lm = new LinearLayoutManager((BaseActivity) getView());
        recycler.addOnScrollListener(new PaginationScrollListener(lm) {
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
        recycler.setLayoutManager(lm);
        recycler.setAdapter(adapter);
        loadPage();
    }

    private void loadPage() {
        isLoading = true;
        getView().startRefresh();
        // The offset is the number of items already shown: after two full pages the adapter holds
        // 20 items, so the next request asks for 10 starting at 20.
        RestUpsu.getInstance().getApi().getAddresses(10, adapter.getItemCount())
                .enqueue(new Callback<BaseResponsePagin<Address>>() {
                    @Override
                    public void onResponse(Call<BaseResponsePagin<Address>> call, Response<BaseResponsePagin<Address>> response) {
                        getView().stopRefresh();
                        if (response.isSuccessful()){
                            adapter.addData(response.body().getResults());
                            isLoading = false;
                            // The server's next flag decides whether paging continues; the empty
                            // message appears only when the last page is reached with no items at
                            // all.
                            isLastPage = !response.body().isNextEnable();
                            if (isLastPage && adapter.getItemCount() == 0){
                                getView().showNoData();
                            }
                        } else {
                            // After an error status or a network failure, isLastPage stays set, so
                            // scrolling requests no more pages until a swipe refresh resets it.
                            isLastPage = true;
                            isLoading = false;
                            AlertUtil.showOkDialog((BaseActivity) getView(), "Ошибка при загрузке", ()->{});
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponsePagin<Address>> call, Throwable t) {
                        getView().stopRefresh();
                        isLastPage = true;
                        isLoading = false;
                        AlertUtil.showOkDialog((BaseActivity) getView(), "Неожиданная ошибка", ()->{});
                    }
                });
    }

    @Override
    public void click(int position) {
        Bundle bundle = new Bundle();
        // Opens the editor with the tapped address; its result returns to
        // AddressActivity.onActivityResult under the same request code, 422.
        bundle.putParcelable("address", adapter.getData(position));
        ((BaseActivity) getView()).startActivityForResult(new Intent(((BaseActivity) getView()), AddAddressActivity.class)
                .putExtras(bundle), 422);
    }

    @Override
    public void select(int position) {
        // When show is false, the screen acts as a picker: the chosen address is returned with
        // RESULT_OK and the screen closes.
        if (!show){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("address", adapter.getData(position));
            intent.putExtras(bundle);
            ((BaseActivity) getView()).setResult(Activity.RESULT_OK, intent);
            ((BaseActivity) getView()).finish();
        }
    }

    public void updateAddress(Address address) {
        // adapter is created in init, so these updates do nothing if a result arrives before init
        // has run.
        if (adapter != null){
            adapter.updateAddress(address);
        }
    }

    public void removeAddress(Integer id) {
        if (adapter != null){
            adapter.removeAddress(id);
            // Deleting the last remaining address brings the empty message back, but only when no
            // further pages remain to load.
            if (isLastPage && adapter.getItemCount() == 0){
                getView().showNoData();
            }
        }
    }

    @Override
    public void onRefresh() {
        adapter.clear();
        getView().hideNoData();
        isLastPage = false;
        isLoading = true;
        loadPage();
    }
}

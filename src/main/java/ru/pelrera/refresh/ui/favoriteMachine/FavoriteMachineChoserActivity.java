/*
 * Shows every store the server lists, fetching all pages one after another, lets the user filter
 * them by text, and returns the tapped store to the caller. onCreate binds the views and starts
 * onRefresh, which clears the adapter and count and calls loadMachines. Each successful page adds
 * its stores through format and, while the response names a next page, requests that page at once.
 * When no next page is named, the title is set and the adapter is told that loading is over. click
 * puts the store in the result under "machine" with RESULT_OK and finishes.
 */
package ru.pelrera.refresh.ui.favoriteMachine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.MachineAdapter;
import ru.pelrera.refresh.adapter.util.Click;
import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.model.upsu.Store;
import ru.pelrera.refresh.network.BaseResponsePagin;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.utils.KeyUtil;

public class FavoriteMachineChoserActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, Click<Store> {

    @BindView(R.id.root)
    View root;
    @BindView(R.id.swipe)
    SwipeRefreshLayout swipe;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.toolbarTxt)
    TextView toolbarTxt;
    @BindView(R.id.editText)
    SearchView search;

    MachineAdapter adapter;
    /**
     * Stores fetched so far, with those dropped for a negative company: the next page's offset.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_machine);

        bindView(this);

        swipe.setOnRefreshListener(this);

        adapter = new MachineAdapter(this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        // Filters on every change as well as on submit; returning false on submit leaves the
        // SearchView's default handling in place.
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        // Calling onRefresh directly does not start the spinner, so it is turned on here first.
        swipe.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void click(Store object) {
        KeyUtil.hideKeyboard(this, search);
        Bundle bundle = new Bundle();
        bundle.putParcelable("machine", object);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadMachines() {
        // Requests pages of 50 from the count fetched so far.
        Rest.getInstance().getApi().getMachines(50, count).enqueue(new Callback<BaseResponsePagin<Store>>() {
            @Override
            public void onResponse(Call<BaseResponsePagin<Store>> call, Response<BaseResponsePagin<Store>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getResults() != null && response.body().getResults().size() > 0) {
                        count += response.body().getResults().size();
                        adapter.addData(format(response.body().getResults()));
                    }

                    // An empty or missing next ends the chain. Requests go one at a time, each
                    // sent only after the previous answer arrives.
                    if (!TextUtils.isEmpty(response.body().getNext())) {
                        loadMachines();
                    } else {
                        toolbarTxt.setText("Выбор Ситикапсулы");
                        swipe.setRefreshing(false);
                        adapter.loadFinish();
                    }
                } else {
                    // This path and onFailure both stop the spinner without calling loadFinish;
                    // stores already added stay in the list.
                    toolbarTxt.setText("Ошибка");
                    Snackbar.make(root, "Ошибка при загрузке", Snackbar.LENGTH_SHORT).show();
                    swipe.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<BaseResponsePagin<Store>> call, Throwable t) {
                toolbarTxt.setText("Ошибка");
                Snackbar.make(root, "Неизвестная ошибка", Snackbar.LENGTH_SHORT).show();
                swipe.setRefreshing(false);
            }
        });
    }

    /**
     * Keeps stores whose company is zero or more, in their order. A page of 50 with 3 negative
     * ones adds 47, while count still grows by 50.
     */
    private List<Store> format(List<Store> list) {
        List<Store> data = new ArrayList<>();
        for (Store machine : list) {
            if (machine.getCompany() < 0) continue;
            data.add(machine);
        }
        return data;
    }

    @OnClick(R.id.back)
    void back() {
        onBackPressed();
    }

    @Override
    public void onRefresh() {
        toolbarTxt.setText("Загрузка...");
        // Clearing first, with the count, makes the offset start again from 0.
        adapter.clear();
        count = 0;
        loadMachines();
    }
}

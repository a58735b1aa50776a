/*
 * Shows a picker list of City records loaded page by page from RestUpsu and returns the tapped one
 * to the calling activity. onCreate sets up the CityAdapter, which calls back into click, and then
 * starts the page chain. Each response adds its results to the adapter and asks for the next page,
 * starting where the adapter's data ends. click puts the chosen City into the result intent under
 * the "city" key and finishes.
 */
package ru.pelrera.refresh.ui.services.addresses.citys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.CityAdapter;
import ru.pelrera.refresh.adapter.util.PositionClick;
import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.model.upsu.City;
import ru.pelrera.refresh.network.BaseResponsePagin;
import ru.pelrera.refresh.network.RestUpsu;

public class CityActivity extends BaseActivity implements PositionClick {

    @BindView(R.id.search)
    SearchView search;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    private CityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        bindView(this);

        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CityAdapter(this);
        recycler.setAdapter(adapter);
        // The list stays hidden until loadPage reaches the last page, or until a request fails,
        // which shows the cities loaded so far.
        recycler.setVisibility(View.GONE);
        loadPage();
    }

    // Loads all pages one after another; the list is shown once the last page arrives
    private void loadPage() {
        // The offset is the adapter's current item count, so no separate page counter is needed.
        // The first call asks for 10 from 0, and after two full pages the next asks for 10 from
        // 20. Only one call is in flight at a time, because the next is enqueued only from the
        // previous response.
        RestUpsu.getInstance().getApi().getCity(10, adapter.getItemCount()).enqueue(new Callback<BaseResponsePagin<City>>() {
            @Override
            public void onResponse(Call<BaseResponsePagin<City>> call, Response<BaseResponsePagin<City>> response) {
                // An unsuccessful response stops the chain and shows the cities loaded so far, as a
                // failure does.
                if (response.isSuccessful()) {
                    adapter.addData(response.body().getResults());
                    if(response.body().isNextEnable()){
                        loadPage();
                    } else {
                        recycler.setVisibility(View.VISIBLE);
                    }
                } else {
                    recycler.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<BaseResponsePagin<City>> call, Throwable t) {
                recycler.setVisibility(View.VISIBLE);
            }
        });
    }

    @OnClick(R.id.back)
    public void back() {
        onBackPressed();
    }

    @Override
    public void click(int position) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The position comes from the adapter's click callback and indexes its current data. The
        // caller must read the Parcelable back under the same "city" key.
        bundle.putParcelable("city", adapter.getData(position));
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}

/*
 * Shows, as a two-column grid, the services one company offers within one chosen service type, and
 * keeps a cart badge in the toolbar in step with the stored orders. init reads the "type" and
 * "company" parcelables that ServiceListCategoryActivity.click puts into the intent, shows the
 * spinner and sends one request for that company and type. The response goes through two filters
 * before ServicesAdapter gets it. formatData keeps active, non-archived services of this company,
 * and formatValidData then keeps those matching the type, with untyped services falling under id
 * -1. onResume re-reads the orders so the badge reflects changes made in BasketActivity.
 */
package ru.pelrera.refresh.ui.services.serviceListCompanyCategory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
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
import ru.pelrera.refresh.adapter.ServicesAdapter;
import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.upsu.Company;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.model.upsu.ServiceType;
import ru.pelrera.refresh.network.BaseResponsePagin;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.ui.services.basket.BasketActivity;

public class ServiceListActivity extends BaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.swipe)
    SwipeRefreshLayout swipe;
    @BindView(R.id.errorTxt)
    TextView errorTxt;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.cart)
    ImageView cart;
    @BindView(R.id.toolbarTxt)
    TextView toolbarTxt;
    @BindView(R.id.cartCount)
    TextView cartCount;

    /**
     * Category picked on the previous screen; its id is sent in the request and checked again in
     * formatValidData.
     */
    private ServiceType type;
    /**
     * Its id goes to the API and is also compared in formatData, so services of any other company
     * are dropped.
     */
    private Company company;
    private ServicesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_history);
        bindView(this);
        init();
    }

    private void init() {
        // Both keys must be present in a non-null extras bundle; init has no fallback, so a launch
        // without them fails here.
        type = getIntent().getExtras().getParcelable("type");
        company = getIntent().getExtras().getParcelable("company");

        toolbar.setVisibility(View.VISIBLE);
        cart.setVisibility(View.VISIBLE);
        // Stays hidden until updateCartDb in onResume reports a count.
        cartCount.setVisibility(View.INVISIBLE);
        back.setVisibility(View.VISIBLE);
        // Pull-to-refresh is switched off, so the SwipeRefreshLayout serves only as a progress
        // spinner and as the Snackbar anchor.
        swipe.setEnabled(false);

        toolbarTxt.setText(type.getTitle());

        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recycler.setLayoutManager(manager);
        adapter = new ServicesAdapter();
        recycler.setAdapter(adapter);

        // The spinner is turned on before the request; every callback of loadData turns it off
        // again.
        refreshTrigger(true);
        loadData(type.getId());
    }

    /**
     * Maps the order count to the badge: zero or less hides it with GONE, 1 to 9 shows the digit,
     * and anything above 9 (for example 12) shows "9+".
     */
    public void updateCartValue(int count) {
        if (count > 0) {
            if (count > 9) {
                cartCount.setText("9+");
            } else {
                cartCount.setText(String.valueOf(count));
            }
            cartCount.setVisibility(View.VISIBLE);
        } else {
            cartCount.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.back)
    void back() {
        onBackPressed();
    }

    @OnClick(R.id.cart)
    void openCart() {
        startActivity(new Intent(this, BasketActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCartDb();
    }

    public void updateCartDb(){
        // Only the size of the order list passed to the callback is used.
        DatabaseHelper.getOrders(massiv -> updateCartValue(massiv.size()));
    }

    public void setErrorTxt(String text) {
        errorTxt.setText(text);
        errorTxt.setVisibility(View.VISIBLE);
    }

    public void showError(int error) {
        Snackbar.make(swipe, error, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Only changes the refreshing state when it differs from the requested one; the null check
     * covers a call made before the views are bound.
     */
    public void refreshTrigger(boolean isEnable) {
        if (swipe != null) {
            if (isEnable) {
                if (!swipe.isRefreshing()) {
                    swipe.setRefreshing(isEnable);
                }
            } else {
                if (swipe.isRefreshing()) {
                    swipe.setRefreshing(isEnable);
                }
            }
        }
    }

    private void loadData(int type) {
        // The company id and the type id go into the request along with the constants 1000, 0,
        // false and true; only the results of this single response are shown.
        RestUpsu.getInstance().getApi().getServicesByCompany(company.getId(), 1000, 0,
                false, true, type).enqueue(new Callback<BaseResponsePagin<Service>>() {
            @Override
            public void onResponse(Call<BaseResponsePagin<Service>> call, Response<BaseResponsePagin<Service>> response) {
                if (response.isSuccessful()) {
                    // On a successful response the body is taken to be non-null.
                    settingsAdapter(response.body().getResults());
                } else {
                    setErrorTxt("Не удалось получить список компаний");
                }
                // Runs on success and on HTTP error alike, and in onFailure too.
                refreshTrigger(false);
            }

            @Override
            public void onFailure(Call<BaseResponsePagin<Service>> call, Throwable t) {
                showError(R.string.networkError);
                refreshTrigger(false);
            }
        });
    }

    /**
     * The filters run in order, company and state first and then type, and the result is appended
     * to the adapter.
     */
    private void settingsAdapter(List<Service> services) {
        List<Service> validData = formatData(services);
        List<Service> data = formatValidData(validData);
        adapter.addData(data);
    }

    private List<Service> formatData(List<Service> list) {
        List<Service> data = new ArrayList<>();
        for (Service service : list) {
            // Each service must have a non-null company; ids are compared with equals, so they
            // must be equal in value, not the same object.
            if (service.getActive() && !service.isArchived() && service.getCompany().getId().equals(company.getId())) {
                data.add(service);
            }
        }
        return data;
    }

    /**
     * For a chosen type id of 3, services typed 3 are kept and untyped ones are dropped. For id
     * -1, only untyped services are kept, so a service typed 3 never appears there.
     */
    private List<Service> formatValidData(List<Service> services) {
        List<Service> data = new ArrayList<>();
        for (Service service : services) {
            if (service.getType() != null) {
                if (service.getType().getId().equals(type.getId())) {
                    data.add(service);
                }
            } else if (type.getId() == -1) {
                // services without a type belong to the "other" category (id -1)
                data.add(service);
            }
        }
        return data;
    }
}

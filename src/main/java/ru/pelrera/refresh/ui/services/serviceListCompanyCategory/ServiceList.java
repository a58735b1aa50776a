/*
 * Shows one company's active, unarchived services for one category in a two-column grid, and
 * supports searching within them. The category and the company arrive as parcelable arguments and
 * are read in init. Each load asks the server for the company's services of that category matching
 * a search text. settingsAdapter then filters the response again on the client by company, active
 * and archived flags, and category. Search text re-runs the request, and hiding the results
 * re-runs it with an empty query. The back button and search field are shown on resume and hidden
 * on stop.
 */
package ru.pelrera.refresh.ui.services.serviceListCompanyCategory;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.GridServicesAdapter;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.upsu.Company;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.model.upsu.ServiceType;
import ru.pelrera.refresh.network.BaseResponsePagin;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.main.Searchable;
import ru.pelrera.refresh.ui.services.basket.BasketActivity;
import ru.pelrera.refresh.ui.services.service.ServiceDetails;

public class ServiceList extends BaseFragment implements GridServicesAdapter.ClickListener, Searchable {

    @BindView(R.id.swipe)
    SwipeRefreshLayout swipe;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.errorTxt)
    TextView errorTxt;
    @BindView(R.id.nothing_found)
    TextView nothingFound;
    private GridServicesAdapter adapter;
    /**
     * Category to list; an id of -1 selects services that have no type.
     */
    private ServiceType type;
    /**
     * Owning company: its id is sent with each request and used to drop services that belong to
     * other companies.
     */
    private Company company;

    public static ServiceList getInstance(ServiceType type, Company company) {
        ServiceList serviceList = new ServiceList();
        Bundle bundle = new Bundle();
        bundle.putParcelable("type", type);
        bundle.putParcelable("company", company);
        serviceList.setArguments(bundle);
        return serviceList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_list, container, false);
        bindView(view);
        init();
        return view;
    }

    private void init() {
        // Both parcelables are read without null checks, so the fragment has to be created through
        // getInstance.
        type = getArguments().getParcelable("type");
        company = getArguments().getParcelable("company");
        swipe.setEnabled(false);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recycler.setLayoutManager(manager);
        adapter = new GridServicesAdapter(this);
        recycler.setAdapter(adapter);
        refreshTrigger(true);
        // The first load uses an empty search text, so it lists the whole category.
        loadData(type.getId(), "");
    }

    public void updateCartValue(int count) {

    }

    void openCart() {
        Intent intent = new Intent(getContext(), BasketActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order count is requested again on each resume, and the adapter redraws its current
        // items.
        updateCartDb();
        adapter.notifyDataSetChanged();
        ((MainActivity) getActivity()).showBackButton();
        ((MainActivity) getActivity()).showSearch();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) getActivity()).hideBackButton();
        ((MainActivity) getActivity()).hideSearch();
        ((MainActivity) getActivity()).hideKeyboard();
    }

    public void updateCartDb() {
        DatabaseHelper.getOrders(data -> updateCartValue(data.size()));
    }

    public void setErrorTxt(String text) {
        errorTxt.setText(text);
        errorTxt.setVisibility(View.VISIBLE);
    }

    public void showError(int networkError) {
        Snackbar.make(swipe, networkError, Snackbar.LENGTH_LONG).show();
    }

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

    /**
     * Requests up to 1000 services from offset 0, with the company id, two flags, the category id
     * and the query text.
     */
    private void loadData(int type, String q) {
        RestUpsu.getInstance()
                .getApi()
                .getServicesByCompany(company.getId(), 1000, 0, false, true, type, q)
                .enqueue(new Callback<BaseResponsePagin<Service>>() {
                    @Override
                    public void onResponse(Call<BaseResponsePagin<Service>> call, Response<BaseResponsePagin<Service>> response) {
                        // The response is skipped once the fragment is detached, because its views
                        // and adapter no longer belong to a shown screen.
                        if (!isAdded())
                            return;
                        if (response.isSuccessful()) {
                            settingsAdapter(response.body().getResults());
                        } else {
                            setErrorTxt("Не удалось получить список компаний");
                        }
                        refreshTrigger(false);
                    }

                    @Override
                    public void onFailure(Call<BaseResponsePagin<Service>> call, Throwable t) {
                        showError(R.string.networkError);
                        refreshTrigger(false);
                    }
                });
    }

    private void settingsAdapter(List<Service> services) {
        // Filters in two passes: formatData keeps this company's active, unarchived services, then
        // formatValidData keeps those of the selected category.
        List<Service> validData = formatData(services);
        List<Service> data = formatValidData(validData);
        adapter.clear();
        adapter.addData(data);
        // A successful load hides any earlier inline error, and an empty filtered result shows the
        // nothing-found label.
        errorTxt.setVisibility(View.GONE);
        if (data.isEmpty()) {
            nothingFound.setVisibility(View.VISIBLE);
        } else {
            nothingFound.setVisibility(View.GONE);
        }
    }

    private List<Service> formatData(List<Service> services) {
        List<Service> data = new ArrayList<>();
        for (Service service : services) {
            // Company ids are compared with equals, so they match by value. Example: a service
            // that is active, not archived and carries the loaded company's id is kept, while the
            // same service marked archived is dropped.
            if (service.getActive() && !service.isArchived() && service.getCompany().getId().equals(company.getId())) {
                data.add(service);
            }
        }
        return data;
    }

    private List<Service> formatValidData(List<Service> services) {
        List<Service> data = new ArrayList<>();
        for (Service service : services) {
            // A service with a type is kept when its type id equals the category id, and a service
            // without a type is kept only when the category id is -1. Example: category 5 keeps
            // services of type 5 and drops untyped ones, while category -1 keeps untyped services
            // and any whose type id is -1.
            if (service.getType() != null) {
                if (service.getType().getId().equals(type.getId())) {
                    data.add(service);
                }
            } else {
                if (type.getId() == -1) {
                    data.add(service);
                }
            }
        }
        return data;
    }

    @Override
    public void click(Service object, int bgColor) {
        Bundle arg = new Bundle();
        arg.putParcelable("service", object);
        ((MainActivity) getActivity()).addFragmentWithAnimation(ServiceDetails.getInstance(object, bgColor), "SERVICE_DETAILS");
    }

    @Override
    public void onSearch(String text) {
        // The search text replaces the query, and the category stays the same.
        loadData(type.getId(), text);
    }

    @Override
    public void onHideResult() {
        // Hiding the search results reloads the whole category with an empty query.
        loadData(type.getId(), "");

    }
}

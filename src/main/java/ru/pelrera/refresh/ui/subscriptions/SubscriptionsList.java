/*
 * Shows a two-column grid that starts with the service categories of one fixed company and
 * switches to a grid of matching services when a search runs. onCreateView binds the views,
 * attaches the fragment to a new CategoryListPresenter and starts loading. The presenter then
 * answers through showCategoryList, showServiceList, refreshTrigger, showError and setErrorTxt.
 * Tapping a category or a service pushes a new fragment through the host activity, and hiding the
 * search result reloads the categories. Click handlers and lifecycle callbacks cast getActivity()
 * to MainActivity, so the fragment must be hosted by one.
 */
package ru.pelrera.refresh.ui.subscriptions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.GridCategoryAdapter;
import ru.pelrera.refresh.adapter.GridServicesAdapter;
import ru.pelrera.refresh.adapter.util.Click;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.model.upsu.ServiceType;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.main.Searchable;
import ru.pelrera.refresh.ui.services.service.ServiceDetails;
import ru.pelrera.refresh.ui.services.serviceListCompanyCategory.CategoryListMvp;
import ru.pelrera.refresh.ui.services.serviceListCompanyCategory.CategoryListPresenter;
import ru.pelrera.refresh.ui.services.serviceListCompanyCategory.ServiceList;

public class SubscriptionsList extends BaseFragment<CategoryListPresenter> implements Click<ServiceType>,
    CategoryListMvp, Searchable, GridServicesAdapter.ClickListener {

    @BindView(R.id.recycler) RecyclerView recycler;
    @BindView(R.id.swipe) SwipeRefreshLayout swipe;
    @BindView(R.id.nothing_found) TextView nothingFound;
    @BindView(R.id.errorTxt) TextView errorTxt;
    /**
     * Passed to loadCompany both at start-up and in onHideResult, so the first grid and the grid
     * shown after a search ends come from the same company.
     */
    private String companyId = "36";

    public static SubscriptionsList getInstance() {
        return new SubscriptionsList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        // bindView must run before recycler, swipe or the text views are touched, and attachView
        // before init so the presenter has a view to call back.
        bindView(view, new CategoryListPresenter());
        getPresenter().attachView(this);
        // Two spans in vertical, non-reversed order: items fill rows of two from left to right.
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL, false));

        init();
        return view;
    }

    private void init() {
        recycler.setBackgroundResource(R.color.colorWhite);
        // Pull-to-refresh is disabled, so the spinner only marks loading; it starts here and is
        // turned off through refreshTrigger(false).
        swipe.setEnabled(false);
        swipe.setRefreshing(true);
        getPresenter().init();
        getPresenter().loadCompany(companyId);
    }

    @Override
    public void click(ServiceType object) {
        ((MainActivity) getActivity()).addFragment(ServiceList.getInstance(object, getPresenter().getCompany()),
            "SERVICES");
    }

    @Override
    public void click(Service object, int bgColor) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("service", object);
        ((MainActivity) getActivity()).addFragmentWithAnimation(ServiceDetails.getInstance(
            object, bgColor),
            "SERVICE_DETAILS");
    }

    @Override
    public void showCategoryList(List<ServiceType> data) {
        // A fresh adapter replaces whatever the recycler showed, including a search result grid,
        // and the nothing-found label is hidden because it belongs to searches.
        GridCategoryAdapter adapter = new GridCategoryAdapter(this);
        adapter.addData(data);
        nothingFound.setVisibility(View.GONE);
        recycler.setAdapter(adapter);
    }

    @Override
    public void showServiceList(List<Service> data) {
        ((MainActivity) getActivity()).showBackButton();
        GridServicesAdapter adapter = new GridServicesAdapter(this);
        adapter.addData(data);
        recycler.setAdapter(adapter);
        // An empty search result leaves the grid empty and shows the nothing-found label instead.
        if (data.isEmpty()) {
            nothingFound.setVisibility(View.VISIBLE);
        } else {
            nothingFound.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(int error) {
        Snackbar.make(swipe, error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void refreshTrigger(boolean isEnable) {
        // The spinner state is changed only when it differs from the requested one.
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

    @Override
    public void setErrorTxt(String s) {
        errorTxt.setText(s);
        // Nothing in this fragment hides the error text again once shown.
        errorTxt.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showSearch();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) getActivity()).hideSearch();
        ((MainActivity) getActivity()).hideKeyboard();
    }

    @Override
    public void onSearch(String query) {
        // The presenter answers the query through showServiceList.
        getPresenter().loadData(query);
    }

    @Override
    public void onHideResult() {
        ((MainActivity) getActivity()).hideBackButton();
        // Restores the category grid for the same company after a search is dismissed.
        getPresenter().loadCompany(companyId);
    }
}

/*
 * Shows a two-column grid of one company's service categories, and swaps the same grid to matching
 * services while a search is active. On view creation the fragment binds a CategoryListPresenter,
 * attaches itself, turns the spinner on and asks the presenter to load the company. The presenter
 * then reports back through CategoryListMvp with categories, services, errors and spinner state.
 * Tapping a category pushes a ServiceList for that category and the loaded company, and tapping a
 * service pushes its detail screen. Hiding search results reloads the company, which brings the
 * category grid back.
 */
package ru.pelrera.refresh.ui.services.serviceListCompanyCategory;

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

public class CategoryList extends BaseFragment<CategoryListPresenter> implements Click<ServiceType>, CategoryListMvp, Searchable, GridServicesAdapter.ClickListener {

    @BindView(R.id.swipe)
    SwipeRefreshLayout swipe;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.errorTxt)
    TextView errorTxt;
    @BindView(R.id.nothing_found)
    TextView nothingFound;
    /**
     * Company whose categories are loaded, both at start and each time search results are hidden.
     */
    private String companyId = "25";

    public static CategoryList getInstance() {
        return new CategoryList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        // The presenter must be bound and attached before init() runs, because init calls into it
        // and its callbacks report back to this view.
        bindView(view, new CategoryListPresenter());
        getPresenter().attachView(this);

        // The grid has two vertical columns, and the same manager serves both the category adapter
        // and the service adapter when they are swapped.
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));

        init();

        return view;
    }

    private void init() {

        recycler.setBackgroundResource(R.color.colorWhite);
        // The pull gesture is disabled, so the spinner is driven only from code: it is turned on
        // here and turned off by the presenter through refreshTrigger(false).
        swipe.setEnabled(false);
        swipe.setRefreshing(true);
        // init() reads the user settings before loadCompany starts the chain that fetches the
        // company and then its categories.
        getPresenter().init();
        getPresenter().loadCompany(companyId);
    }

    /**
     * getCompany() returns whatever the presenter holds at tap time, which stays null until a
     * company request has succeeded.
     */
    @Override
    public void click(ServiceType object) {
        ((MainActivity) getActivity()).addFragment(ServiceList.getInstance(object, getPresenter().getCompany()), "SERVICES");
    }

    @Override
    public void showCategoryList(List<ServiceType> data) {

        // A new adapter replaces whatever grid was shown, so returning from search discards the
        // service grid; the nothing-found label is hidden even for an empty category list.
        GridCategoryAdapter adapter = new GridCategoryAdapter(this);
        adapter.addData(data);
        nothingFound.setVisibility(View.GONE);
        errorTxt.setVisibility(View.GONE);
        recycler.setAdapter(adapter);
    }

    @Override
    public void showServiceList(List<Service> data) {
        ((MainActivity) getActivity()).showBackButton();
        // The back button is shown so search mode can be left, and an empty result shows the
        // nothing-found label instead of a blank grid.
        GridServicesAdapter adapter = new GridServicesAdapter(this);
        adapter.addData(data);
        recycler.setAdapter(adapter);
        errorTxt.setVisibility(View.GONE);

        if (data.isEmpty()) {
            nothingFound.setVisibility(View.VISIBLE);
        } else {
            nothingFound.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(int error) {
        // The swipe layout is tried first as the Snackbar anchor, then the fragment's root view;
        // if both attempts throw, the message is dropped without notice.
        try {
            Snackbar.make(swipe, error, Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Snackbar.make(requireView(), error, Snackbar.LENGTH_LONG).show();
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void refreshTrigger(boolean isEnable) {
        // The spinner changes only when its state differs, so repeated calls with the same value
        // do nothing.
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
    public void setErrorTxt(String text) {
        errorTxt.setText(text);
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
    public void onSearch(String text) {
        // The search text goes to the presenter's query overload, which returns without a request
        // until the company has loaded.
        getPresenter().loadData(text);
    }

    @Override
    public void onHideResult() {
        ((MainActivity) getActivity()).hideBackButton();
        // Reloading the company fetches the categories again, and showCategoryList then replaces
        // the search grid with the category grid.
        getPresenter().loadCompany(companyId);
    }

    @Override
    public void click(Service object, int bgColor) {
        Bundle arg = new Bundle();
        arg.putParcelable("service", object);
        ((MainActivity) getActivity()).addFragmentWithAnimation(ServiceDetails.getInstance(object, bgColor), "SERVICE_DETAILS");
    }
}

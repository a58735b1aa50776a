/*
 * Deprecated fragment that lists services in a grid with pull-to-refresh. ServicesPresenter builds
 * the adapter and loads the pages, while this class only shows the spinner, error text and
 * snackbars the presenter asks for. onCreateView must bind the views and attach the presenter
 * before calling init, because init already calls back into the view.
 */
package ru.pelrera.refresh.ui.services.serviceList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.model.upsu.Service;

@Deprecated
public class Services extends BaseFragment<ServicesPresenter> implements ServicesMvp, SwipeRefreshLayout.OnRefreshListener {

    public static Services getInstance() {
        return new Services();
    }

    @BindView(R.id.swipe)
    SwipeRefreshLayout swipe;
    @BindView(R.id.recycler)
    RecyclerView recycler;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.toolbarTxt)
    TextView toolbarTxt;

    @BindView(R.id.errorTxt)
    TextView errorTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the history layout, which provides the swipe, recycler, toolbar and error views
        // bound above.
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        bindView(view, new ServicesPresenter());
        getPresenter().attachView(this);

        toolbarTxt.setText("Услуги");
        toolbar.setVisibility(View.VISIBLE);

        swipe.setOnRefreshListener(this);
        // init may stop early and only show the error text when no favorite machine is set.
        getPresenter().init(recycler);
        return view;
    }

    @Override
    public void onRefresh() {
        // cleanLoad stops the spinner itself when there is no adapter to reload.
        getPresenter().cleanLoad();
    }

    @Override
    public void setErrorTxt(String text) {
        errorTxt.setText(text);
        errorTxt.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(int error) {
        // error is a string resource id, such as the network error string.
        Snackbar.make(swipe, error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void openService(Service service) {

    }

    @Override
    public void refreshTrigger(boolean isEnable) {
        // The spinner state changes only when it differs from the current one, so repeated calls
        // with the same value do nothing.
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

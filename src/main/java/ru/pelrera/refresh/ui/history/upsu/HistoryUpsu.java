/*
 * Shows the payment history list with pull-to-refresh, and creates and owns its own presenter.
 * onCreateView inflates the layout, binds the views, attaches the presenter and hands it the
 * RecyclerView, which starts the first load. A pull gesture asks the presenter for a clean reload.
 * The presenter reports back through refreshTrigger and showError.
 */
package ru.pelrera.refresh.ui.history.upsu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.ui.history.HistoryMvp;

public class HistoryUpsu extends BaseFragment<HistoryUpsuPresenter> implements HistoryMvp, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.swipe)
    SwipeRefreshLayout swipe;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    public static HistoryUpsu getInstance(){
        return new HistoryUpsu();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // bindView must come first so that getPresenter returns this new presenter before
        // attachView and init use it.
        bindView(view, new HistoryUpsuPresenter());
        getPresenter().attachView(this);
        toolbar.setVisibility(View.GONE);
        swipe.setOnRefreshListener(this);
        // init reads getView() for a Context and calls refreshTrigger(true), so attachView has to
        // run before it.
        getPresenter().init(recycler);
        return view;
    }

    @Override
    public void onRefresh() {
        getPresenter().cleanLoad();
    }

    @Override
    public void showError(int error) {
        // error is a string resource id, and the Snackbar is anchored to the swipe layout.
        Snackbar.make(swipe, error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void refreshTrigger(boolean isEnable) {
        // setRefreshing is called only when the wanted state differs from the current one, so
        // repeated calls with the same value do nothing.
        if (isEnable) {
            if (!swipe.isRefreshing()){
                swipe.setRefreshing(isEnable);
            }
        } else {
            if (swipe.isRefreshing()){
                swipe.setRefreshing(isEnable);
            }
        }
    }
}

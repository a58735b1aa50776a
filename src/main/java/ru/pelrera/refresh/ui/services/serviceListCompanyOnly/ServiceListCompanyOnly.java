/*
 * Shows a swipe-to-refresh list of companies with a cart badge, acting as the passive view for
 * ServiceListCompanyOnlyPresenter. onCreateView binds the views, attaches itself to a new
 * presenter and only then calls init, because init reads back through getView. A pull-to-refresh
 * goes to cleanLoad and an outside refresh call goes through updateFavoriteMachine. Each visible
 * resume asks for a new cart count, and the presenter answers through the Mvp callbacks below.
 */
package ru.pelrera.refresh.ui.services.serviceListCompanyOnly;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.ui.services.basket.BasketActivity;

public class ServiceListCompanyOnly extends BaseFragment<ServiceListCompanyOnlyPresenter> implements ServiceListCompanyOnlyMvp, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.recycler) RecyclerView recycler;
    @BindView(R.id.swipe) SwipeRefreshLayout swipe;
    @BindView(R.id.errorTxt) TextView errorTxt;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.toolbarTxt) TextView toolbarTxt;
    @BindView(R.id.cart) ImageView cart;
    @BindView(R.id.cartCount) TextView cartCount;

    public static ServiceListCompanyOnly getInstance() {
        return new ServiceListCompanyOnly();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        bindView(view, new ServiceListCompanyOnlyPresenter());
        // Attaching must come before init, which uses getView for the context, the cart count and
        // the error text.
        getPresenter().attachView(this);
        toolbarTxt.setText("Товары/Услуги");
        toolbar.setVisibility(View.VISIBLE);
        cart.setVisibility(View.VISIBLE);
        swipe.setOnRefreshListener(this);
        getPresenter().init(recycler);
        return view;
    }

    /**
     * Runs only while the fragment is visible. It shows the spinner and hides any earlier error
     * text, then rereads the favourite machine through init, whose message and spinner stop come
     * last.
     */
    public void refresh() {
        if (isVisible()) {
            swipe.setRefreshing(true);
            errorTxt.setVisibility(View.GONE);
            getPresenter().updateFavoriteMachine();
        }
    }

    @OnClick(R.id.cart)
    void openCart() {
        startActivity(new Intent(getContext(), BasketActivity.class));
    }

    @Override
    public void updateCartValue(int value) {
        // Badge example: 3 shows "3", 12 shows "9+", and 0 or a negative count hides the badge.
        if (value > 0) {
            if (value > 9) {
                cartCount.setText("9+");
            } else {
                cartCount.setText(String.valueOf(value));
            }
            cartCount.setVisibility(View.VISIBLE);
        } else {
            cartCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when the fragment is visible and the presenter is attached, so the badge is
        // recounted from the stored orders each time the screen returns.
        if (isVisible() && getPresenter() != null && getPresenter().isViewAttached()) getPresenter().updateCartDb();
    }

    @Override
    public void onRefresh() {
        // A swipe reload keeps the cached favourite machine, while refresh rereads it.
        getPresenter().cleanLoad();
    }

    @Override
    public void showError(int stringID) {
        Snackbar.make(swipe, stringID, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void refreshTrigger(boolean bool) {
        if (bool) {
            // The spinner changes only when its state differs, so repeated calls with the same
            // flag do nothing.
            if (!swipe.isRefreshing()) swipe.setRefreshing(bool);
        } else {
            if (swipe.isRefreshing()) swipe.setRefreshing(bool);
        }
    }

    @Override
    public void setErrorTxt(String txt) {
        // The text stays visible until refresh hides it again.
        errorTxt.setText(txt);
        errorTxt.setVisibility(View.VISIBLE);
    }
}

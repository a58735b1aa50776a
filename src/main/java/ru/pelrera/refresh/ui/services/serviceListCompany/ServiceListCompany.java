/*
 * Shows the services offered for the user's favorite machine, grouped by company, with a cart
 * badge and pull-to-refresh. onCreateView binds the views, creates and attaches a
 * ServiceListCompanyPresenter, and hands it the RecyclerView through init. The presenter then
 * calls back through the ServiceListCompanyMvp methods to switch the spinner, show inline error
 * text or a snackbar, and update the cart badge. A swipe goes to cleanLoad, refresh goes to
 * updateFavoriteMachine, and onResume recounts the cart.
 */
package ru.pelrera.refresh.ui.services.serviceListCompany;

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

@Deprecated
public class ServiceListCompany extends BaseFragment<ServiceListCompanyPresenter> implements ServiceListCompanyMvp, SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.recycler) RecyclerView recycler;
    @BindView(R.id.cart) ImageView cart;
    @BindView(R.id.cartCount) TextView cartCount;
    @BindView(R.id.swipe) SwipeRefreshLayout swipe;
    @BindView(R.id.errorTxt) TextView errorTxt;
    @BindView(R.id.toolbarTxt) TextView toolbarTxt;
    @BindView(R.id.toolbar) Toolbar toolbar;


    /**
     * A public no-argument constructor lets the framework recreate the fragment. getInstance adds
     * no arguments either.
     */
    public ServiceListCompany() {
    }

    public static ServiceListCompany getInstance() {
        return new ServiceListCompany();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // bindView receives the presenter, so getPresenter is only usable after this call.
        // attachView must also come before init, because init calls getView straight away.
        bindView(view, new ServiceListCompanyPresenter());
        getPresenter().attachView(this);

        toolbarTxt.setText("Товары/Услуги");
        toolbar.setVisibility(View.VISIBLE);
        cart.setVisibility(View.VISIBLE);
        swipe.setOnRefreshListener(this);

        // init runs last because it can call refreshTrigger and setErrorTxt synchronously, so the
        // bound views and the refresh listener must already be set up.
        getPresenter().init(recycler);

        return view;
    }

    /**
     * Works only while visible. It shows the spinner and hides any earlier error text, then
     * re-reads the favorite machine, whose message and spinner stop come last.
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
    public void updateCartValue(int count) {
        // Negative or zero counts hide the badge. For example, 3 shows "3" and 12 shows "9+".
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

    @Override
    public void onResume() {
        super.onResume();
        // The guard skips a resume where the fragment is not visible or not attached. The first
        // count comes from init calling updateCartDb.
        if (isVisible() && getPresenter() != null && getPresenter().isViewAttached()) {
            getPresenter().updateCartDb();
        }
    }

    @Override
    public void onRefresh() {
        // cleanLoad reloads only if an adapter exists; otherwise it just stops the spinner that
        // the swipe started.
        getPresenter().cleanLoad();
    }

    @Override
    public void showError(int error) {
        // error is a string resource id, which uses Snackbar's resource overload; the snackbar is
        // anchored to the swipe layout.
        Snackbar.make(swipe, error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void refreshTrigger(boolean isEnable) {
        // setRefreshing is called only when the state actually changes, so repeated calls with the
        // same value do nothing.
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
        // The error text stays visible until refresh hides it again.
        errorTxt.setText(text);
        errorTxt.setVisibility(View.VISIBLE);
    }
}

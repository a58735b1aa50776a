/*
 * Lists the service types available to one company, which arrives as the "data" extra holding an
 * InitialServiceTypeCounter, and opens ServiceListActivity for the type that is tapped. The
 * activity is the MVP view. onCreate binds it to a new ServiceListCategoryPresenter and attaches
 * it, and init shows the spinner, passes the recycler and the company to the presenter and starts
 * the load. The presenter reports back through refreshTrigger, showError and setErrorTxt. Row taps
 * reach click because CategoryAdapter is built with this view as its Click listener.
 */
package ru.pelrera.refresh.ui.services.serviceListCompanyCategory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.util.Click;
import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.model.upsu.InitialServiceTypeCounter;
import ru.pelrera.refresh.model.upsu.ServiceType;

public class ServiceListCategoryActivity extends BaseActivity<ServiceListCategoryPresenter> implements
        Click<ServiceType>, ServiceListCategoryMvp {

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

    private InitialServiceTypeCounter counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_history);
        bindView(this, new ServiceListCategoryPresenter());
        // Must come before init, because the presenter's load callbacks reach this activity
        // through getView().
        getPresenter().attachView(this);
        init();
    }

    private void init() {
        counter = getIntent().getExtras().getParcelable("data");

        toolbar.setVisibility(View.VISIBLE);
        // The cart stays hidden on this screen, unlike in ServiceListActivity.
        cart.setVisibility(View.INVISIBLE);
        back.setVisibility(View.VISIBLE);
        recycler.setBackgroundResource(R.color.colorWhite);
        swipe.setEnabled(false);
        cartCount.setVisibility(View.INVISIBLE);

        toolbarTxt.setText(counter.getCompany().getTitleWithoutId());

        swipe.setRefreshing(true);
        // init has to run before loadData, since settingsAdapter puts its new adapter on the
        // recycler stored by init.
        getPresenter().init(recycler, counter.company);
        getPresenter().loadData();
    }

    /**
     * Passes the tapped type and the current company under the "type" and "company" keys that
     * ServiceListActivity.init reads.
     */
    @Override
    public void click(ServiceType object) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("type", object);
        bundle.putParcelable("company", counter.getCompany());
        startActivity(new Intent(this, ServiceListActivity.class).putExtras(bundle));
    }

    @OnClick(R.id.back)
    void back() {
        onBackPressed();
    }

    @Override
    public void showError(int error) {
        Snackbar.make(swipe, error, Snackbar.LENGTH_LONG).show();
    }

    /**
     * No null check here; swipe is bound in onCreate before any presenter callback can arrive.
     */
    @Override
    public void refreshTrigger(boolean isEnable) {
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
}

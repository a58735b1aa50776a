/*
 * Lists the user's addresses in a swipe-to-refresh RecyclerView and acts as the AddressView for
 * AddressPresenter, which does the loading and paging. onCreate must attach the presenter before
 * calling init, because init starts the first page load, and that load calls startRefresh on this
 * view. The add button and the presenter's item clicks open AddAddressActivity under request code
 * 422. onActivityResult passes the returned address, or the id of a deleted address, back to the
 * presenter.
 */
package ru.pelrera.refresh.ui.services.addresses;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseActivity;
import ru.pelrera.refresh.model.upsu.Address;
import ru.pelrera.refresh.ui.services.addresses.add.AddAddressActivity;

public class AddressActivity extends BaseActivity<AddressPresenter> implements AddressView {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.swipe)
    SwipeRefreshLayout swipe;
    @BindView(R.id.noData)
    TextView noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        bindView(this, new AddressPresenter());
        getPresenter().attachView(this);
        swipe.setOnRefreshListener(getPresenter());
        getPresenter().init(recycler, getIntent());
    }

    @OnClick(R.id.back)
    public void back() {
        // Closes without a selection, so a caller waiting for an address receives RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        onBackPressed();
    }

    @OnClick(R.id.add)
    public void add() {
        startActivityForResult(new Intent(this, AddAddressActivity.class), 422);
    }

    @Override
    public void showNoData() {
        noData.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoData() {
        noData.setVisibility(View.GONE);
    }

    @Override
    public void startRefresh() {
        // startRefresh and stopRefresh change the spinner only when it is in the opposite state.
        if (!swipe.isRefreshing()){
            swipe.setRefreshing(true);
        }
    }

    @Override
    public void stopRefresh() {
        if (swipe.isRefreshing()){
            swipe.setRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 422 && resultCode == RESULT_OK &&
                getPresenter()!= null  && getPresenter().isViewAttached()){
            // An "address" extra means the editor saved a new or changed address; without it, the
            // editor returned only the id of a deleted address. The empty message is hidden first
            // in case the list was empty before the first address was added.
            if (data.getExtras().containsKey("address")){
                noData.setVisibility(View.GONE);
                getPresenter().updateAddress((Address) data.getExtras().getParcelable("address"));
            } else {
                getPresenter().removeAddress(data.getExtras().getInt("id"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

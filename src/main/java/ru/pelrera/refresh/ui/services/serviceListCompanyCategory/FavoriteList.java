/*
 * Shows the user's favorite services in a two-column grid, fetching each favorite's current
 * details from the server. It observes the favorites table through LiveData tied to the view
 * lifecycle. Each emission calls loadData, which reads the stored favorites, fetches them one by
 * one in an AsyncTask and then replaces the adapter contents. The spinner is turned on at startup
 * and off when a fetch completes. Tapping a service opens its detail screen.
 */
package ru.pelrera.refresh.ui.services.serviceListCompanyCategory;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.GridServicesAdapter;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.upsu.Favorite;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.services.basket.BasketActivity;
import ru.pelrera.refresh.ui.services.service.ServiceDetails;

public class FavoriteList extends BaseFragment implements GridServicesAdapter.ClickListener {

    @BindView(R.id.swipe)
    SwipeRefreshLayout swipe;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.errorTxt)
    TextView errorTxt;
    /**
     * Created once per view in init and kept, so each load clears and refills it rather than
     * swapping adapters.
     */
    private GridServicesAdapter adapter;

    public static FavoriteList getInstance() {
        FavoriteList serviceList = new FavoriteList();
        Bundle bundle = new Bundle();
        // The bundle stays empty, since this fragment reads no arguments.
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
        // The pull gesture is disabled, so the spinner is controlled only from code.
        swipe.setEnabled(false);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recycler.setLayoutManager(manager);
        adapter = new GridServicesAdapter(this);
        recycler.setAdapter(adapter);
        // The spinner is turned on before observation starts, so it stays visible until the first
        // load finishes.
        refreshTrigger(true);
        observeFavorites();
    }

    public void updateCartValue(int count) {

    }

    void openCart() {
        Intent intent = new Intent(getContext(), BasketActivity.class);
        startActivity(intent);
    }

    public void observeFavorites() {
        LiveData<List<Favorite>> liveData = App.getDataBase().favoriteDao().getAllAsync();
        // The observer is bound to the view lifecycle, so it detaches with the view, and each new
        // view registers its own observer through init. The list it receives is ignored, because
        // loadData reads the favorites again from DatabaseHelper.
        liveData.observe(getViewLifecycleOwner(), new Observer<List<Favorite>>() {
            @Override
            public void onChanged(List<Favorite> favorites) {
                loadData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order count is requested again on each resume, and the adapter redraws its current
        // items.
        updateCartDb();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) getActivity()).hideBackButton();
    }

    public void updateCartDb() {
        // DatabaseHelper hands the orders to the callback, and their count is passed on to
        // updateCartValue.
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
        // The null check skips the spinner update while the swipe field is not bound.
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

    private void loadData() {
        // Favorites are read on the calling thread and handed to the task as its single argument,
        // which doInBackground sees as lists[0].
        List<Favorite> favorites = DatabaseHelper.getFavorites();
        new AsyncTask<List<Favorite>, Void, List<Service>>() {
            // Written on the background thread and read in onPostExecute, which runs only after
            // doInBackground has returned.
            private boolean failed;

            @Override
            protected List<Service> doInBackground(List<Favorite>... lists) {
                List<Service> result = new ArrayList<>();
                try {
                    // Sends one blocking request per favorite, one after another. The first
                    // exception stops the loop and the partial list is returned, with a network
                    // error shown. A favorite the server no longer has (no body) is left out.
                    for (Favorite favorite : lists[0]) {
                        Service service = RestUpsu.getInstance().getApi().getService(favorite.getId()).execute().body();
                        if (service != null)
                            result.add(service);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<Service> data) {
                super.onPostExecute(data);
                // Clearing first makes each run replace the whole grid, so a favorite removed from
                // the table disappears from the grid on the next emission.
                adapter.clear();
                adapter.addData(data);
                refreshTrigger(false);
                // Partial results stay in the grid while the error Snackbar is shown.
                if (failed)
                    showError(R.string.networkError);
            }
        }.execute(favorites);
    }

    @Override
    public void click(Service object, int bgColor) {
        Bundle arg = new Bundle();
        arg.putParcelable("service", object);
        ((MainActivity) getActivity()).addFragmentWithAnimation(ServiceDetails.getInstance(object, bgColor), "SERVICE_DETAILS");
    }
}

/*
 * Shows stored notifications in a list fed by a LiveData query from the app database, and writes
 * user actions straight back to that database. onCreateView binds views, attaches the presenter,
 * installs the adapter and swipe handler, then starts observing. The adapter must exist before
 * observe runs, because the observer fills it. Deletes and read marks go through the DAO, and the
 * list on screen changes only when the observed query emits again.
 */
package ru.pelrera.refresh.ui.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.util.NotificationClickListener;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.model.upsu.Notification;

public class Notifications extends BaseFragment<NotificationsPresenter> implements NotificationsMvp, SwipeRefreshLayout.OnRefreshListener, NotificationClickListener {

    /**
     * Created in onCreateView and refilled whole by the observer on every emission.
     */
    private NotificationsAdapter adapter;

    @BindView(R.id.recycler)
    RecyclerView recycler;

    @BindView(R.id.swipe)
    SwipeRefreshLayout swipe;

    public static Notifications getInstance() {
        return new Notifications();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notifications, container, false);
        bindView(v, new NotificationsPresenter());
        getPresenter().attachView(this);
        swipe.setOnRefreshListener(this);
        adapter = new NotificationsAdapter(this);
        recycler.setAdapter(adapter);
        enableSwipeToDeleteAndUndo();
        observe();
        return v;
    }

    private void enableSwipeToDeleteAndUndo() {

        // Swiping a row deletes its notification from the database; the row is not removed from
        // the adapter here but leaves when the observed list is emitted again.
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(getContext()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                delete(((NotificationsAdapter.VH) viewHolder).notification);
            }
        };
        new ItemTouchHelper(swipeToDeleteCallback).attachToRecyclerView(recycler);
    }

    @Override
    public void onRefresh() {
        // Pull to refresh loads nothing here; the spinner is just turned off at once.
        swipe.setRefreshing(false);
    }

    public void observe() {
        LiveData<List<Notification>> liveData = App.getDataBase().notificationDao().getAllAsync();
        // Bound to the view lifecycle, so updates stop when the view is destroyed, and a new view
        // starts a new observation through onCreateView.
        liveData.observe(getViewLifecycleOwner(), new Observer<List<Notification>>() {
            @Override
            public void onChanged(List<Notification> o) {
                // clear does not notify the view; the notifyDataSetChanged inside addData covers
                // both steps.
                adapter.clear();
                adapter.addData(o);
            }
        });
    }

    @Override
    public void showError(@StringRes int error) {
        Snackbar.make(swipe, error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void refreshTrigger(boolean isEnable) {
        // Changes the spinner only when its current state differs from the requested one.
        if (isEnable) {
            if (!swipe.isRefreshing()) swipe.setRefreshing(isEnable);
        } else {
            if (swipe.isRefreshing()) swipe.setRefreshing(isEnable);
        }
    }

    @Override
    public void delete(Notification data) {
        App.getDataBase().notificationDao().delete(data.getId());
    }

    @Override
    public void click(Notification data) {
        data.setRead(true);
        NotificationManager mgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the system notification posted with the id as a text tag and id 0, e.g. id 42
        // gives tag "42".
        mgr.cancel(""+data.getId(), 0);
        App.getDataBase().notificationDao().update(data);
    }
}

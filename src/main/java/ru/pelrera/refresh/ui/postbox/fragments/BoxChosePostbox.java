/*
 * Lists postboxes from the paginated API in a searchable RecyclerView and reports the one the user
 * taps to the host AddBoxView. Each onResume clears the adapter, resets the offset and calls
 * loadMachines. loadMachines pages through the API and appends each page after dropping entries
 * that have no place. Search text goes to the adapter's filter on every change and on submit. An
 * unsuccessful response or a network failure asks the host to close the view with an error
 * message.
 */
package ru.pelrera.refresh.ui.postbox.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.PostBoxAdapter;
import ru.pelrera.refresh.adapter.util.Click;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.model.Postbox;
import ru.pelrera.refresh.network.BaseResponsePagin;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.ui.postbox.addBox.AddBoxView;

public class BoxChosePostbox extends BaseFragment implements Click<Postbox> {

    /**
     * Host set in onAttach; it stays null when the context is not an AddBoxView.
     */
    private AddBoxView mvp;

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.search)
    SearchView search;

    private PostBoxAdapter adapter;
    /**
     * Lockers fetched so far, with those dropped for having no place: the next page's offset.
     */
    private int count;

    public static BoxChosePostbox getInstance(){
        return new BoxChosePostbox();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AddBoxView) {
            mvp = (AddBoxView) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_box_postomat, container, false);

        bindView(view);

        // The fragment is passed in as the Click callback, so a tapped row reaches click() below.
        adapter = new PostBoxAdapter(this);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                // Returning false lets the SearchView also run its default submit action after
                // filtering.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                // Returning true marks the change as handled by this listener.
                return true;
            }
        });


        return view;
    }

    /**
     * Each request asks for 50 from the count fetched so far. Requests keep chaining while the
     * response carries a next link, so the whole list ends up in the adapter.
     */
    private void loadMachines() {
        Rest.getInstance().getApi().getPostboxes(50, count)
                .enqueue(new Callback<BaseResponsePagin<Postbox>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponsePagin<Postbox>> call, @NonNull Response<BaseResponsePagin<Postbox>> response) {
                if (response.isSuccessful()) {
                    // A null or empty page adds no rows, but the next-link check below still
                    // decides whether to keep going.
                    if (response.body().getResults() != null && response.body().getResults().size() > 0){
                        // The offset grows by the raw page size, measured before format drops
                        // entries. For example, a page of 50 with 3 missing places adds 47 rows
                        // but moves the offset by 50.
                        count += response.body().getResults().size();
                        adapter.addData(format(response.body().getResults()));
                    }
                    // Each follow-up request starts from inside the previous callback, so pages
                    // load one after another. A null or empty next link ends the chain with
                    // loadFinish.
                    if (!TextUtils.isEmpty(response.body().getNext())){
                        loadMachines();
                    } else {
                        adapter.loadFinish();
                    }
                } else {
                    mvp.closeView("Произошла ошибка при загрузке списка постоматов, попробуйте позднее");
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponsePagin<Postbox>> call, @NonNull Throwable t) {
                mvp.closeView("Произошла ошибка при загрузке списка постоматов, попробуйте позднее");
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The clear and the zeroing go together: each resume reloads from offset 0 rather than
        // appending a second copy onto rows already shown.
        adapter.clear();
        count = 0;
        loadMachines();
    }

    /**
     * Builds a new list of the postboxes whose place is non-null, keeping their order; the input
     * list is not modified.
     */
    private List<Postbox> format(List<Postbox> list) {
        List<Postbox> data = new ArrayList<>();
        for (Postbox postbox : list) {
            if (postbox.getPlace() == null) continue;
            data.add(postbox);
        }
        return data;
    }


    @Override
    public void click(Postbox object) {
        mvp.chosenPostBox(object);
    }
}

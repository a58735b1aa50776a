/*
 * Shows Store items in StoreSelectorHolder rows inflated from item_store_selector. It hands the
 * PositionClick to each holder instead of setting a listener here.
 */
package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.adapter.holder.StoreSelectorHolder;
import ru.pelrera.refresh.adapter.util.PositionClick;
import ru.pelrera.refresh.model.upsu.Store;

/**
 * Store picker; a tap sends the store's id (see StoreSelectorHolder), not the position.
 */
public class StoreSelectorAdapter extends RecyclerAdapter<Store, StoreSelectorHolder> {

    private PositionClick click;

    public StoreSelectorAdapter(PositionClick click) {
        this.click = click;
    }

    @Override
    public StoreSelectorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row keeps its layout params and
        // RecyclerView adds it.
        return new StoreSelectorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_selector, parent, false));
    }

    @Override
    public void onBindViewHolder(StoreSelectorHolder holder, int position) {
        // The holder gets the store and the click together, and its bind decides what value the
        // click receives.
        holder.bind(getData(position), click);
    }
}

/*
 * Shows the machine Order list in HistoryHolder rows inflated from item_history. It sets no click
 * handling, so any interaction lives in the holder.
 */
package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.adapter.holder.HistoryHolder;
import ru.pelrera.refresh.model.Order;

/**
 * Machine order history.
 */
public class HistoryAdapter extends RecyclerAdapter<Order, HistoryHolder> {

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, which
        // RecyclerView does itself.
        return new HistoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        // The holder gets the whole order and fills the row from it.
        holder.bind(getData(position));
    }
}

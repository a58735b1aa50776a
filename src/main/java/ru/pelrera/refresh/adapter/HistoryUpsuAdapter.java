/*
 * Shows HistoryParent entries in HistoryUpsuHolder rows inflated from item_history_upsu. This
 * adapter passes no click handling, so the nested purchases are the holder's concern.
 */
package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.adapter.holder.HistoryUpsuHolder;
import ru.pelrera.refresh.model.upsu.HistoryParent;

/**
 * Payment history: one row per order with its purchases nested.
 */
public class HistoryUpsuAdapter extends RecyclerAdapter<HistoryParent, HistoryUpsuHolder> {

    @Override
    public HistoryUpsuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView adds the returned row view itself.
        return new HistoryUpsuHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_upsu, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryUpsuHolder holder, int position) {
        // The holder gets the whole parent entry, purchases included, at bind time.
        holder.bind(getData(position));
    }
}

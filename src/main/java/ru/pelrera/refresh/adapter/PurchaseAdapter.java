/*
 * Shows Purchase items in PurchaseHolder rows inflated from item_purchase. It takes no click
 * handler, so the rows only display.
 */
package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.adapter.holder.PurchaseHolder;
import ru.pelrera.refresh.model.upsu.Purchase;

/**
 * The purchased services of one order, nested in a payment history row.
 */
public class PurchaseAdapter extends RecyclerAdapter<Purchase, PurchaseHolder> {

    @Override
    public PurchaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; RecyclerView
        // attaches it.
        return new PurchaseHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase, parent, false));
    }

    @Override
    public void onBindViewHolder(PurchaseHolder holder, int position) {
        // The holder gets the purchase at this position and fills the row itself.
        holder.bind(getData(position));
    }
}

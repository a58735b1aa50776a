/*
 * Shows CartOrder items from the base RecyclerAdapter as BasketItemHolder rows inflated from
 * item_basket. The one OrderUpdater given at construction is passed into every bind.
 */
package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.adapter.holder.BasketItemHolder;
import ru.pelrera.refresh.adapter.util.OrderUpdater;
import ru.pelrera.refresh.model.upsu.CartOrder;

/**
 * Cart list of the basket tab; each row reports deletes and count changes to the updater.
 */
public class BasketAdapter extends RecyclerAdapter<CartOrder, BasketItemHolder> {

    private OrderUpdater updater;

    public BasketAdapter(OrderUpdater updater) {
        this.updater = updater;
    }

    @Override
    public BasketItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so item_basket's layout params apply.
        return new BasketItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_basket, parent, false));
    }

    @Override
    public void onBindViewHolder(BasketItemHolder holder, int position) {
        // The item is read at bind time, so a rebind after the list changes shows the new order.
        holder.bind(getData(position), updater);
    }
}

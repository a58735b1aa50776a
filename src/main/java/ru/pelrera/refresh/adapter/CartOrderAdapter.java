/*
 * Shows CartOrder items as CartOrderHolder rows inflated from item_cart_order. The one
 * OrderUpdater given at construction goes to every row's bind.
 */
package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.adapter.holder.CartOrderHolder;
import ru.pelrera.refresh.adapter.util.OrderUpdater;
import ru.pelrera.refresh.model.upsu.CartOrder;

/**
 * Cart list of the basket screen; each row reports deletes and count changes to the updater.
 */
public class CartOrderAdapter extends RecyclerAdapter<CartOrder, CartOrderHolder> {

    private OrderUpdater updater;

    public CartOrderAdapter(OrderUpdater updater) {
        this.updater = updater;
    }

    @Override
    public CartOrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps item_cart_order's layout params and
        // leaves adding the view to RecyclerView.
        return new CartOrderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_order, parent, false));
    }

    @Override
    public void onBindViewHolder(CartOrderHolder holder, int position) {
        // Each bind looks the order up by the current position and hands the same shared updater
        // to the holder.
        holder.bind(getData(position), updater);
    }
}

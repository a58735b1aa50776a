/*
 * Shows ServiceType items in a grid on top of RecyclerAdapter, which holds the data and supplies
 * getData. Each bind passes the item and its position to the holder and installs a click listener
 * that hands the item to the Click callback.
 */
package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.adapter.holder.GridCategoryHolder;
import ru.pelrera.refresh.adapter.util.Click;
import ru.pelrera.refresh.model.upsu.ServiceType;

public class GridCategoryAdapter extends RecyclerAdapter<ServiceType, GridCategoryHolder> {

    private Click<ServiceType> click;

    public GridCategoryAdapter(Click<ServiceType> click) {
        this.click = click;
    }

    @Override
    public GridCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridCategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_category, parent, false));
    }

    @Override
    public void onBindViewHolder(GridCategoryHolder holder, int position) {
        holder.bind(getData(position), position);
        // The listener looks the item up again by the position captured at bind time rather than
        // keeping the item itself.
        holder.itemView.setOnClickListener(v -> click.click(getData(position)));
    }
}

/*
 * Shows ServiceType items as CategoryHolder rows from item_category. Each bind gives the holder
 * the item and its position and sets a fresh row listener that calls the Click.
 */
package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.adapter.holder.CategoryHolder;
import ru.pelrera.refresh.adapter.util.Click;
import ru.pelrera.refresh.model.upsu.ServiceType;

/**
 * Category rows of one company; a tap hands the category to the click.
 */
public class CategoryAdapter extends RecyclerAdapter<ServiceType, CategoryHolder> {

    private Click<ServiceType> click;

    public CategoryAdapter(Click<ServiceType> click) {
        this.click = click;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        // The item is kept in a local so the listener below captures this exact category.
        ServiceType item = getData(position);
        holder.bind(item, position);
        // The listener holds the item from the last bind, not a lookup by position, so a tap
        // reports the category the row was showing then.
        holder.itemView.setOnClickListener(v -> click.click(item));
    }
}

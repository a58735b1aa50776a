package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.adapter.holder.CompanyHolder;
import ru.pelrera.refresh.adapter.util.Click;
import ru.pelrera.refresh.model.upsu.InitialServiceTypeCounter;

/**
 * Flat list of company headers (no expanding); a tap hands the company entry to the click.
 */
public class CompanyAdapterOnly extends RecyclerAdapter<InitialServiceTypeCounter, CompanyHolder> {

    private Click<InitialServiceTypeCounter> click;

    public CompanyAdapterOnly(Click<InitialServiceTypeCounter> click) {
        this.click = click;
    }

    @Override
    public CompanyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CompanyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_group, parent, false));
    }

    @Override
    public void onBindViewHolder(CompanyHolder holder, int position) {
        InitialServiceTypeCounter item = getData(position);
        holder.bind(item);
        // Set after bind, which leaves an empty listener on the row.
        holder.itemView.setOnClickListener(v -> click.click(item));
    }
}

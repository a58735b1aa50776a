/*
 * Shows City titles in rows from item_city, using its own nested holder. Unlike the item-based
 * adapters, the tap handler gets an adapter position, which the caller turns into a city through
 * the adapter's data.
 */
package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.adapter.util.PositionClick;
import ru.pelrera.refresh.model.upsu.City;

/**
 * City list; a tap sends the row's adapter position, which the caller maps back with getData(int).
 */
public class CityAdapter extends RecyclerAdapter<City, CityAdapter.CityHolder> {

    private PositionClick click;

    public CityAdapter(PositionClick click) {
        this.click = click;
    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {
        // Only the title is shown, set from the city at this position.
        holder.title.setText(getData(position).getTitle());
        // The position is read when the row is tapped, not when it is bound, so it follows moves
        // since binding. During a pending removal RecyclerView returns NO_POSITION (-1) here.
        holder.itemView.setOnClickListener(v -> click.click(holder.getAdapterPosition()));
    }

    /**
     * Looks up the title view once per row view, so binds only set its text.
     */
    static class CityHolder extends RecyclerView.ViewHolder {
        TextView title;

        CityHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}

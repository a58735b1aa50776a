/*
 * Shows a fixed number of rows given at construction. The first and last rows are invisible
 * spacers, and every row in between is bound with its position.
 */
package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.holder.WaterHolder;

public class WaterAdapter extends RecyclerView.Adapter<WaterHolder> {

    /**
     * The count includes both spacers, so a count of 5 shows positions 1 to 3.
     */
    private int count;

    public WaterAdapter(int count) {
        this.count = count;
    }

    @Override
    public WaterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WaterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_water, parent, false));
    }

    @Override
    public void onBindViewHolder(WaterHolder holder, int position) {
        // First and last items are invisible spacers
        if (position == 0) {
            // Every branch sets visibility because holders are recycled, and a spacer's INVISIBLE
            // would otherwise carry over to a real row.
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            // With a count of 1, position 0 is caught by the first branch, so the single row is a
            // spacer.
            if (position == count - 1) {
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.bind(position);
            }
        }

    }

    @Override
    public int getItemCount() {
        return count;
    }
}

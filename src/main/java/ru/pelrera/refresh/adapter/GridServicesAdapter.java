/*
 * Shows Service items in a grid. addData appends batches, clear empties the list, and each reports
 * the exact range it changed. The holder receives the ClickListener and calls back with both the
 * service and its position.
 */
package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.holder.GridServicesHolder;
import ru.pelrera.refresh.model.upsu.Service;

public class GridServicesAdapter extends RecyclerView.Adapter<GridServicesHolder> {

    private List<Service> data;
    private ClickListener click;

    public GridServicesAdapter(ClickListener click) {
        data = new ArrayList<>();
        this.click = click;
    }

    public void addData(List<Service> services) {
        this.data.addAll(services);
        // The range starts at the size after the append minus the batch size. For example, 4 rows
        // plus 3 new ones gives a start of 4 and a count of 3.
        notifyItemRangeInserted(data.size() - services.size(), services.size());
    }

    public void clear() {
        // The old count must be saved first, because after clear data.size() is 0 and the removed
        // range would be empty.
        int size = data.size();
        this.data.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public GridServicesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridServicesHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_service, parent, false));
    }

    @Override
    public void onBindViewHolder(GridServicesHolder holder, int position) {
        holder.bind(data.get(position), position, click);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface ClickListener {
        void click(Service service, int position);
    }
}

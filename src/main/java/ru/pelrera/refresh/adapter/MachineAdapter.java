/*
 * Shows a searchable list of Store rows. originalList gathers every loaded store, while list holds
 * what is shown. addData only gathers, and nothing new appears until loadFinish copies
 * originalList into list. The Filter from getFilter rebuilds list from originalList by
 * case-insensitive title match, and clear empties both lists.
 */
package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.holder.MachineHolder;
import ru.pelrera.refresh.adapter.util.Click;
import ru.pelrera.refresh.model.upsu.Store;

public class MachineAdapter extends RecyclerView.Adapter<MachineHolder> implements Filterable {

    /**
     * These are the rows on screen. This is either a loadFinish copy or the result of the last
     * search.
     */
    private List<Store> list = new ArrayList<>();
    /**
     * This holds every store added since the last clear, whatever search is active.
     */
    private List<Store> originalList = new ArrayList<>();
    private Click<Store> click;

    public MachineAdapter(Click<Store> click) {
        this.click = click;
    }

    /**
     * No notify call is made, because the shown rows do not change until loadFinish or a new
     * search.
     */
    public void addData(List<Store> machines) {
        originalList.addAll(machines);
    }

    /**
     * Shows everything collected so far, in place of what the list showed.
     */
    public void loadFinish() {
        list = new ArrayList<>(originalList);
        notifyDataSetChanged();
    }

    /**
     * This counts every collected store, not just the ones shown after a search.
     */
    public int getOriginalSize() {
        return originalList.size();
    }

    /**
     * Both lists are emptied, so the next load starts from zero rather than adding to old results.
     */
    public void clear() {
        list.clear();
        originalList.clear();
        notifyDataSetChanged();
    }

    @Override
    public MachineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MachineHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_machine, parent, false));
    }

    @Override
    public void onBindViewHolder(MachineHolder holder, int position) {
        holder.bind(list.get(position), click);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the main
        // thread, where list is swapped.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The whole list reference is replaced, so a full notifyDataSetChanged is used
                // instead of range updates.
                list = (List<Store>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<Store> filteredResults;
                if (charSequence.length() == 0) {
                    // A copy, so that addData does not change the shown list unnoticed.
                    filteredResults = new ArrayList<>(originalList);
                } else {
                    // The query is lowercased once and each title is lowercased in
                    // getFilteredResults, so the query "Ab" matches the title "cAB".
                    filteredResults = getFilteredResults(charSequence.toString().toLowerCase());
                }

                FilterResults results = new FilterResults();
                results.values = filteredResults;

                return results;
            }
        };
    }

    private List<Store> getFilteredResults(String constraint) {
        List<Store> results = new ArrayList<>();

        for (Store item : originalList) {
            // Every store must have a non-null title here, or the search throws.
            if (item.getTitle().toLowerCase().contains(constraint)) {
                results.add(item);
            }
        }
        return results;
    }

}

/*
 * Shows a searchable list of Postbox rows. originalList gathers every loaded postbox and list
 * holds what is shown. addData appends and diffs the shown rows through PostboxDiffUtil.
 * loadFinish moves the first postbox whose identificator is "1" to the top and shows a copy. The
 * filter matches place case-insensitively and skips postboxes with no place, and an empty query
 * makes list share originalList itself.
 */
package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.holder.MachineHolder;
import ru.pelrera.refresh.adapter.util.Click;
import ru.pelrera.refresh.adapter.util.PostboxDiffUtil;
import ru.pelrera.refresh.model.Postbox;

public class PostBoxAdapter extends RecyclerView.Adapter<MachineHolder> implements Filterable {

    private List<Postbox> list = new ArrayList<>();
    private List<Postbox> originalList = new ArrayList<>();
    private Click<Postbox> click;

    public PostBoxAdapter(Click<Postbox> click) {
        this.click = click;
    }

    public void addData(List<Postbox> postboxes) {
        // The diff is of the shown rows before and after: they change only while list shares
        // originalList (after an empty search), otherwise they wait for loadFinish.
        List<Postbox> shown = new ArrayList<>(list);
        originalList.addAll(postboxes);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new PostboxDiffUtil(shown, list));
        // dispatchUpdatesTo turns the computed diff into the matching notify calls on this
        // adapter.
        diffResult.dispatchUpdatesTo(this);
    }

    public void loadFinish() {
        // The reorder happens on originalList in place before the copy, so the moved postbox heads
        // both lists.
        test(originalList);
        // The copy replaces what the list showed, a search's results or the rows of an empty one.
        list = new ArrayList<>(originalList);
        notifyDataSetChanged();
    }

    // Moves the first postbox with identificator "1" to the top of the list
    private void test(List<Postbox> data) {
        for (int i = 0; i < data.size(); i++) {
            // Each identificator must be non-null for this equals call.
            if (data.get(i).getIdentificator().equals("1")) {
                if (i != 0) {
                    // Inserting at 0 shifts every row down by one, so the old copy moves from i to
                    // i + 1. For example, [a, b, X, c] with X at i = 2 becomes [X, a, b, X, c],
                    // and remove(3) leaves [X, a, b, c].
                    data.add(0, data.get(i));
                    data.remove(i + 1);
                }
                // The loop stops at the first match, and a match already at index 0 is left where
                // it is.
                break;
            }
        }
    }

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
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                list = (List<Postbox>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<Postbox> filteredResults;
                if (charSequence.length() == 0) {
                    // The list itself is returned rather than a copy, so after publishResults list
                    // and originalList are the same object and later addData calls show up at
                    // once.
                    filteredResults = originalList;
                } else {
                    filteredResults = getFilteredResults(charSequence.toString().toLowerCase());
                }

                FilterResults results = new FilterResults();
                results.values = filteredResults;

                return results;
            }
        };
    }

    private List<Postbox> getFilteredResults(String constraint) {
        List<Postbox> results = new ArrayList<>();

        for (Postbox item : originalList) {
            // A postbox with no place never matches a non-empty query, but it still shows for an
            // empty one.
            if (item.getPlace() != null) {
                if (item.getPlace().toLowerCase().contains(constraint)) {
                    results.add(item);
                }
            }
        }
        return results;
    }

}

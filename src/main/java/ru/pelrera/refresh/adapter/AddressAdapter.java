/*
 * Shows Address rows in a RecyclerView, each bound together with one shared click selector. The
 * list starts empty and changes only through addData, updateAddress, removeAddress and clear, and
 * each of these reports its change to RecyclerView. updateAddress first redraws the row currently
 * marked selected, then either replaces the row with the same id in place or appends the address.
 */
package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.holder.AddressHolder;
import ru.pelrera.refresh.adapter.util.SelectorClickAddress;
import ru.pelrera.refresh.model.upsu.Address;

public class AddressAdapter extends RecyclerView.Adapter<AddressHolder> {

    private List<Address> data;
    private SelectorClickAddress click;

    public AddressAdapter(SelectorClickAddress click) {
        data = new ArrayList<>();
        this.click = click;
    }

    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false));
    }

    @Override
    public void onBindViewHolder(AddressHolder holder, int position) {
        holder.bind(data.get(position), click);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void addData(List<Address> data) {
        this.data.addAll(data);
        // The start index is computed after addAll. For example, with 3 rows and 2 new ones the
        // size becomes 5, so the range starts at 5 - 2 = 3 and has a count of 2.
        notifyItemRangeInserted(this.data.size() - data.size(), data.size());
    }

    public Address getData(int position) {
        return data.get(position);
    }

    public void updateAddress(Address address) {
        for (int i = 0; i < data.size(); i++) {
            // Only the first row whose isSelected is true is rebound, and this happens before any
            // replacement, so the check reads the old data.
            if (getData(i).isSelected()) {
                notifyItemChanged(i);
                break;
            }
        }
        for (int i = 0; i < data.size(); i++) {
            // Ids are compared with equals on each stored address, so every address held here
            // needs a non-null id.
            if (getData(i).getId().equals(address.getId())) {
                // Removing and then inserting at the same index keeps the row's position, so a
                // single notifyItemChanged is enough.
                data.remove(i);
                data.add(i, address);
                notifyItemChanged(i);
                return;
            }
        }
        // With no id match, the address is appended as a new last row.
        data.add(address);
        notifyItemInserted(data.size() - 1);
    }

    public void removeAddress(Integer id) {
        for (int i = 0; i < data.size(); i++) {
            // Only the first row with a matching id is removed, and an unknown id changes nothing.
            if (getData(i).getId().equals(id)) {
                data.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}

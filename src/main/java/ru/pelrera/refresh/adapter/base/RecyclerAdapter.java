/*
 * A generic RecyclerView adapter base that owns one list of items and sends the matching insert,
 * change or remove notification after each edit. Null entries act as placeholder rows: loading
 * rows come in blocks of three at the end, and single rows are added one at a time. Subclasses
 * read rows through getData(position) and getItemCount. A separate offset counter keeps the
 * running total of loaded items for paging.
 */
package ru.pelrera.refresh.adapter.base;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter<G, T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private long offset = 0;
    /**
     * May hold null placeholders, so subclasses must handle a null row at any position;
     * getPureData gives a null-free view.
     */
    private ArrayList<G> data = new ArrayList<>();


    public void addData(G items) {
        data.add(items);
        notifyItemInserted(data.size() - 1);
    }

    /**
     * Replaces the element at pos by removing and re-inserting, then reports one changed row
     * rather than a remove plus insert.
     */
    public void updateDate(int pos,G items) {
        data.remove(pos);
        data.add(pos,items);
        notifyItemChanged(pos);
    }

    public void removeData(int pos){
        data.remove(pos);
        notifyItemRemoved(pos);
    }

    public void addData(List<G> items) {
        this.data.addAll(items);
        // The first new index is the size after adding minus the count added: 5 existing plus 3
        // new gives a size of 8, so the range starts at 5.
        notifyItemRangeInserted(data.size() - items.size(), items.size());
    }

    public long getOffset() {
        return offset;
    }

    /**
     * A positive value accumulates (offset 20, add 10 gives 30). Zero or a negative value replaces
     * the counter, which is how it is reset.
     */
    public void updateOffset(long offset) {
        if (offset > 0) {
            this.offset += offset;
        }else{
            this.offset = offset;
        }
    }

    public void addLoadingElements(){
        data.add(null);
        data.add(null);
        data.add(null);
        notifyItemRangeInserted(data.size() - 3, 3);
    }
    /**
     * Runs only when a null exists anywhere, then drops the last three entries; after removal the
     * size equals the index where those three rows began.
     */
    public void removeLoadingElements(){
        if(data.contains(null)) {
            data.remove(data.size() - 1);
            data.remove(data.size() - 1);
            data.remove(data.size() - 1);
            notifyItemRangeRemoved(data.size(), 3);
        }
    }

    /**
     * Inserting at index 0 from the last item back keeps the incoming order: [a,b] into [x] gives
     * [a,b,x].
     */
    public void addDataZero(List<G> items) {
        for (int i = items.size() - 1; i > -1; i--) {
            this.data.add(0,items.get(i));
        }
        notifyItemRangeInserted(0, items.size());
    }

    public void addNull(){
        data.add(null);
        notifyItemInserted(data.size() - 1);
    }
    /**
     * Removes only the first null found, scanning from the top, and stops there.
     */
    public void removeNull(){
        for (int i = 0; i < data.size(); i++) {
            if(data.get(i) == null){
                data.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public void removeItem(G item){
        int indexOf = data.indexOf(item);
        if(indexOf >= 0) {
            data.remove(indexOf);
            notifyItemRemoved(indexOf);
        }
    }
    public void removeItem(int item){
        data.remove(item);
        notifyItemRemoved(item);
    }
    public void clear(){
        int size = data.size();
        data.clear();
        notifyItemRangeRemoved(0,size);
    }
    public ArrayList<G> getData(){
        return data;
    }
    /**
     * Returns a new filtered list when any null is present, otherwise the adapter's own backing
     * list, so edits to that result change the adapter.
     */
    public ArrayList<G> getPureData(){
        if(data.contains(null)) {
            ArrayList<G> pure = new ArrayList<>();
            for (G g : data) {
                if (g != null) {
                    pure.add(g);
                }
            }
            return pure;
        }else{
            return data;
        }
    }
    public G getData(int position){
        return data.get(position);
    }
    @Override
    public int getItemCount() {
        return data.size();
    }
}

// Stand-in for thoughtbot's com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
// (the served AAR is built on the old support library): an AndroidX RecyclerView adapter over
// groups whose items show under their header while the group is expanded.
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * All groups start collapsed; a tap on a group's header row expands or collapses it. Item rows
 * have view type 1 and group header rows view type 2.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int GROUP = 2;
    private static final int CHILD = 1;

    protected ExpandableList expandableList;
    private GroupExpandCollapseListener groupExpandCollapseListener;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        expandableList = new ExpandableList(groups);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    /**
     * The adapter's own list of groups, not a copy.
     */
    public List<? extends ExpandableGroup> getGroups() {
        return expandableList.groups;
    }

    public void setOnGroupExpandCollapseListener(GroupExpandCollapseListener listener) {
        groupExpandCollapseListener = listener;
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.getChildIndex(position) < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == CHILD) return onCreateChildViewHolder(parent, viewType);
        GVH holder = onCreateGroupViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> toggleGroup(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableGroup group = expandableList.groups.get(expandableList.getGroupIndex(position));
        int childIndex = expandableList.getChildIndex(position);
        if (childIndex < 0) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, childIndex);
        }
    }

    /**
     * Expands or collapses the group whose header is at flatPosition and tells the listener.
     */
    private void toggleGroup(int flatPosition) {
        if (flatPosition == RecyclerView.NO_POSITION) return;
        int groupIndex = expandableList.getGroupIndex(flatPosition);
        ExpandableGroup group = expandableList.groups.get(groupIndex);
        boolean expand = !expandableList.expandedGroupIndexes[groupIndex];
        expandableList.expandedGroupIndexes[groupIndex] = expand;
        if (expand) {
            notifyItemRangeInserted(flatPosition + 1, group.getItemCount());
            if (groupExpandCollapseListener != null) groupExpandCollapseListener.onGroupExpanded(group);
        } else {
            notifyItemRangeRemoved(flatPosition + 1, group.getItemCount());
            if (groupExpandCollapseListener != null) groupExpandCollapseListener.onGroupCollapsed(group);
        }
    }
}

// Stand-in for thoughtbot's com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder (the
// served AAR is built on the old support library): the AndroidX holder of a group header row; a
// tap on the row expands or collapses the group (wired by ExpandableRecyclerViewAdapter).
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class GroupViewHolder extends RecyclerView.ViewHolder {

    public GroupViewHolder(View itemView) {
        super(itemView);
    }
}

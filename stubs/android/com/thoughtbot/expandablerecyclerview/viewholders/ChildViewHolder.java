// Stand-in for thoughtbot's com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder (the
// served AAR is built on the old support library): the AndroidX holder of an item row.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}

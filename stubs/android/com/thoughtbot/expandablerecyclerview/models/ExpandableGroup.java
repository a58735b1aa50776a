// Stand-in for thoughtbot's com.thoughtbot.expandablerecyclerview.models.ExpandableGroup (the served
// AAR is built on the old support library): a titled group of items in an expandable list.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableGroup<T> {

    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}

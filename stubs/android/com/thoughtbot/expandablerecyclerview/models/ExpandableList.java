// Stand-in for thoughtbot's com.thoughtbot.expandablerecyclerview.models.ExpandableList (the served
// AAR is built on the old support library): the groups, which of them are expanded, and the
// mapping between them and the flat rows of the list.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/**
 * The flat list shows each group's header row followed, when the group is expanded, by one row per
 * item of the group.
 */
public class ExpandableList {

    public final List<? extends ExpandableGroup> groups;
    public final boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        expandedGroupIndexes = new boolean[groups.size()];
    }

    /**
     * Rows shown now: all group headers plus the items of the expanded groups.
     */
    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += rowsOf(i);
        }
        return count;
    }

    /**
     * Index of the group whose header or item is at flatPosition.
     */
    public int getGroupIndex(int flatPosition) {
        int first = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (flatPosition < first + rowsOf(i)) return i;
            first += rowsOf(i);
        }
        throw new IndexOutOfBoundsException("No row at " + flatPosition);
    }

    /**
     * Index of the item at flatPosition within its group, or -1 when the row is a group header.
     */
    public int getChildIndex(int flatPosition) {
        return flatPosition - getFlatGroupPosition(getGroupIndex(flatPosition)) - 1;
    }

    /**
     * Flat position of the header row of the group at groupIndex.
     */
    public int getFlatGroupPosition(int groupIndex) {
        int first = 0;
        for (int i = 0; i < groupIndex; i++) {
            first += rowsOf(i);
        }
        return first;
    }

    private int rowsOf(int groupIndex) {
        return 1 + (expandedGroupIndexes[groupIndex] ? groups.get(groupIndex).getItemCount() : 0);
    }
}

// Stand-in for thoughtbot's
// com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener (the served AAR is
// built on the old support library): told after a group was expanded or collapsed.
package com.thoughtbot.expandablerecyclerview.listeners;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

public interface GroupExpandCollapseListener {

    void onGroupExpanded(ExpandableGroup group);

    void onGroupCollapsed(ExpandableGroup group);
}

package ru.pelrera.refresh.adapter.util;

/**
 * Told by a cart row when its item is deleted or its count changes.
 */
public interface OrderUpdater {
    void deleteItem(int position);

    void countUpdate(int position);
}

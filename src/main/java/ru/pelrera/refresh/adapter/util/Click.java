package ru.pelrera.refresh.adapter.util;

/**
 * A tap on a list item, handed the item itself.
 */
public interface Click<T> {
    void click(T item);
}

package ru.pelrera.refresh.adapter.util;

/**
 * A tap on a list item, handed an int that the adapter chooses.
 */
public interface PositionClick {
    void click(int position);
}

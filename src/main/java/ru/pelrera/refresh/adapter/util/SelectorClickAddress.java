package ru.pelrera.refresh.adapter.util;

/**
 * An address row: click opens it for editing, select picks it.
 */
public interface SelectorClickAddress {
    void click(int position);

    void select(int position);
}

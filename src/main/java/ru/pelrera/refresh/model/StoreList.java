package ru.pelrera.refresh.model;

import java.util.List;

import ru.pelrera.refresh.model.upsu.Store;

/**
 * Wraps the saved stores so they go into preferences as one JSON object.
 */
public class StoreList {

    private List<Store> items;

    public List<Store> getItems() {
        return items;
    }

    public void setItems(List<Store> items) {
        this.items = items;
    }
}

/*
 * Shows Service items in ServicesHolder cards inflated from item_service. The adapter passes no
 * listener, so opening a service is left to the holder.
 */
package ru.pelrera.refresh.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.adapter.holder.ServicesHolder;
import ru.pelrera.refresh.model.upsu.Service;

/**
 * Flat list of service cards; a card opens the service itself.
 */
public class ServicesAdapter extends RecyclerAdapter<Service, ServicesHolder> {

    @Override
    public ServicesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false; RecyclerView adds the card view to the list.
        return new ServicesHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service, parent, false));
    }

    @Override
    public void onBindViewHolder(ServicesHolder holder, int position) {
        // Only the service is passed to the holder; no position or callback goes with it.
        holder.bind(getData(position));
    }
}

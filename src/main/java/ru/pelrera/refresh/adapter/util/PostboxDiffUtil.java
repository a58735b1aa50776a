/*
 * Supplies DiffUtil with old and new postbox lists so an adapter updates only the rows that were
 * inserted, removed, moved or changed. Both lists are kept by reference, not copied, so neither
 * may change while the diff runs.
 */
package ru.pelrera.refresh.adapter.util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

import ru.pelrera.refresh.model.Postbox;

/**
 * Compares two lists of postboxes: the same id is the same postbox, and it is unchanged while its
 * place and identificator are.
 */
public class PostboxDiffUtil extends DiffUtil.Callback {

    private final List<Postbox> oldList;
    private final List<Postbox> newList;

    public PostboxDiffUtil(List<Postbox> oldList, List<Postbox> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Objects.equals lets two null ids count as the same postbox.
        return Objects.equals(oldList.get(oldItemPosition).getId(), newList.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Postbox oldItem = oldList.get(oldItemPosition);
        Postbox newItem = newList.get(newItemPosition);
        // Other fields are ignored, so a postbox that differs only in them is not rebound.
        return Objects.equals(oldItem.getPlace(), newItem.getPlace())
                && Objects.equals(oldItem.getIdentificator(), newItem.getIdentificator());
    }
}

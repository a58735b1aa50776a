/*
 * Shows a store's title and reports a tap on the row with that store's id.
 */
package ru.pelrera.refresh.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.util.PositionClick;
import ru.pelrera.refresh.model.upsu.Store;

public class StoreSelectorHolder extends RecyclerView.ViewHolder{
    @BindView(R.id.tvStore)
    TextView text;

    public StoreSelectorHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(Store store, PositionClick positionClick) {
        text.setText(store.getTitle());
        // The store's id is passed, not the adapter position, so the callback does not depend on
        // where the row sits in the list.
        itemView.setOnClickListener(v -> positionClick.click(store.getId()));
    }
}

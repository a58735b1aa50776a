/*
 * Shows each item of a lunch-card order in an item_order_cart row, the same layout the purchase
 * list uses. Taps on a row go to the listener given at construction.
 */
package ru.pelrera.refresh.ui.history.historyGroup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.model.yandexEat.HistoryDetal;

/**
 * The items of one Yandex Eat order; a tap hands the item to the listener.
 */
public class OrderYandexEatCartAdapter extends RecyclerAdapter<HistoryDetal, OrderYandexEatCartAdapter.DetalViewHolder> {

    public interface OrderCardClickListener {
        void onOrderCardClick(HistoryDetal historyDetal);
    }

    /**
     * Must not be null, because each tap calls it directly.
     */
    private final OrderCardClickListener listener;

    public OrderYandexEatCartAdapter(OrderCardClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public DetalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DetalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DetalViewHolder holder, int position) {
        holder.bind(getData(position));
    }

    class DetalViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView title;
        TextView count;

        DetalViewHolder(View view) {
            super(view);
            logo = view.findViewById(R.id.logo);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
        }

        void bind(HistoryDetal detal) {
            // Items carry no picture, so every row gets the same fixed logo. Setting it on each
            // bind also replaces whatever a reused row showed.
            logo.setImageResource(R.drawable.logo_yandex_eat);
            title.setText(detal.getTitle());
            // Formatted with the default locale; for example, a count of 2 becomes "Кол-во: 2".
            count.setText(String.format(Locale.getDefault(), "Кол-во: %d", detal.getCount()));
            // Set again on each bind so a recycled row hands out its current item.
            itemView.setOnClickListener(v -> listener.onOrderCardClick(detal));
        }
    }
}

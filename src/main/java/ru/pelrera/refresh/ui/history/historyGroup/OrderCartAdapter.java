/*
 * Binds each Purchase of an order to an item_order_cart row showing a picture, a title and a
 * count. Taps on a row go to the listener given at construction.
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
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.model.upsu.Purchase;

/**
 * The purchased services of one order; a tap hands the purchase to the listener.
 */
public class OrderCartAdapter extends RecyclerAdapter<Purchase, OrderCartAdapter.OrderCartViewHolder> {

    public interface OrderCardClickListener {
        void onOrderCardClick(Purchase purchase);
    }

    /**
     * Called without a null check on every tap, so it must not be null.
     */
    private final OrderCardClickListener listener;

    public OrderCartAdapter(OrderCardClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public OrderCartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderCartViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderCartViewHolder holder, int position) {
        holder.bind(getData(position));
    }

    class OrderCartViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView title;
        TextView count;

        OrderCartViewHolder(View view) {
            super(view);
            logo = view.findViewById(R.id.logo);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
        }

        void bind(Purchase purchase) {
            // The main photo wins, then the first photo; a reused row is cleared first.
            logo.setImageResource(R.drawable.logo_big);
            // A null photo list keeps the placeholder even when a main photo exists, because
            // getMainPhoto is only checked inside this branch. An empty list with no main photo
            // also keeps the placeholder.
            if (purchase.getService().getPhotos() != null) {
                if (purchase.getService().getMainPhoto() != null) {
                    // sizeMultiplier(0.5f) makes Glide load the picture at half the size of the
                    // target view.
                    GlideApp.with(itemView.getContext()).load(purchase.getService().getMainPhoto().getUrl()).sizeMultiplier(0.5f).into(logo);
                } else if (purchase.getService().getPhotos().size() > 0 && purchase.getService().getPhotos().get(0).getPhoto() != null) {
                    GlideApp.with(itemView.getContext()).load(purchase.getService().getPhotos().get(0).getPhoto().getUrl()).sizeMultiplier(0.5f).into(logo);
                }
            }
            title.setText(purchase.getService().getTitle());
            // For example, a count of 3 shows as "Кол-во: 3".
            count.setText(String.format(Locale.getDefault(), "Кол-во: %d", purchase.getCount()));
            // The click listener is replaced on every bind, so a reused row reports its current
            // purchase.
            itemView.setOnClickListener(v -> listener.onOrderCardClick(purchase));
        }
    }
}

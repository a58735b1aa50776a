/*
 * Lists Yandex Eat history orders, one item_order row per HistoryResult. Each row holds a nested,
 * non-scrolling list of the order's items. That list has an OrderYandexEatCartAdapter made once
 * per holder and refilled on every bind. The same click listener goes to every nested adapter, so
 * item clicks from all rows reach one handler.
 */
package ru.pelrera.refresh.ui.history.historyGroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.Locale;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.model.yandexEat.HistoryResult;
import ru.pelrera.refresh.utils.TimeUtil;

/**
 * Yandex Eat orders: the order's date, taken from its first item, and its items.
 */
public class OrdersYandexEatAdapter extends RecyclerAdapter<HistoryResult, OrdersYandexEatAdapter.OrderViewHolder> {

    /**
     * Used to inflate rows and to build each nested layout manager.
     */
    private final Context context;
    private final OrderYandexEatCartAdapter.OrderCardClickListener listener;

    public OrdersYandexEatAdapter(Context context, OrderYandexEatCartAdapter.OrderCardClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        holder.bind(getData(position));
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        RecyclerView cartRecycler;
        OrderYandexEatCartAdapter adapter;

        OrderViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.time);
            // These orders carry no sum or receipt.
            view.findViewById(R.id.price).setVisibility(View.GONE);
            view.findViewById(R.id.check).setVisibility(View.GONE);
            cartRecycler = view.findViewById(R.id.cartRecycler);
            adapter = new OrderYandexEatCartAdapter(listener);
            // The nested list never scrolls by itself, so vertical gestures reach the outer list.
            cartRecycler.setLayoutManager(new LinearLayoutManager(context) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            cartRecycler.setAdapter(adapter);
        }

        void bind(HistoryResult result) {
            // An order with no items has no date, so the heading is left blank. For example, an
            // empty getDetals() gives date null and the text "".
            Date date = result.getDetals().size() > 0 ? TimeUtil.parseDate(result.getDetals().get(0).getCreatedAt()) : null;
            time.setText(date != null ? String.format(Locale.getDefault(), "Заказ от %s", TimeUtil.getHistoryTime(date)) : "");
            // Holders are recycled, so the nested adapter is cleared first. Only this order's
            // items then show, not those of the order bound before.
            adapter.clear();
            adapter.addData(result.getDetals());
        }
    }
}

/*
 * Lists the user's orders, each row holding a nested, non-scrolling list of that order's
 * purchases. Each view holder creates its own OrderCartAdapter once, sharing the order-level
 * listener. Each bind refills that adapter with Purchase objects built from the order's history
 * items. The row also shows the total with a currency sign, the order time and, when there is one,
 * a receipt icon that opens the receipt URL in whatever app handles it.
 */
package ru.pelrera.refresh.ui.history.historyGroup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.base.RecyclerAdapter;
import ru.pelrera.refresh.model.upsu.HistoryItem;
import ru.pelrera.refresh.model.upsu.HistoryParent;
import ru.pelrera.refresh.model.upsu.Purchase;
import ru.pelrera.refresh.utils.TimeUtil;

/**
 * The user's own orders: date, sum, a receipt link and the order's purchases, which go to the
 * listener when tapped.
 */
public class OrdersAdapter extends RecyclerAdapter<HistoryParent, OrdersAdapter.OrderViewHolder> {

    /**
     * Used to inflate rows, to build the nested layout managers and to launch the receipt viewer.
     */
    private final Context context;
    private final OrderCartAdapter.OrderCardClickListener listener;

    public OrdersAdapter(Context context, OrderCartAdapter.OrderCardClickListener listener) {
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
        TextView price;
        ImageView check;
        RecyclerView cartRecycler;
        OrderCartAdapter adapter;

        OrderViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.time);
            price = view.findViewById(R.id.price);
            check = view.findViewById(R.id.check);
            cartRecycler = view.findViewById(R.id.cartRecycler);
            // One inner adapter per holder, reused across binds rather than created for each
            // order.
            adapter = new OrderCartAdapter(listener);
            // The outer list does all the scrolling.
            cartRecycler.setLayoutManager(new LinearLayoutManager(context) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            cartRecycler.setAdapter(adapter);
        }

        void bind(HistoryParent historyParent) {
            // Without a receipt URL the icon and its listener are cleared for a reused row.
            if (!TextUtils.isEmpty(historyParent.getReceiptUrl())) {
                check.setVisibility(View.VISIBLE);
                // The lambda captures this order's receipt URL, so a reused row opens the right
                // one.
                check.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(historyParent.getReceiptUrl()))));
            } else {
                check.setVisibility(View.GONE);
                check.setOnClickListener(null);
            }

            // The pattern #.## keeps at most two decimals and drops trailing zeros: 150.5 shows as
            // 150.5, 200.0 as 200, and 99.999 rounds to 100.
            DecimalFormat dfC = new DecimalFormat("#.##");
            String sign = "₽";
            // The sign comes from the first service's currency. An empty service list or a null
            // currency keeps the ruble sign.
            if (historyParent.getServices().size() > 0 && historyParent.getServices().get(0).getService().getCurrency() != null) {
                sign = historyParent.getServices().get(0).getService().getCurrency().getSign();
            }
            // For a total of 150.5 with the default sign, this reads "Сумма: 150.5₽".
            price.setText(String.format(Locale.getDefault(), "Сумма: %s%s", dfC.format(historyParent.getPrice()), sign));
            time.setText(String.format(Locale.getDefault(), "Заказ от %s", TimeUtil.getHistoryTime(historyParent.getCreatedAt())));

            // Each purchase carries its order's time and status for the details screen.
            List<Purchase> purchases = new ArrayList<>();
            for (HistoryItem item : historyParent.getServices()) {
                purchases.add(new Purchase(item, historyParent.getCreatedAt(), historyParent.getStatus()));
            }
            // Clearing before adding keeps purchases from an earlier order out of a reused row.
            adapter.clear();
            adapter.addData(purchases);
        }
    }
}

/*
 * Shows one past purchase group: a receipt icon, the total with its currency sign, the date and a
 * nested list of its services. Each item is wrapped as a Purchase carrying the group's date and
 * status and handed to a PurchaseAdapter that the holder creates once and reuses on every bind.
 */
package ru.pelrera.refresh.adapter.holder;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.PurchaseAdapter;
import ru.pelrera.refresh.model.upsu.HistoryItem;
import ru.pelrera.refresh.model.upsu.HistoryParent;
import ru.pelrera.refresh.model.upsu.Purchase;
import ru.pelrera.refresh.utils.TimeUtil;

public class HistoryUpsuHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.serviceRecycler)
    RecyclerView serviceRecycler;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.check)
    ImageView check;

    private PurchaseAdapter adapter;

    public HistoryUpsuHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(HistoryParent historyParent) {
        // The listener is cleared together with hiding the icon so a recycled row cannot open the
        // previous group's receipt.
        if (!TextUtils.isEmpty(historyParent.getReceiptUrl())) {
            check.setVisibility(View.VISIBLE);
            check.setOnClickListener(v -> itemView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(historyParent.getReceiptUrl()))));
        } else {
            check.setVisibility(View.GONE);
            check.setOnClickListener(null);
        }

        // "#.##" prints 250.0 as "250" and 99.9 as "99.9".
        DecimalFormat dfC = new DecimalFormat("#.##");
        String sign = "₽";
        // The sign comes from the first service's currency; with no services or no currency it
        // stays the ruble sign.
        if (historyParent.getServices().size() > 0 && historyParent.getServices().get(0).getService().getCurrency() != null) {
            sign = historyParent.getServices().get(0).getService().getCurrency().getSign();
        }
        price.setText(String.format(Locale.getDefault(), "Сумма: %s%s", dfC.format(historyParent.getPrice()), sign));
        time.setText(String.format(Locale.getDefault(), "Заказ от %s", TimeUtil.getHistoryTime(historyParent.getCreatedAt())));

        // The adapter and layout manager are set up once per holder; the manager refuses vertical
        // scrolling so the inner list does not scroll inside the outer one.
        if (adapter == null) {
            adapter = new PurchaseAdapter();
            serviceRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            serviceRecycler.setAdapter(adapter);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (HistoryItem item : historyParent.getServices()) {
            purchases.add(new Purchase(item, historyParent.getCreatedAt(), historyParent.getStatus()));
        }
        // Clearing first replaces the previous group's items instead of appending to them; a group
        // with no services leaves the inner list empty.
        adapter.clear();
        adapter.addData(purchases);
    }
}

/*
 * Fills one order-history row: the machine type and product choose the icon, title and amount, the
 * status chooses the text and colour, and a tap offers the receipt when the order has one. bind
 * drives the flow, calling coffee or water to load the icon and return the amount that the DONE
 * and SUCCESS statuses later print. The click listener is replaced on every bind, so a recycled
 * row never opens another order's receipt.
 */
package ru.pelrera.refresh.adapter.holder;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;
import java.util.Locale;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.model.Order;
import ru.pelrera.refresh.utils.AlertUtil;
import ru.pelrera.refresh.utils.TimeUtil;

public class HistoryHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.nameMachine)
    TextView nameMachine;
    @BindView(R.id.addressMachine)
    TextView addressMachine;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.status)
    TextView status;
    @BindView(R.id.logo)
    ImageView logo;

    public HistoryHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Machine type picks the icon, name and amount. Without a machine, price stays 0 and the
     * machine fields and icon are emptied.
     */
    public void bind(Order order) {
        Float price = 0f;
        if (order.getMachine() != null) {
            // Any type other than "COFFEE", including an unknown one, takes the water path.
            if (order.getMachine().getType().equals("COFFEE")) {
                price = coffee(order);
            } else {
                price = water(order);
            }
            nameMachine.setText(order.getMachine().getName());
            addressMachine.setText(order.getMachine().getPlace());
        } else {
            // Without this a recycled row would keep the previous order's icon and texts.
            GlideApp.with(itemView.getContext()).clear(logo);
            name.setText(null);
            nameMachine.setText(null);
            addressMachine.setText(null);
        }

        // A missing or unparsable date leaves the field empty instead of showing a previous row's
        // date.
        Date time = TimeUtil.parseDate(order.getCreatedAt());
        if (time != null){
            date.setText(TimeUtil.getHistoryTime(time));
        } else {
            date.setText(null);
        }

        // The status must be non-null, since a switch on a null String throws
        // NullPointerException. Only DONE and SUCCESS print the amount through the priceMask
        // format; the other known statuses show fixed texts, and any unknown status shows the
        // generic error in red.
        switch (order.getStatus()) {
            case "DONE":
                status.setText(String.format(Locale.getDefault(), itemView.getResources().getString(R.string.priceMask), price));
                status.setTextColor(Color.BLACK);
                break;
            case "SUCCESS":
                status.setText(String.format(Locale.getDefault(), itemView.getResources().getString(R.string.priceMask), price));
                status.setTextColor(Color.BLACK);
                break;
            case "VENDI_PURCHASE_ALLOWED":
                status.setText("Заказ готовится");
                status.setTextColor(Color.BLACK);
                break;
            case "STATUS_CANCELLED":
                status.setText(itemView.getResources().getString(R.string.orderCanceled));
                status.setTextColor(Color.RED);
                break;
            // Inactivity and timeout share one message.
            case "DONE_BY_INACTIVITY":
                status.setText(itemView.getResources().getString(R.string.orderInactivity));
                status.setTextColor(Color.RED);
                break;
            case "DONE_BY_TIMEOUT":
                status.setText(itemView.getResources().getString(R.string.orderInactivity));
                status.setTextColor(Color.RED);
                break;
            case "PROCESSING_ERROR":
                status.setText(itemView.getResources().getString(R.string.orderError));
                status.setTextColor(Color.RED);
                break;
            default:
                status.setText(itemView.getResources().getString(R.string.error));
                status.setTextColor(Color.RED);
                break;
        }

        itemView.setOnClickListener(v -> {
            // Without a receipt URL the tap does nothing; with one, the dialog's callback opens
            // the URL through an ACTION_VIEW intent.
            if (!TextUtils.isEmpty(order.getReceipt_url())){
                AlertUtil.showCancelDialog(itemView.getContext(), "Показать чек?", () -> {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(order.getReceipt_url()));
                    itemView.getContext().startActivity(browserIntent);
                });
            }
        });
    }

    /**
     * The product type's image loads with the water drawable as placeholder; without a product the
     * drawable itself is shown. The title is always the water string and the order amount is
     * returned either way.
     */
    private Float water(Order order) {
        if (order.getProduct() != null){
            GlideApp.with(itemView.getContext())
                    .load(order.getProduct().getType().getImage())
                    .sizeMultiplier(0.5f)
                    .placeholder(R.drawable.water_type)
                    .into(logo);
        } else {
            GlideApp.with(itemView.getContext())
                    .load(R.drawable.water_type)
                    .sizeMultiplier(0.5f)
                    .into(logo);
        }
        name.setText(itemView.getResources().getString(R.string.water));
        return order.getAmount();
    }

    /**
     * A coffee order without a product returns 0, so a DONE or SUCCESS status then prints a zero
     * amount even if the order has one; with a product the title comes from its type.
     */
    private Float coffee(Order order) {
        if (order.getProduct() != null){
            GlideApp.with(itemView.getContext())
                    .load(order.getProduct().getType().getImage())
                    .sizeMultiplier(0.5f)
                    .placeholder(R.drawable.logo_big)
                    .into(logo);
            name.setText(order.getProduct().getType().getTitle());
            return order.getAmount();
        } else {
            GlideApp.with(itemView.getContext())
                    .load(R.drawable.logo_big)
                    .sizeMultiplier(0.5f)
                    .into(logo);
            name.setText(itemView.getResources().getString(R.string.noProduct));
            return 0f;
        }
    }
}

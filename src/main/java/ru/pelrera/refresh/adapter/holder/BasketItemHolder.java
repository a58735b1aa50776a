/*
 * Binds one swipeable basket row for a CartOrder: thumbnail, title, prices and quantity. The row
 * handles minus, plus and delete itself. Each change is written to the CartOrder object, stored
 * through DatabaseHelper, and reported to the adapter through OrderUpdater, either as a count
 * update or as a row deletion. Price text puts the currency sign after the amount.
 */
package ru.pelrera.refresh.adapter.holder;

import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import java.util.Locale;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.util.OrderUpdater;
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.upsu.CartOrder;

public class BasketItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.oldPrice)
    TextView oldPrice;
    @BindView(R.id.minusCount)
    ImageView minus;
    @BindView(R.id.plusCount)
    ImageView plus;
    @BindView(R.id.count)
    TextView count;
    @BindView(R.id.swipeRevealLayout)
    SwipeRevealLayout swipeRevealLayout;
    @BindView(R.id.delete)
    FrameLayout delete;

    public BasketItemHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Listeners close over this order, so they act on the order bound last.
     */
    public void bind(CartOrder order, OrderUpdater updater) {
        // The main photo wins; otherwise the first photo is used. With
        // neither, no load is started and the row's earlier image and load are cleared.
        GlideApp.with(itemView.getContext()).clear(img);
        if (order.getProduct().getPhotos() != null) {
            if (order.getProduct().getMainPhoto() != null) {
                GlideApp.with(itemView.getContext())
                        .load(order.getProduct().getMainPhoto().getUrl())
                        .sizeMultiplier(0.4f)
                        .placeholder(R.drawable.logo_big)
                        .into(img);
            } else if (order.getProduct().getPhotos().size() > 0 &&
                    order.getProduct().getPhotos().get(0).getPhoto() != null) {
                GlideApp.with(itemView.getContext())
                        .load(order.getProduct().getPhotos().get(0).getPhoto().getUrl())
                        .sizeMultiplier(0.4f)
                        .placeholder(R.drawable.logo_big)
                        .into(img);
            }
        }
        title.setText(order.getProduct().getTitle());
        calculatePrice(order);

        // Shows the bare number with no unit. Locale.getDefault decides the digits.
        count.setText(String.format(Locale.getDefault(), "%d", order.getCount()));
        // At a count of 1, minus removes the row instead of going to 0. The adapter is told first,
        // then the stored order is deleted by id.
        minus.setOnClickListener((v) -> {
            if (order.getCount() > 1) {
                updateCount(order, order.getCount() - 1, updater);
            } else {
                updater.deleteItem(getAdapterPosition());
                DatabaseHelper.deleteOrder(order.getId());
            }
        });
        delete.setOnClickListener((v) -> {
            // Closes the swipe panel at once, without animation, before the row is removed, so a
            // recycled view does not stay open.
            swipeRevealLayout.close(false);
            updater.deleteItem(getAdapterPosition());
            DatabaseHelper.deleteOrder(order.getId());
        });
        // Limits on plus: unlimited products stop at 10. Otherwise the cap is the lower of 10 and
        // the available quantity, truncated to int. Example: available 4.7 becomes 4, so a count
        // of 4 no longer grows. Available 25 caps at 10.
        plus.setOnClickListener((v) -> {
            if (order.getProduct().getUnlimited() != null &&
                    order.getProduct().getUnlimited() &&
                    order.getCount() < 10) {
                updateCount(order, order.getCount() + 1, updater);
            } else if (order.getProduct().getAvailableQuantity().intValue() > 10) {
                if (order.getCount() < 10) {
                    updateCount(order, order.getCount() + 1, updater);
                }
            } else {
                if (order.getCount() < order.getProduct().getAvailableQuantity().intValue()) {
                    updateCount(order, order.getCount() + 1, updater);
                }
            }
        });

    }

    /**
     * Order matters: the model count changes first, so calculatePrice and updateOrder see the new
     * value, and the adapter is notified last.
     */
    private void updateCount(CartOrder order, int count, OrderUpdater click) {
        order.setCount(count);
        this.count.setText(String.format(Locale.getDefault(), "%d", count));
        calculatePrice(order);
        DatabaseHelper.updateOrder(order);
        click.countUpdate(getAdapterPosition());

    }

    /**
     * Prints two decimals followed by the currency sign, or "р." when the product has none. With
     * price 90 and old price 120, both show, the old one struck through and the current one in
     * red. With equal prices, the old price is hidden and the price turns black.
     */
    private void calculatePrice(CartOrder order) {
        if (order.getProduct().getCurrency() != null) {
            price.setText(String.format(Locale.getDefault(), "%.2f%s", order.getPrice(), order.getProduct().getCurrency().getSign()));
        } else {
            price.setText(String.format(Locale.getDefault(), "%.2f%s", order.getPrice(), "р."));
        }
        if (order.getOldPrice() > order.getPrice()) {
            oldPrice.setVisibility(View.VISIBLE);
            if (order.getProduct().getCurrency() != null) {
                oldPrice.setText(String.format(Locale.getDefault(), "%.2f%s", order.getOldPrice(), order.getProduct().getCurrency().getSign()));
            } else {
                oldPrice.setText(String.format(Locale.getDefault(), "%.2f%s", order.getOldPrice(), "р."));
            }
            // Adds the strike flag to the existing paint flags, keeping the others.
            oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            price.setTextColor(itemView.getContext().getResources().getColor(R.color.colorLightRed));
        } else {
            oldPrice.setVisibility(View.GONE);
            price.setTextColor(itemView.getContext().getResources().getColor(R.color.colorBlack));
        }
    }
}

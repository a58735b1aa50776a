/*
 * Binds one cart row for a CartOrder: round thumbnail, title, prices and a count with the "шт"
 * unit. It has minus, plus and delete buttons. Changes update the CartOrder, persist through
 * DatabaseHelper and notify the adapter through OrderUpdater. Unlike the basket row, there is no
 * swipe panel, the currency sign comes before the amount, and the price colour is never changed.
 */
package ru.pelrera.refresh.adapter.holder;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.util.OrderUpdater;
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.upsu.CartOrder;

public class CartOrderHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.img)
    CircleImageView img;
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
    @BindView(R.id.delete)
    ImageView delete;

    public CartOrderHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Listeners capture this order, so taps act on the order bound last.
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
                    order.getProduct().getPhotos().get(0).getPhoto() !=null) {
                GlideApp.with(itemView.getContext())
                        .load(order.getProduct().getPhotos().get(0).getPhoto().getUrl())
                        .sizeMultiplier(0.4f)
                        .placeholder(R.drawable.logo_big)
                        .into(img);
            }
        }
        title.setText(order.getProduct().getTitle());
        calculatePrice(order);

        count.setText(String.format(Locale.getDefault(),"%d шт",order.getCount()));
        // At a count of 1, minus removes the row and deletes the stored order by id, instead of
        // going to 0.
        minus.setOnClickListener((v) -> {
            if (order.getCount() > 1) {
                updateCount(order,order.getCount() - 1,updater);
            } else {
                updater.deleteItem(getAdapterPosition());
                DatabaseHelper.deleteOrder(order.getId());
            }
        });
        delete.setOnClickListener((v) -> {
            updater.deleteItem(getAdapterPosition());
            DatabaseHelper.deleteOrder(order.getId());
        });
        // Plus limit: up to 10 for unlimited products, else the lower of 10 and the available
        // quantity truncated to int. With 3 available, a count of 3 stays 3.
        plus.setOnClickListener((v) -> {
            if (order.getProduct().getUnlimited() != null &&
                    order.getProduct().getUnlimited() &&
                    order.getCount() < 10) {
                updateCount(order,order.getCount() + 1,updater);
            } else if ( order.getProduct().getAvailableQuantity().intValue() > 10 ) {
                if ( order.getCount() < 10 ) {
                    updateCount(order,order.getCount() + 1,updater);
                }
            } else{
                if(order.getCount() < order.getProduct().getAvailableQuantity().intValue()) {
                    updateCount(order,order.getCount() + 1,updater);
                }
            }
        });

    }
    /**
     * Model first, then label and price, then storage, then the adapter notification, so every
     * later step sees the new count.
     */
    private void updateCount(CartOrder order, int count, OrderUpdater click){
        order.setCount(count);
        this.count.setText(String.format(Locale.getDefault(),"%d шт",count));
        calculatePrice(order);
        DatabaseHelper.updateOrder(order);
        click.countUpdate(getAdapterPosition());

    }
    /**
     * The sign comes before the amount with two decimals, falling back to "₽". The old price is
     * shown struck through only when it is strictly greater than the current price.
     */
    private void calculatePrice(CartOrder order){
        if(order.getProduct().getCurrency() != null) {
            price.setText(String.format(Locale.getDefault(), "%s%.2f", order.getProduct().getCurrency().getSign(), order.getPrice()));
        }else{
            price.setText(String.format(Locale.getDefault(), "%s%.2f", "₽", order.getPrice()));
        }
        if (order.getOldPrice() > order.getPrice()) {
            oldPrice.setVisibility(View.VISIBLE);
            if(order.getProduct().getCurrency() != null) {
                oldPrice.setText(String.format(Locale.getDefault(), "%s%.2f", order.getProduct().getCurrency().getSign(), order.getOldPrice()));
            }else{
                oldPrice.setText(String.format(Locale.getDefault(), "%s%.2f", "₽", order.getOldPrice()));
            }
            oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            oldPrice.setVisibility(View.GONE);
        }
    }
}

/*
 * Binds one service to a grid cell and lets the user change that service's cart quantity in place.
 * bind reads the stored cart order to show the count, fills the price, photo, colour and margins,
 * and wires the plus, minus, price and cell clicks. The count handlers read and write orders
 * through DatabaseHelper and then redraw the stepper through setPriceLayoutState, so the cell
 * mirrors the stored count after each change. The cart is kept to one company: adding a service
 * from another company goes through a dialog whose callback empties the cart first. bind must run
 * before any click handler, since it sets the context the dialog uses.
 */
package ru.pelrera.refresh.adapter.holder;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import java.text.DecimalFormat;
import java.util.List;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.GridServicesAdapter;
import ru.pelrera.refresh.base.GlideApp;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.upsu.CartOrder;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.utils.AlertUtil;
import ru.pelrera.refresh.utils.Utils;

public class GridServicesHolder extends ChildViewHolder {
    @BindView(R.id.root)
    View root;
    @BindView(R.id.background)
    View background;
    @BindView(R.id.img)
    ImageView image;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.old_price)
    TextView oldPrice;
    @BindView(R.id.count)
    TextView count;
    @BindView(R.id.minus)
    View minus;
    @BindView(R.id.plus)
    View plus;
    @BindView(R.id.priceLayout)
    View priceLayout;

    /**
     * Set at the end of bind and used as the dialog's context in updateCountPlus; it stays null
     * until the first bind.
     */
    Context context = null;

    /**
     * Background palette picked by position modulo its seven entries; the same entry is handed to
     * the click listener.
     */
    private int[] colors = {
            -9973505,
            -7581277,
            -14757462,
            -3694692,
            -16754949,
            -16449855,
            -7470849};

    public GridServicesHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(Service service, int position, GridServicesAdapter.ClickListener clickListener) {
        // "#.##" drops trailing zeros and keeps at most two decimals, so 100 prints as "100" and
        // 12.5 as "12.5".
        DecimalFormat dfC = new DecimalFormat("#.##");
        Float oldPriceF = null;
        CartOrder order = DatabaseHelper.findOrder(service.getId());
        int countValue = 0;
        if (order != null) {
            countValue = order.getCount();
            count.setText(String.valueOf(order.getCount()));
        } else {
            count.setText("0");
        }
        // With no stored order the count is 0, so the stepper is hidden and only the price button
        // shows.
        setPriceLayoutState(countValue);
        // An old price counts only when it differs from the current one; price 99 with old price
        // 120 shows 120 struck through and 99 in red, while equal prices show the price alone in
        // black.
        if (service.getOldPrice() != null && !service.getOldPrice().equals(service.getPrice())) {
            oldPriceF = service.getOldPrice();
        }
        price.setText(itemView.getContext().getString(R.string.itemPriceMask, dfC.format(service.getPrice())));
        oldPrice.setText(itemView.getContext().getString(R.string.itemPriceMask, oldPriceF == null ? null : dfC.format(oldPriceF)));
        // The strike-through flag is OR-ed in, so setting it again on every bind leaves it
        // unchanged.
        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if (oldPriceF == null) {
            oldPrice.setVisibility(View.GONE);
            price.setTextColor(itemView.getContext().getResources().getColor(R.color.colorBlack));
        } else {
            oldPrice.setVisibility(View.VISIBLE);
            price.setTextColor(itemView.getContext().getResources().getColor(R.color.colorRed));
        }
        name.setText(service.getTitle());
        // Cancels the cell's earlier load and resets the image to white first so a recycled cell
        // doesn't show the previous service's photo. It stays white when there is no photo.
        GlideApp.with(itemView.getContext()).clear(image);
        image.setImageResource(R.color.colorWhite);
        // The main photo is tried first, then the first photo entry; both are skipped when the
        // photo list is null.
        if (service.getPhotos() != null) {
            if (service.getMainPhoto() != null) {
                GlideApp.with(itemView.getContext()).load(service.getMainPhoto().getUrl()).sizeMultiplier(0.4f).into(image);
            } else if (service.getPhotos().size() > 0 && service.getPhotos().get(0).getPhoto() != null) {
                GlideApp.with(itemView.getContext()).load(service.getPhotos().get(0).getPhoto().getUrl()).sizeMultiplier(0.4f).into(image);
            }
        }
        // position % 7 picks the colour, so position 9 uses entry 2 for both the click and the
        // background.
        root.setOnClickListener(v -> clickListener.click(service, colors[position % colors.length]));
        minus.setOnClickListener(v -> updateCountMinus(service));
        plus.setOnClickListener(v -> updateCountPlus(service));
        // Tapping the price button adds the first unit, the same as plus.
        priceLayout.setOnClickListener(v -> updateCountPlus(service));
        background.setBackgroundColor(colors[position % colors.length]);
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) root.getLayoutParams();
        // Even positions get 10dp left and 5dp right, odd ones the reverse, so an even cell next
        // to the following odd one leaves 5 + 5 = 10dp between them, matching the 10dp outer
        // edges.
        if (position % 2 == 0) {
            layoutParams.setMargins(Utils.dpToPx(itemView.getContext(), 10), 0, Utils.dpToPx(itemView.getContext(), 5), Utils.dpToPx(itemView.getContext(), 10));
        } else {
            layoutParams.setMargins(Utils.dpToPx(itemView.getContext(), 5), 0, Utils.dpToPx(itemView.getContext(), 10), Utils.dpToPx(itemView.getContext(), 10));
        }
        root.setLayoutParams(layoutParams);
        this.context = root.getContext();
    }

    /**
     * INVISIBLE keeps the hidden views' space, so swapping between the price button and the
     * stepper does not shift the cell. A count of 0 shows the price button; any other count shows
     * minus, count and plus.
     */
    private void setPriceLayoutState(int countValue) {
        if (countValue == 0) {
            minus.setVisibility(View.INVISIBLE);
            count.setVisibility(View.INVISIBLE);
            plus.setVisibility(View.INVISIBLE);
            priceLayout.setVisibility(View.VISIBLE);
        } else {
            minus.setVisibility(View.VISIBLE);
            count.setVisibility(View.VISIBLE);
            plus.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the first cart order's company is compared, so the cart is treated as holding one
     * company. A mismatch opens a dialog whose callback deletes every order before adding; a match
     * or an empty cart adds straight away. The order is looked up before the dialog opens.
     */
    public void updateCountPlus(Service service) {
        CartOrder order = DatabaseHelper.findOrder(service.getId());
        List<CartOrder> basketOrders = DatabaseHelper.getOrders();
        if (basketOrders.size() > 0) {
            if (!basketOrders.get(0).getProduct().getCompany().getId().equals(service.getCompany().getId())){
                AlertUtil.showDifferentItemCompanyInCart(context, () -> {
                    DatabaseHelper.deleteAllOrders();
                    doUpdateCount(order, service);
                });
            } else {
                doUpdateCount(order, service);
            }
        } else {
            doUpdateCount(order, service);
        }
    }

    /**
     * A missing order is created with a count of 1. An existing one grows by one up to its cap: 10
     * for an unlimited product, else the available quantity capped at 10. Available 3 stops at 3,
     * available 25 stops at 10, and a limited product with a null available quantity never grows.
     */
    private void doUpdateCount(CartOrder order, Service service) {
        if (order == null) {
            CartOrder newOrder = addCart(service);
            count.setText(String.valueOf(newOrder.getCount()));
            setPriceLayoutState(newOrder.getCount());
        } else {
            if (order.getProduct().getUnlimited() != null && order.getProduct().getUnlimited() && order.getCount() < 10) {
                updateCount(order, order.getCount() + 1);
            } else if (order.getProduct().getAvailableQuantity() != null) {
                // An unlimited product at the cap has no available quantity and stays at 10.
                if (order.getProduct().getAvailableQuantity().intValue() > 10) {
                    if (order.getCount() < 10) {
                        updateCount(order, order.getCount() + 1);
                    }
                } else if (order.getCount() < order.getProduct().getAvailableQuantity().intValue()) {
                    updateCount(order, order.getCount() + 1);
                }
            }
        }
    }

    /**
     * At a count of 1 the order is deleted rather than set to 0, and the cell returns to the price
     * button; with no stored order nothing happens.
     */
    public void updateCountMinus(Service service) {
        CartOrder order = DatabaseHelper.findOrder(service.getId());
        if (order != null) {
            if (order.getCount() > 1) {
                updateCount(order, order.getCount() - 1);
            } else {
                DatabaseHelper.deleteOrder(order.getId());
                count.setText(String.valueOf(0));
                setPriceLayoutState(0);
            }
        }
    }

    private CartOrder addCart(Service service) {
        return DatabaseHelper.addOrder(service, 1);
    }

    /**
     * The parameter shadows the count view, hence this.count. The order is changed, saved and then
     * shown, so the view reads back the value just written.
     */
    private void updateCount(CartOrder order, int count) {
        order.setCount(count);
        DatabaseHelper.updateOrder(order);
        this.count.setText(String.valueOf(order.getCount()));
        setPriceLayoutState(order.getCount());
    }
}

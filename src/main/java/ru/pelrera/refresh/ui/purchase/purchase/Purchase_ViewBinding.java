/*
 * Connects a Purchase instance to an inflated layout: the constructor looks up each view by id,
 * assigns it to the matching field of the target and gives six clickable views click listeners
 * that call the target's handler methods. The clickable views are also kept here so unbind can
 * detach their listeners. unbind clears the target's view fields and these references, and may be
 * called only once.
 */
package ru.pelrera.refresh.ui.purchase.purchase;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.card.MaterialCardView;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.pelrera.refresh.R;

public class Purchase_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; its null state tells unbind the bindings are
     * already gone.
     */
    private Purchase target;

    /**
     * Each clickable view is held here only so unbind can remove its listener.
     */
    private View waterChangeView;
    private View waterContinueView;
    private View waterShowView;
    private View payView;
    private View closeView;
    private View paymentSystemView;

    public Purchase_ViewBinding(final Purchase target, View source) {
        this.target = target;

        // The required lookups throw if the id is absent from the layout or the view has another
        // type, so a layout mismatch fails at binding time rather than later as a null field.
        target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ContentLoadingProgressBar.class);
        target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", MaterialCardView.class);
        target.orderView = Utils.findRequiredView(source, R.id.order, "field 'orderView'");
        target.waterCostView = Utils.findRequiredView(source, R.id.waterCostLayout, "field 'waterCostView'");
        target.waterCount = Utils.findRequiredViewAsType(source, R.id.waterCount, "field 'waterCount'", TextView.class);
        // One local is reused for each clickable view so the same object is cast into the field,
        // kept for unbind and given the listener.
        View view;
        view = Utils.findRequiredView(source, R.id.waterChange, "field 'waterChange' and method 'choseWater'");
        target.waterChange = Utils.castView(view, R.id.waterChange, "field 'waterChange'", Button.class);
        waterChangeView = view;
        // The debouncing listener drops a click that arrives right after another, so a quick
        // double tap triggers the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choseWater();
            }
        });
        view = Utils.findRequiredView(source, R.id.waterContinue, "field 'waterContinue' and method 'waterContinue'");
        target.waterContinue = Utils.castView(view, R.id.waterContinue, "field 'waterContinue'", Button.class);
        waterContinueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.waterContinue();
            }
        });
        // waterShow calls the same handler as waterChange, matching the two ids on
        // Purchase.choseWater.
        view = Utils.findRequiredView(source, R.id.waterShow, "field 'waterShow' and method 'choseWater'");
        target.waterShow = Utils.castView(view, R.id.waterShow, "field 'waterShow'", Button.class);
        waterShowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choseWater();
            }
        });
        target.modelName = Utils.findRequiredViewAsType(source, R.id.modelName, "field 'modelName'", TextView.class);
        target.modelType = Utils.findRequiredViewAsType(source, R.id.modelType, "field 'modelType'", TextView.class);
        target.productImg = Utils.findRequiredViewAsType(source, R.id.img, "field 'productImg'", CircleImageView.class);
        target.productName = Utils.findRequiredViewAsType(source, R.id.productName, "field 'productName'", TextView.class);
        target.productCost = Utils.findRequiredViewAsType(source, R.id.productCost, "field 'productCost'", TextView.class);
        view = Utils.findRequiredView(source, R.id.pay, "field 'pay' and method 'finish'");
        target.pay = Utils.castView(view, R.id.pay, "field 'pay'", Button.class);
        payView = view;
        // The pay button's listener calls finish, which passes the tap to the presenter's
        // payClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.finish();
            }
        });
        view = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'cancel'");
        target.close = Utils.castView(view, R.id.close, "field 'close'", ImageView.class);
        closeView = view;
        // The close button's listener calls cancel, which may show a confirmation dialog before
        // leaving.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.paymentSystem, "field 'paymentSystem' and method 'changePaymentSystem'");
        target.paymentSystem = Utils.castView(view, R.id.paymentSystem, "field 'paymentSystem'", ImageView.class);
        paymentSystemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changePaymentSystem();
            }
        });
    }

    @Override
    public void unbind() {
        Purchase target = this.target;
        // A second unbind fails with this exception instead of acting on views that were already
        // released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before its fields are reset, so the binding drops its reference to
        // the fragment even though the fields are reset through the local copy.
        this.target = null;

        target.scroll = null;
        target.progress = null;
        target.card = null;
        target.orderView = null;
        target.waterCostView = null;
        target.waterCount = null;
        target.waterChange = null;
        target.waterContinue = null;
        target.waterShow = null;
        target.modelName = null;
        target.modelType = null;
        target.productImg = null;
        target.productName = null;
        target.productCost = null;
        target.pay = null;
        target.close = null;
        target.paymentSystem = null;

        // Listeners are removed so the views no longer hold anonymous listeners that refer to the
        // fragment; each reference is nulled right after its listener is removed.
        waterChangeView.setOnClickListener(null);
        waterChangeView = null;
        waterContinueView.setOnClickListener(null);
        waterContinueView = null;
        waterShowView.setOnClickListener(null);
        waterShowView = null;
        payView.setOnClickListener(null);
        payView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        paymentSystemView.setOnClickListener(null);
        paymentSystemView = null;
    }
}

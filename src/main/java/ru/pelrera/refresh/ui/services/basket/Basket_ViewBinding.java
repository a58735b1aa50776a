/*
 * Binds Basket's views to its fields, starting from a root view the caller passes in. Clicks on
 * pay and subParams go to Basket through debounced listeners. priceLayout and progress are bound
 * as plain Views, so no cast is checked for them. unbind may run only once: it nulls Basket's
 * fields, then detaches both listeners and drops the held views.
 */
package ru.pelrera.refresh.ui.services.basket;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

public class Basket_ViewBinding implements Unbinder {
  private Basket target;

  private View payView;

  private View subParamsView;

  /**
   * There is no window-based constructor, so the caller must supply the root view that contains
   * every required id.
   */
  @UiThread
  public Basket_ViewBinding(final Basket target, View source) {
    this.target = target;

    View view;
    target.noData = Utils.findRequiredViewAsType(source, R.id.noData, "field 'noData'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.textView17 = Utils.findRequiredViewAsType(source, R.id.textView17, "field 'textView17'", TextView.class);
    target.priceLayout = Utils.findRequiredView(source, R.id.priceLayout, "field 'priceLayout'");
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    // The layout id addCart backs the pay field and the pay handler.
    view = Utils.findRequiredView(source, R.id.addCart, "field 'pay' and method 'pay'");
    target.pay = Utils.castView(view, R.id.addCart, "field 'pay'", Button.class);
    payView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pay();
      }
    });
    view = Utils.findRequiredView(source, R.id.subParams, "field 'subParams' and method 'openSubParams'");
    target.subParams = Utils.castView(view, R.id.subParams, "field 'subParams'", Button.class);
    subParamsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSubParams();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Basket target = this.target;
    // The first call leaves target null, so calling unbind again throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noData = null;
    target.recycler = null;
    target.textView17 = null;
    target.priceLayout = null;
    target.progress = null;
    target.price = null;
    target.pay = null;
    target.subParams = null;

    // Detaching the listeners stops the held views from reaching Basket through the anonymous
    // listener classes.
    payView.setOnClickListener(null);
    payView = null;
    subParamsView.setOnClickListener(null);
    subParamsView = null;
  }
}

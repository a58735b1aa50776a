/*
 * Wires BasketActivity's layout to its fields and click handlers with ButterKnife helpers. The
 * constructor looks up each required view by id, casts it into the matching field on the activity,
 * and attaches debounced listeners that forward clicks to activity methods. The five clickable
 * views are also kept here so that unbind can detach their listeners. unbind may run only once: it
 * nulls every bound field on the activity, then removes the listeners and drops the held views.
 */
package ru.pelrera.refresh.ui.services.basket;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

public class BasketActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private BasketActivity target;

  /**
   * Clickable views are held here, apart from the activity's fields, so their listeners can still
   * be removed after those fields are nulled.
   */
  private View deleteAllView;

  private View addressView;

  private View paymentSystemView;

  private View payView;

  private View backView;

  /**
   * Searches from the window's decor view, so ids are looked up across the whole window; the
   * content view must already be set, or every required lookup fails.
   */
  @UiThread
  public BasketActivity_ViewBinding(BasketActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BasketActivity_ViewBinding(final BasketActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException quoting this description when the id is
    // missing, so a layout without any of these views fails at binding time.
    view = Utils.findRequiredView(source, R.id.deleteAll, "field 'deleteAll' and method 'clearAll'");
    target.deleteAll = Utils.castView(view, R.id.deleteAll, "field 'deleteAll'", ImageView.class);
    deleteAllView = view;
    // The debouncing listener ignores further clicks on any debounced listener until its
    // re-enable, posted to the main thread, runs, so a quick double tap calls clearAll once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearAll();
      }
    });
    target.noData = Utils.findRequiredViewAsType(source, R.id.noData, "field 'noData'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.textView13 = Utils.findRequiredViewAsType(source, R.id.textView13, "field 'textView13'", TextView.class);
    view = Utils.findRequiredView(source, R.id.address, "field 'address' and method 'changeAddress'");
    target.address = Utils.castView(view, R.id.address, "field 'address'", EditText.class);
    addressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeAddress();
      }
    });
    target.textView14 = Utils.findRequiredViewAsType(source, R.id.textView14, "field 'textView14'", TextView.class);
    view = Utils.findRequiredView(source, R.id.paymentSystem, "field 'paymentSystem' and method 'changePayment'");
    target.paymentSystem = Utils.castView(view, R.id.paymentSystem, "field 'paymentSystem'", EditText.class);
    paymentSystemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePayment();
      }
    });
    target.textView15 = Utils.findRequiredViewAsType(source, R.id.textView15, "field 'textView15'", TextView.class);
    target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", EditText.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.textView16 = Utils.findRequiredViewAsType(source, R.id.textView16, "field 'textView16'", TextView.class);
    target.priceSale = Utils.findRequiredViewAsType(source, R.id.priceSale, "field 'priceSale'", TextView.class);
    target.textView17 = Utils.findRequiredViewAsType(source, R.id.textView17, "field 'textView17'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    // The layout id is addCart, while both the field and the handler are named pay.
    view = Utils.findRequiredView(source, R.id.addCart, "field 'pay' and method 'pay'");
    target.pay = Utils.castView(view, R.id.addCart, "field 'pay'", Button.class);
    payView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pay();
      }
    });
    // back only gets a click handler; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BasketActivity target = this.target;
    // The first call leaves target null, so calling unbind again throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deleteAll = null;
    target.noData = null;
    target.recycler = null;
    target.textView13 = null;
    target.address = null;
    target.textView14 = null;
    target.paymentSystem = null;
    target.textView15 = null;
    target.comment = null;
    target.divider = null;
    target.textView16 = null;
    target.priceSale = null;
    target.textView17 = null;
    target.price = null;
    target.pay = null;

    // Removing the listeners stops the held views from reaching the activity through the anonymous
    // listener classes.
    deleteAllView.setOnClickListener(null);
    deleteAllView = null;
    addressView.setOnClickListener(null);
    addressView = null;
    paymentSystemView.setOnClickListener(null);
    paymentSystemView = null;
    payView.setOnClickListener(null);
    payView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

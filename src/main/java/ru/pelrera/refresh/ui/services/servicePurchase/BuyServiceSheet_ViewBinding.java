/*
 * Connects a BuyServiceSheet to its inflated layout for ButterKnife. The constructor looks up each
 * annotated view, assigns it to the sheet's fields, and installs click listeners that call the
 * sheet's handler methods. Every clickable view is kept in a view field so that unbind can detach
 * its listener. unbind can run only once, because target is cleared on the first call.
 */
package ru.pelrera.refresh.ui.services.servicePurchase;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

public class BuyServiceSheet_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are live; set to null by unbind.
   */
  private BuyServiceSheet target;

  private View view2131362419;

  private View view2131362420;

  private View view2131362418;

  private View view2131362417;

  private View view2131362001;

  public BuyServiceSheet_ViewBinding(final BuyServiceSheet target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the layout lacks the id or if the view has a different
    // type. The string names the field for that error message.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    // payLogo is both a field and a click source, so it is looked up once, cast for the field, and
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.payLogo, "field 'payLogo' and method 'changePaymentMethod'");
    target.payLogo = Utils.castView(view, R.id.payLogo, "field 'payLogo'", ImageView.class);
    view2131362419 = view;
    // DebouncingOnClickListener ignores clicks that arrive while another click is still being
    // handled, so a quick double tap does not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePaymentMethod();
      }
    });
    view = Utils.findRequiredView(source, R.id.payTitle, "field 'payTitle' and method 'changePaymentMethod'");
    target.payTitle = Utils.castView(view, R.id.payTitle, "field 'payTitle'", TextView.class);
    view2131362420 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePaymentMethod();
      }
    });
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.mainGroup = Utils.findRequiredViewAsType(source, R.id.group3, "field 'mainGroup'", Group.class);
    target.statusGroup = Utils.findRequiredViewAsType(source, R.id.group2, "field 'statusGroup'", Group.class);
    // payLayout has no field; it is bound only so that its clicks reach changePaymentMethod.
    view = Utils.findRequiredView(source, R.id.payLayout, "method 'changePaymentMethod'");
    view2131362418 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePaymentMethod();
      }
    });
    // The pay button leads to initPay, which switches the sheet to its status view and notifies
    // the listener.
    view = Utils.findRequiredView(source, R.id.pay, "method 'initPay'");
    view2131362417 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.initPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    view2131362001 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    BuyServiceSheet target = this.target;
    // A second unbind fails here, before it can reach the view fields that the first call already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the sheet's references to views from the destroyed layout.
    target.name = null;
    target.price = null;
    target.payLogo = null;
    target.payTitle = null;
    target.status = null;
    target.mainGroup = null;
    target.statusGroup = null;

    // Each listener is removed before its field is cleared, so the views no longer hold a
    // reference back to the sheet.
    view2131362419.setOnClickListener(null);
    view2131362419 = null;
    view2131362420.setOnClickListener(null);
    view2131362420 = null;
    view2131362418.setOnClickListener(null);
    view2131362418 = null;
    view2131362417.setOnClickListener(null);
    view2131362417 = null;
    view2131362001.setOnClickListener(null);
    view2131362001 = null;
  }
}

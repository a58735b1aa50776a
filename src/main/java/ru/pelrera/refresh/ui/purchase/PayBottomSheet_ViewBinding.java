/*
 * Connects PayBottomSheet's annotated fields and click handlers to its inflated layout. The
 * constructor looks up each id, stores the view in the fragment's field and, for the five
 * clickable rows and the pay button, adds a listener that calls the matching handler. It keeps
 * each clickable view in its own field so unbind can later remove those listeners and clear every
 * fragment field.
 */
package ru.pelrera.refresh.ui.purchase;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

public class PayBottomSheet_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private PayBottomSheet target;

  private View view2131362165;

  private View view2131362406;

  private View view2131361903;

  private View view2131361888;

  private View view2131362417;

  /**
   * Must run on the UI thread. A missing id or a view of the wrong type throws here, with a
   * message naming the field and, where there is one, the handler.
   */
  @UiThread
  public PayBottomSheet_ViewBinding(final PayBottomSheet target, View source) {
    this.target = target;

    View view;
    target.checkPay = Utils.findRequiredViewAsType(source, R.id.checkPay, "field 'checkPay'", ImageView.class);
    target.checkBalance = Utils.findRequiredViewAsType(source, R.id.checkBalance, "field 'checkBalance'", ImageView.class);
    target.checkCard = Utils.findRequiredViewAsType(source, R.id.checkCard, "field 'checkCard'", ImageView.class);
    target.checkNewCard = Utils.findRequiredViewAsType(source, R.id.checkNewCard, "field 'checkNewCard'", ImageView.class);
    // Clickable views are found once as plain Views and then cast, so the same object that fills
    // the field also gets the listener.
    view = Utils.findRequiredView(source, R.id.googlePay, "field 'googlePay' and method 'paymentGoogle'");
    target.googlePay = Utils.castView(view, R.id.googlePay, "field 'googlePay'", LinearLayout.class);
    view2131362165 = view;
    // ButterKnife's debouncing listener drops repeat clicks that come too quickly and forwards the
    // rest to the handler on target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.paymentGoogle();
      }
    });
    view = Utils.findRequiredView(source, R.id.panCard, "field 'panCard' and method 'paymentCard'");
    target.panCard = Utils.castView(view, R.id.panCard, "field 'panCard'", LinearLayout.class);
    view2131362406 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.paymentCard();
      }
    });
    view = Utils.findRequiredView(source, R.id.balance, "field 'balance' and method 'paymentBalance'");
    target.balance = Utils.castView(view, R.id.balance, "field 'balance'", LinearLayout.class);
    view2131361903 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.paymentBalance();
      }
    });
    target.panCardImg = Utils.findRequiredViewAsType(source, R.id.panCardImg, "field 'panCardImg'", ImageView.class);
    target.panCardTxt = Utils.findRequiredViewAsType(source, R.id.panCardTxt, "field 'panCardTxt'", TextView.class);
    target.balanceName = Utils.findRequiredViewAsType(source, R.id.balanceName, "field 'balanceName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.anotherCard, "field 'anotherCard' and method 'paymentNewCard'");
    target.anotherCard = Utils.castView(view, R.id.anotherCard, "field 'anotherCard'", LinearLayout.class);
    view2131361888 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.paymentNewCard();
      }
    });
    target.noPaymentMethods = Utils.findRequiredViewAsType(source, R.id.noPaymentMethods, "field 'noPaymentMethods'", TextView.class);
    view = Utils.findRequiredView(source, R.id.pay, "field 'pay' and method 'payClick'");
    target.pay = Utils.castView(view, R.id.pay, "field 'pay'", Button.class);
    view2131362417 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.payClick();
      }
    });
  }

  /**
   * Clears the fragment's view fields and detaches the listeners, so neither side keeps a hold on
   * the old view tree.
   */
  @Override
  @CallSuper
  public void unbind() {
    PayBottomSheet target = this.target;
    // A second unbind, or one after the first, throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkPay = null;
    target.checkBalance = null;
    target.checkCard = null;
    target.checkNewCard = null;
    target.googlePay = null;
    target.panCard = null;
    target.balance = null;
    target.panCardImg = null;
    target.panCardTxt = null;
    target.balanceName = null;
    target.anotherCard = null;
    target.noPaymentMethods = null;
    target.pay = null;

    // The listeners capture target, so they are removed from each view before the view fields are
    // dropped.
    view2131362165.setOnClickListener(null);
    view2131362165 = null;
    view2131362406.setOnClickListener(null);
    view2131362406 = null;
    view2131361903.setOnClickListener(null);
    view2131361903 = null;
    view2131361888.setOnClickListener(null);
    view2131361888 = null;
    view2131362417.setOnClickListener(null);
    view2131362417 = null;
  }
}

/*
 * Connects ServiceDetails' bound fields to views found by id in its inflated layout and gives six
 * of those views debouncing click listeners that call the fragment's handlers. The constructor
 * does every lookup at once; unbind clears the fields and listeners. Lookups use ButterKnife's
 * required-view helpers, which throw with the given description when the layout lacks an id or the
 * view has the wrong type. The order of lookups within the constructor has no effect, but all of
 * them have to finish before the fragment's presenter uses the fields.
 */
package ru.pelrera.refresh.ui.services.service;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.willy.ratingbar.ScaleRatingBar;

import ru.pelrera.refresh.R;

public class ServiceDetails_ViewBinding implements Unbinder {
  /**
   * Held only so that unbind can clear its fields; it becomes null after the first unbind.
   */
  private ServiceDetails target;

  /**
   * Each of these fields holds one view that got a click listener, so unbind can remove that
   * listener later.
   */
  private View view7f0a0151;

  private View view7f0a0309;

  private View view7f0a0049;

  private View view7f0a0271;

  private View view7f0a0206;

  private View view7f0a0293;

  /**
   * Runs on the UI thread, as its annotation requires, because it reads views and sets listeners
   * on them.
   */
  @UiThread
  public ServiceDetails_ViewBinding(final ServiceDetails target, View source) {
    this.target = target;

    View view;
    target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    // A view bound both to a field and to a method is looked up once, cast for the field, kept for
    // unbind and given a listener that calls the handler.
    view = Utils.findRequiredView(source, R.id.favorite, "field 'favorite' and method 'favorite'");
    target.favorite = Utils.castView(view, R.id.favorite, "field 'favorite'", ImageView.class);
    view7f0a0151 = view;
    // The debouncing listener drops a repeated click that follows too closely on the first, so one
    // tap can't call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favorite();
      }
    });
    target.serviceName = Utils.findRequiredViewAsType(source, R.id.service_name, "field 'serviceName'", TextView.class);
    target.companyPhone = Utils.findRequiredViewAsType(source, R.id.companyPhone, "field 'companyPhone'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.oldPrice = Utils.findRequiredViewAsType(source, R.id.old_price, "field 'oldPrice'", TextView.class);
    target.shortDescription = Utils.findRequiredViewAsType(source, R.id.shortDescription, "field 'shortDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.showFullDescription, "field 'showFullDescription' and method 'showFullDescription'");
    target.showFullDescription = Utils.castView(view, R.id.showFullDescription, "field 'showFullDescription'", ImageView.class);
    view7f0a0309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showFullDescription();
      }
    });
    target.fullDescription = Utils.findRequiredViewAsType(source, R.id.fullDescription, "field 'fullDescription'", TextView.class);
    target.expTitle = Utils.findRequiredViewAsType(source, R.id.textView24, "field 'expTitle'", TextView.class);
    target.dateExp = Utils.findRequiredViewAsType(source, R.id.dateExp, "field 'dateExp'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.scaleRatingBar, "field 'ratingBar'", ScaleRatingBar.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.qr = Utils.findRequiredViewAsType(source, R.id.qr, "field 'qr'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.addCart, "field 'addCart' and method 'addToCart'");
    target.addCart = Utils.castView(view, R.id.addCart, "field 'addCart'", Button.class);
    view7f0a0049 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addToCart();
      }
    });
    view = Utils.findRequiredView(source, R.id.pay, "field 'pay' and method 'pay'");
    target.pay = Utils.castView(view, R.id.pay, "field 'pay'", Button.class);
    view7f0a0271 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pay();
      }
    });
    target.countInCart = Utils.findRequiredViewAsType(source, R.id.count, "field 'countInCart'", TextView.class);
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.touch = Utils.findRequiredView(source, R.id.touch, "field 'touch'");
    target.purchaseGroup = Utils.findRequiredViewAsType(source, R.id.group, "field 'purchaseGroup'", Group.class);
    target.subHint = Utils.findRequiredViewAsType(source, R.id.subHint, "field 'subHint'", TextView.class);
    // Minus and plus have no field in the fragment, so they are looked up only to attach their
    // click handlers.
    view = Utils.findRequiredView(source, R.id.minus, "method 'minusCount'");
    view7f0a0206 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.minusCount();
      }
    });
    view = Utils.findRequiredView(source, R.id.plus, "method 'plusCount'");
    view7f0a0293 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.plusCount();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ServiceDetails target = this.target;
    // A second call fails here instead of silently clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so the binding holds no reference to the fragment
    // once this method returns.
    this.target = null;

    target.background = null;
    target.image = null;
    target.favorite = null;
    target.serviceName = null;
    target.companyPhone = null;
    target.price = null;
    target.oldPrice = null;
    target.shortDescription = null;
    target.showFullDescription = null;
    target.fullDescription = null;
    target.expTitle = null;
    target.dateExp = null;
    target.ratingBar = null;
    target.date = null;
    target.qr = null;
    target.addCart = null;
    target.pay = null;
    target.countInCart = null;
    target.root = null;
    target.touch = null;
    target.purchaseGroup = null;
    target.subHint = null;

    // Removing the listeners means the views no longer hold listeners that point back to the
    // fragment.
    view7f0a0151.setOnClickListener(null);
    view7f0a0151 = null;
    view7f0a0309.setOnClickListener(null);
    view7f0a0309 = null;
    view7f0a0049.setOnClickListener(null);
    view7f0a0049 = null;
    view7f0a0271.setOnClickListener(null);
    view7f0a0271 = null;
    view7f0a0206.setOnClickListener(null);
    view7f0a0206 = null;
    view7f0a0293.setOnClickListener(null);
    view7f0a0293 = null;
  }
}

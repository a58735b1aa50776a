/*
 * Butter Knife view binding for ServiceActivity. The constructor looks up each required view in
 * the source hierarchy and stores it in the activity's package-visible fields. It attaches
 * debounced click listeners that call the activity's handler methods. Each view that gets a
 * listener is also kept in a field of this class, so unbind can detach the listeners and null
 * every reference. A binding can be cleared once; a second unbind throws.
 */
package ru.pelrera.refresh.ui.services.service;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.willy.ratingbar.ScaleRatingBar;

import ru.pelrera.refresh.R;

public class ServiceActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind, and null here means the bindings have already been cleared.
   */
  private ServiceActivity target;

  /**
   * Each of these fields keeps one view that received a click listener, so that unbind can remove
   * that listener later.
   */
  private View view7f0a0309;

  private View view7f0a0049;

  private View view7f0a00ae;

  private View view7f0a006c;

  private View view7f0a0207;

  private View view7f0a0294;

  public ServiceActivity_ViewBinding(ServiceActivity target) {
    // Uses the window's decor view as the search root, so lookups cover the whole content layout.
    // It must run after setContentView, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public ServiceActivity_ViewBinding(final ServiceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
    // description is used only in that error message.
    target.toolbarTxt = Utils.findRequiredViewAsType(source, R.id.toolbarTxt, "field 'toolbarTxt'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.company = Utils.findRequiredViewAsType(source, R.id.company, "field 'company'", TextView.class);
    target.companyPhone = Utils.findRequiredViewAsType(source, R.id.companyPhone, "field 'companyPhone'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.shortDescription = Utils.findRequiredViewAsType(source, R.id.shortDescription, "field 'shortDescription'", TextView.class);
    // A view with both a field and a click handler is looked up once and then cast, and the
    // description names both uses.
    view = Utils.findRequiredView(source, R.id.showFullDescription, "field 'showFullDescription' and method 'showFullDescription'");
    target.showFullDescription = Utils.castView(view, R.id.showFullDescription, "field 'showFullDescription'", TextView.class);
    view7f0a0309 = view;
    // The debouncing listener ignores further clicks until its reset is posted back to the main
    // thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showFullDescription();
      }
    });
    target.fullDescription = Utils.findRequiredViewAsType(source, R.id.fullDescription, "field 'fullDescription'", TextView.class);
    // The field expTitle is bound to the id textView24, so the field name and the layout id
    // differ.
    target.expTitle = Utils.findRequiredViewAsType(source, R.id.textView24, "field 'expTitle'", TextView.class);
    target.dateExp = Utils.findRequiredViewAsType(source, R.id.dateExp, "field 'dateExp'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.scaleRatingBar, "field 'ratingBar'", ScaleRatingBar.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.qr = Utils.findRequiredViewAsType(source, R.id.qr, "field 'qr'", ImageView.class);
    target.pay = Utils.findRequiredViewAsType(source, R.id.pay, "field 'pay'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.addCart, "field 'addCart' and method 'addToCart'");
    target.addCart = Utils.castView(view, R.id.addCart, "field 'addCart'", Button.class);
    view7f0a0049 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addToCart();
      }
    });
    target.countProductInCart = Utils.findRequiredViewAsType(source, R.id.countProductInCart, "field 'countProductInCart'", LinearLayout.class);
    target.countInCart = Utils.findRequiredViewAsType(source, R.id.count, "field 'countInCart'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cart, "field 'cart' and method 'openCart'");
    target.cart = Utils.castView(view, R.id.cart, "field 'cart'", ImageView.class);
    view7f0a00ae = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCart();
      }
    });
    target.cartCount = Utils.findRequiredViewAsType(source, R.id.cartCount, "field 'cartCount'", TextView.class);
    // root is typed as a plain View, so it needs no cast.
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.purchaseGroup = Utils.findRequiredViewAsType(source, R.id.group, "field 'purchaseGroup'", Group.class);
    // back, minusCount and plusCount have handlers but no fields. Their views are kept only so
    // unbind can clear their listeners.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    view7f0a006c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.minusCount, "method 'minusCount'");
    view7f0a0207 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.minusCount();
      }
    });
    view = Utils.findRequiredView(source, R.id.plusCount, "method 'plusCount'");
    view7f0a0294 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.plusCount();
      }
    });
  }

  @Override
  public void unbind() {
    ServiceActivity target = this.target;
    // Fails fast on a second unbind instead of dereferencing fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields releases its references to views that are being destroyed.
    target.toolbarTxt = null;
    target.image = null;
    target.company = null;
    target.companyPhone = null;
    target.price = null;
    target.shortDescription = null;
    target.showFullDescription = null;
    target.fullDescription = null;
    target.expTitle = null;
    target.dateExp = null;
    target.ratingBar = null;
    target.date = null;
    target.qr = null;
    target.pay = null;
    target.addCart = null;
    target.countProductInCart = null;
    target.countInCart = null;
    target.cart = null;
    target.cartCount = null;
    target.root = null;
    target.purchaseGroup = null;

    // Removing the listeners cuts the link from each view to the anonymous classes, which capture
    // the activity as target.
    view7f0a0309.setOnClickListener(null);
    view7f0a0309 = null;
    view7f0a0049.setOnClickListener(null);
    view7f0a0049 = null;
    view7f0a00ae.setOnClickListener(null);
    view7f0a00ae = null;
    view7f0a006c.setOnClickListener(null);
    view7f0a006c = null;
    view7f0a0207.setOnClickListener(null);
    view7f0a0207 = null;
    view7f0a0294.setOnClickListener(null);
    view7f0a0294 = null;
  }
}

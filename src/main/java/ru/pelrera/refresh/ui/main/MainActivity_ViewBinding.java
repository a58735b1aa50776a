/*
 * Binds MainActivity's view fields and click handlers to views in a layout, and undoes that
 * binding on unbind. The constructor looks up each required id under the source view and stores it
 * in the activity's fields. For each clickable id it also keeps its own reference, so unbind can
 * detach the listener later. Each click calls one no-argument method on the activity. unbind works
 * once only: it clears the target first, so a second call throws.
 */
package ru.pelrera.refresh.ui.main;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ru.pelrera.refresh.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, and a null value is how a repeated unbind is detected.
   */
  private MainActivity target;

  /**
   * These keep the views that carry listeners, so unbind can still reach them after the activity's
   * fields are nulled. Search icon, scan, notifications, favorites, basket and close have no
   * activity field at all, so only these references reach them.
   */
  private View backView;
  private View searchIconView;
  private View scanView;
  private View notificationsView;
  private View favoritesView;
  private View basketView;
  private View closeNoCheckView;

  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    target.bottomNavBar = Utils.findRequiredViewAsType(source, R.id.bottomNavBar, "field 'bottomNavBar'", BottomNavigationView.class);
    target.root = Utils.findRequiredView(source, R.id.container, "field 'root'");
    // Back both fills an activity field and takes a click listener, so the same view is stored in
    // target.back and in backView.
    View view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onBackClick'");
    target.back = view;
    backView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a fast
    // double tap calls onBackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", EditText.class);
    target.searchLayout = Utils.findRequiredView(source, R.id.search_layout, "field 'searchLayout'");
    target.basketCount = Utils.findRequiredViewAsType(source, R.id.basket_count, "field 'basketCount'", TextView.class);
    target.notificationCount = Utils.findRequiredViewAsType(source, R.id.notifications_count, "field 'notificationCount'", TextView.class);
    target.layoutNoCheck = Utils.findRequiredViewAsType(source, R.id.layoutNoCheck, "field 'layoutNoCheck'", ConstraintLayout.class);
    // The local variable is reused here; the search icon only gets a listener and is never exposed
    // to the activity.
    view = Utils.findRequiredView(source, R.id.search_icon, "method 'searchIconClick'");
    searchIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.scan, "method 'scan'");
    scanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scan();
      }
    });
    view = Utils.findRequiredView(source, R.id.notifications, "method 'notifications'");
    notificationsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notifications();
      }
    });
    view = Utils.findRequiredView(source, R.id.favorites, "method 'favorites'");
    favoritesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favorites();
      }
    });
    view = Utils.findRequiredView(source, R.id.basket, "method 'basket'");
    basketView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.basket();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'closeNoCheck'");
    closeNoCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeNoCheck();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies the target to a local before clearing the field, so the rest of the method still
    // reaches the activity while the field already marks the bindings as gone.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomNavBar = null;
    target.root = null;
    target.back = null;
    target.search = null;
    target.searchLayout = null;
    target.basketCount = null;
    target.notificationCount = null;
    target.layoutNoCheck = null;

    // Removing each listener matters because the anonymous listeners capture the activity. A view
    // left holding one would keep the activity reachable after unbind.
    backView.setOnClickListener(null);
    backView = null;
    searchIconView.setOnClickListener(null);
    searchIconView = null;
    scanView.setOnClickListener(null);
    scanView = null;
    notificationsView.setOnClickListener(null);
    notificationsView = null;
    favoritesView.setOnClickListener(null);
    favoritesView = null;
    basketView.setOnClickListener(null);
    basketView = null;
    closeNoCheckView.setOnClickListener(null);
    closeNoCheckView = null;
  }
}

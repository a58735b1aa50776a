/*
 * Binds HistoryGroup's view fields and click handlers from an inflated view and undoes the binding
 * in unbind. The constructor looks each id up in the source view, assigns the typed view to the
 * fragment's field and, for clickable ids, installs a DebouncingOnClickListener that calls the
 * matching fragment method. The views that get listeners are also kept here, so unbind can remove
 * their listeners later.
 */
package ru.pelrera.refresh.ui.history.historyGroup;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

/**
 * One instance binds one view; unbind may be called only once.
 */
public class HistoryGroup_ViewBinding implements Unbinder {
  private HistoryGroup target;

  private View loadMoreView;
  private View btnOrdersAscanView;
  private View btnOrdersYandexEatView;
  private View loadMoreYandexEatView;
  private View btnSubscriptionsView;

  public HistoryGroup_ViewBinding(final HistoryGroup target, View source) {
    this.target = target;

    target.stories = Utils.findRequiredViewAsType(source, R.id.stories, "field 'stories'", RecyclerView.class);
    target.discounts = Utils.findRequiredViewAsType(source, R.id.discounts, "field 'discounts'", RecyclerView.class);
    target.orders = Utils.findRequiredViewAsType(source, R.id.orders, "field 'orders'", RecyclerView.class);
    // findRequiredView throws if the id is absent from the source view, so every id listed here
    // must exist in the layout.
    View view = Utils.findRequiredView(source, R.id.loadMore, "field 'loadMore' and method 'loadMore'");
    target.loadMore = Utils.castView(view, R.id.loadMore, "field 'loadMore'", TextView.class);
    loadMoreView = view;
    // DebouncingOnClickListener drops a click that arrives too soon after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loadMore();
      }
    });
    target.switchBtnsLayout = Utils.findRequiredViewAsType(source, R.id.switchBtnsLayout, "field 'switchBtnsLayout'", LinearLayout.class);
    target.layoutOrdersAscan = Utils.findRequiredViewAsType(source, R.id.layoutOrdersAscan, "field 'layoutOrdersAscan'", LinearLayout.class);
    target.layoutOrdersYandexEat = Utils.findRequiredViewAsType(source, R.id.layoutOrdersYandexEat, "field 'layoutOrdersYandexEat'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnOrdersAscan, "field 'btnOrdersAscan' and method 'showOrdersAscan'");
    target.btnOrdersAscan = Utils.castView(view, R.id.btnOrdersAscan, "field 'btnOrdersAscan'", Button.class);
    btnOrdersAscanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showOrdersAscan();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOrdersYandexEat, "field 'btnOrdersYandexEat' and method 'showOrdersYandexEat'");
    target.btnOrdersYandexEat = Utils.castView(view, R.id.btnOrdersYandexEat, "field 'btnOrdersYandexEat'", Button.class);
    btnOrdersYandexEatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showOrdersYandexEat();
      }
    });
    target.ordersYandexEat = Utils.findRequiredViewAsType(source, R.id.ordersYandexEat, "field 'ordersYandexEat'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.loadMoreYandexEat, "field 'loadMoreYandexEat' and method 'loadMoreYandexEat'");
    target.loadMoreYandexEat = Utils.castView(view, R.id.loadMoreYandexEat, "field 'loadMoreYandexEat'", TextView.class);
    loadMoreYandexEatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loadMoreYandexEat();
      }
    });
    // btnSubscriptions has no field in HistoryGroup; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.btnSubscriptions, "method 'showSubscriptions'");
    btnSubscriptionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSubscriptions();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryGroup target = this.target;
    // A second unbind fails here instead of clearing fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's view fields stay null until a new binding is made for a new view.
    target.stories = null;
    target.discounts = null;
    target.orders = null;
    target.loadMore = null;
    target.switchBtnsLayout = null;
    target.layoutOrdersAscan = null;
    target.layoutOrdersYandexEat = null;
    target.btnOrdersAscan = null;
    target.btnOrdersYandexEat = null;
    target.ordersYandexEat = null;
    target.loadMoreYandexEat = null;

    // Removing the listeners stops the old views from calling back into the fragment.
    loadMoreView.setOnClickListener(null);
    loadMoreView = null;
    btnOrdersAscanView.setOnClickListener(null);
    btnOrdersAscanView = null;
    btnOrdersYandexEatView.setOnClickListener(null);
    btnOrdersYandexEatView = null;
    loadMoreYandexEatView.setOnClickListener(null);
    loadMoreYandexEatView = null;
    btnSubscriptionsView.setOnClickListener(null);
    btnSubscriptionsView = null;
  }
}

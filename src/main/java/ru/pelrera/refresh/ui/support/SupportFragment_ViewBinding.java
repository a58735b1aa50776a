/*
 * Connects SupportFragment's six channel buttons and its supportItems list to views in the
 * inflated layout and routes each button's click to the matching handler method. The constructor
 * looks up each view, stores it in the fragment field and in a private field of its own so unbind
 * can later remove its listener. unbind clears the fragment's fields and all six listeners and can
 * run only once per binding.
 */
package ru.pelrera.refresh.ui.support;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

public class SupportFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind and used as the marker that the bindings are already cleared.
   */
  private SupportFragment target;

  private View whatsappView;
  private View messengerView;
  private View callView;
  private View instagramView;
  private View telegramView;
  private View emailView;

  @UiThread
  public SupportFragment_ViewBinding(final SupportFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout; the text names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.whatsapp, "field 'whatsapp' and method 'onWhatsappClick'");
    target.whatsapp = view;
    whatsappView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before calling doClick, so a
    // double tap launches one intent.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWhatsappClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.messenger, "field 'messenger' and method 'onMessengerClick'");
    target.messenger = view;
    messengerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessengerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.call, "field 'call' and method 'onCallClick'");
    target.call = view;
    callView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.instagram, "field 'instagram' and method 'onInstagramClick'");
    target.instagram = view;
    instagramView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInstagramClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.telegram, "field 'telegram' and method 'onTelegramClick'");
    target.telegram = view;
    telegramView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTelegramClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.email, "field 'email' and method 'onEmailClick'");
    target.email = view;
    emailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailClick();
      }
    });
    // The list is bound by type only and gets no click listener.
    target.supportItems = Utils.findRequiredViewAsType(source, R.id.supportItems, "field 'supportItems'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SupportFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a later call hits the check above even if the remaining steps
    // fail.
    this.target = null;

    target.whatsapp = null;
    target.messenger = null;
    target.call = null;
    target.instagram = null;
    target.telegram = null;
    target.email = null;
    target.supportItems = null;

    // Removing the listeners stops the views from keeping the fragment reachable through the
    // handlers that capture it.
    whatsappView.setOnClickListener(null);
    whatsappView = null;
    messengerView.setOnClickListener(null);
    messengerView = null;
    callView.setOnClickListener(null);
    callView = null;
    instagramView.setOnClickListener(null);
    instagramView = null;
    telegramView.setOnClickListener(null);
    telegramView = null;
    emailView.setOnClickListener(null);
    emailView = null;
  }
}

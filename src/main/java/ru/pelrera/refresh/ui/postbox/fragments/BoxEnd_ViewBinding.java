/*
 * Butter Knife binding for the final-step fragment. It binds the message text view and the next
 * button, which serves both as a field and as a click source. The button gets a debounced listener
 * that calls onNextBtnClicked. unbind clears both fields and the listener.
 */
package ru.pelrera.refresh.ui.postbox.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

public class BoxEnd_ViewBinding implements Unbinder {
  private BoxEnd target;

  /**
   * Keeps the next button so unbind can remove its listener after the target's field is nulled.
   */
  private View view2131362363;

  @UiThread
  public BoxEnd_ViewBinding(final BoxEnd target, View source) {
    this.target = target;

    View view;
    target.text = Utils.findRequiredViewAsType(source, R.id.textView14, "field 'text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.nextBtn, "field 'nextBtn' and method 'onNextBtnClicked'");
    // The view is looked up once, cast to Button for the field, and reused below for the listener.
    target.nextBtn = Utils.castView(view, R.id.nextBtn, "field 'nextBtn'", Button.class);
    view2131362363 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BoxEnd target = this.target;
    // Because target is nulled right after this check, a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.nextBtn = null;

    view2131362363.setOnClickListener(null);
    view2131362363 = null;
  }
}

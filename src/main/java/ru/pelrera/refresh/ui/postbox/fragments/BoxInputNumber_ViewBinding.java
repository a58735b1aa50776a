/*
 * Butter Knife binding for the number-entry fragment. It looks up the number field and gives the
 * next and back buttons debounced listeners that call onNextBtnClicked and onBackBtnClicked. The
 * two button views are kept so unbind can clear those listeners along with the field.
 */
package ru.pelrera.refresh.ui.postbox.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

public class BoxInputNumber_ViewBinding implements Unbinder {
  private BoxInputNumber target;

  /**
   * Next button, stored so its listener can be set to null during unbind.
   */
  private View view2131362363;

  /**
   * Back button, stored for the same reason.
   */
  private View view2131361901;

  @UiThread
  public BoxInputNumber_ViewBinding(final BoxInputNumber target, View source) {
    this.target = target;

    View view;
    target.number = Utils.findRequiredViewAsType(source, R.id.number, "field 'number'", EditText.class);
    view = Utils.findRequiredView(source, R.id.nextBtn, "method 'onNextBtnClicked'");
    view2131362363 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.backBtn, "method 'onBackBtnClicked'");
    view2131361901 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BoxInputNumber target = this.target;
    // The null check on target makes a repeated unbind throw rather than touch views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.number = null;

    view2131362363.setOnClickListener(null);
    view2131362363 = null;
    view2131361901.setOnClickListener(null);
    view2131361901 = null;
  }
}

/*
 * Butter Knife binding for the barcode fragment. The constructor looks up the image view and the
 * next and back buttons in the inflated layout. It gives each button a debounced click listener
 * that calls the matching fragment method. unbind undoes all of this in the same order.
 */
package ru.pelrera.refresh.ui.postbox.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

public class BoxBarcode_ViewBinding implements Unbinder {
  private BoxBarcode target;

  /**
   * Holds the next button so unbind can detach the listener set on it.
   */
  private View view2131362363;

  /**
   * Holds the back button for the same reason.
   */
  private View view2131361901;

  @UiThread
  public BoxBarcode_ViewBinding(final BoxBarcode target, View source) {
    this.target = target;

    View view;
    target.code = Utils.findRequiredViewAsType(source, R.id.imageView3, "field 'code'", ImageView.class);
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
    BoxBarcode target = this.target;
    // target is set to null on the first call, so any later unbind throws instead of acting twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.code = null;

    view2131362363.setOnClickListener(null);
    view2131362363 = null;
    view2131361901.setOnClickListener(null);
    view2131361901 = null;
  }
}

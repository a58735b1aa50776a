/*
 * Connects CheckOutActivity to its layout. The constructor finds the progress bar, status text,
 * success image and Yandex Eats block in the given root view, stores them in the activity's
 * fields, and sets a click listener on the back button that calls back(). The one-argument form
 * uses the window's decor view as that root. unbind() reverses all of this and may run only once.
 */
package ru.pelrera.refresh.ui.services.checkout;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

public class CheckOutActivity_ViewBinding implements Unbinder {
  private CheckOutActivity target;

  private View backView;

  public CheckOutActivity_ViewBinding(CheckOutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CheckOutActivity_ViewBinding(final CheckOutActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type. The quoted text names
    // the field in that error.
    target.pB = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'pB'", ProgressBar.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'status'", TextView.class);
    target.success = Utils.findRequiredViewAsType(source, R.id.success, "field 'success'", ImageView.class);
    target.layoutYandexEat = Utils.findRequiredViewAsType(source, R.id.layout_yandex_eat, "field 'layoutYandexEat'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so a quick double tap reaches
    // back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    CheckOutActivity target = this.target;
    // A second unbind finds target null and throws. The fields and the listener are cleared so the
    // views are no longer referenced.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pB = null;
    target.status = null;
    target.success = null;
    target.layoutYandexEat = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}

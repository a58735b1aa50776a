/*
 * Binds the splashBack view into DeepLinkActivity.view and clears it on unbind; unbinding twice
 * throws.
 */
package ru.pelrera.refresh.ui.splash;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

public class DeepLinkActivity_ViewBinding implements Unbinder {
  private DeepLinkActivity target;

  /**
   * Uses the window's decor view as the root, so the lookup covers the whole activity layout.
   */
  public DeepLinkActivity_ViewBinding(DeepLinkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DeepLinkActivity_ViewBinding(DeepLinkActivity target, View source) {
    this.target = target;

    target.view = Utils.findRequiredView(source, R.id.splashBack, "field 'view'");
  }

  @Override
  public void unbind() {
    DeepLinkActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
  }
}

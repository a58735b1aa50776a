/*
 * Binds the Settings screen's tab layout and view pager from the source root into the target's
 * fields. unbind clears them, and calling it a second time throws.
 */
package ru.pelrera.refresh.ui.settings;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import ru.pelrera.refresh.R;

public class Settings_ViewBinding implements Unbinder {
  private Settings target;

  public Settings_ViewBinding(Settings target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not the requested type.
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabs'", TabLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'pager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    Settings target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.pager = null;
  }
}

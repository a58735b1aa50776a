/*
 * Connects StoreSelectorHolder's text field to the view with id tvStore and disconnects it again
 * on unbind.
 */
package ru.pelrera.refresh.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

public class StoreSelectorHolder_ViewBinding implements Unbinder {
  private StoreSelectorHolder target;

  public StoreSelectorHolder_ViewBinding(StoreSelectorHolder target, View source) {
    this.target = target;

    // A missing view or one that is not a TextView fails here rather than on first use.
    target.text = Utils.findRequiredViewAsType(source, R.id.tvStore, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    StoreSelectorHolder target = this.target;
    // Nulling the target on the first unbind makes a second call throw instead of repeating
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}

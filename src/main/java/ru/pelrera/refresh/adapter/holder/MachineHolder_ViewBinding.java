/*
 * Connects MachineHolder's name field to the text view with id textView8 and disconnects it again
 * on unbind.
 */
package ru.pelrera.refresh.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

public class MachineHolder_ViewBinding implements Unbinder {
  private MachineHolder target;

  public MachineHolder_ViewBinding(MachineHolder target, View source) {
    this.target = target;

    // The view is required, so a missing id or a view of another type fails here rather than on
    // first use.
    target.machineName = Utils.findRequiredViewAsType(source, R.id.textView8, "field 'machineName'", TextView.class);
  }

  @Override
  public void unbind() {
    MachineHolder target = this.target;
    // The target is nulled on the first unbind, so a second one throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.machineName = null;
  }
}

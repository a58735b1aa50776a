/*
 * Butter Knife binding for the phone step. It finds the masked phone field, the name field and
 * three buttons. It attaches a TextWatcher that passes each text change to phoneChange, plus
 * debounced click listeners for self, onNextBtnClicked and onBackBtnClicked. Each view that gets a
 * listener is kept in a field so unbind can remove exactly that listener or watcher before
 * dropping the reference.
 */
package ru.pelrera.refresh.ui.postbox.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

public class BoxInputPhone_ViewBinding implements Unbinder {
  private BoxInputPhone target;

  /**
   * Phone field, kept together with the watcher below.
   */
  private View view2131362428;

  /**
   * Removing a TextWatcher needs the same instance that was added, so it is stored here instead of
   * being created again in unbind.
   */
  private TextWatcher view2131362428TextWatcher;

  /**
   * addSelfPhone button, kept so unbind can clear its listener.
   */
  private View view2131361866;

  private View view2131362363;

  private View view2131361901;

  @UiThread
  public BoxInputPhone_ViewBinding(final BoxInputPhone target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.phone, "field 'phone' and method 'phoneChange'");
    target.phone = Utils.castView(view, R.id.phone, "field 'phone'", MaskedEditText.class);
    view2131362428 = view;
    // Only onTextChanged forwards anything; the before and after callbacks are empty, so
    // phoneChange sees the text at each change.
    view2131362428TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // castParam converts the CharSequence into the Editable that phoneChange takes.
        target.phoneChange(Utils.castParam(p0, "onTextChanged", 0, "phoneChange", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131362428TextWatcher);
    // The name field has no listener, so only the field is set and nothing about it is stored
    // here.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    view = Utils.findRequiredView(source, R.id.addSelfPhone, "method 'self'");
    view2131361866 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.self();
      }
    });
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
    BoxInputPhone target = this.target;
    // target is set to null on the first call, so unbind can run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the target's fields first leaves the fragment without references to views that are
    // being released.
    target.phone = null;
    target.name = null;

    ((TextView) view2131362428).removeTextChangedListener(view2131362428TextWatcher);
    view2131362428TextWatcher = null;
    view2131362428 = null;

    // Each button's listener is cleared before its field is nulled, so the listeners stop holding
    // the target.
    view2131361866.setOnClickListener(null);
    view2131361866 = null;
    view2131362363.setOnClickListener(null);
    view2131362363 = null;
    view2131361901.setOnClickListener(null);
    view2131361901 = null;
  }
}

/*
 * Connects AddAddressActivity's annotated fields and handlers to the views in its layout. The
 * constructor looks up each required view by id, casts it to the field's type, and attaches click
 * listeners that call changeCity, remove, back and save. It also adds text watchers that forward
 * every change in the address and mobile fields to addressChange and mobileChange. Each view that
 * gets a listener is kept in a field so unbind can detach it later; unbind clears the activity's
 * fields and listeners and may run only once.
 */
package ru.pelrera.refresh.ui.services.addresses.add;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.pelrera.refresh.R;

public class AddAddressActivity_ViewBinding implements Unbinder {
  private AddAddressActivity target;

  private View cityView;
  private View cityLayoutView;
  private View addressView;
  private View mobileView;
  private View removeView;
  private View backView;
  private View saveView;

  private TextWatcher addressTextWatcher;
  private TextWatcher mobileTextWatcher;

  public AddAddressActivity_ViewBinding(AddAddressActivity target) {
    // Uses the window's decor view as the root, so setContentView must already have run for the
    // lookups to find the layout's views.
    this(target, target.getWindow().getDecorView());
  }

  public AddAddressActivity_ViewBinding(final AddAddressActivity target, View source) {
    this.target = target;

    View view;
    target.toolbarTxt = Utils.findRequiredViewAsType(source, R.id.toolbarTxt, "field 'toolbarTxt'", TextView.class);
    // findRequiredView throws with the given description when the id is missing from the layout,
    // instead of leaving the field null.
    view = Utils.findRequiredView(source, R.id.city, "field 'city' and method 'changeCity'");
    target.city = Utils.castView(view, R.id.city, "field 'city'", TextInputEditText.class);
    cityView = view;
    // DebouncingOnClickListener ignores clicks made in quick succession, so a double tap does not
    // open the city picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeCity();
      }
    });
    view = Utils.findRequiredView(source, R.id.cityLayout, "field 'cityLayout' and method 'changeCity'");
    target.cityLayout = Utils.castView(view, R.id.cityLayout, "field 'cityLayout'", TextInputLayout.class);
    cityLayoutView = view;
    // Tapping either the city field or the layout around it opens the same city picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeCity();
      }
    });
    view = Utils.findRequiredView(source, R.id.address, "field 'addressText' and method 'addressChange'");
    target.addressText = Utils.castView(view, R.id.address, "field 'addressText'", TextInputEditText.class);
    addressView = view;
    addressTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // The changed text arrives as a CharSequence and is cast to the Editable that
        // addressChange expects; the other two watcher methods do nothing.
        target.addressChange(Utils.castParam(p0, "onTextChanged", 0, "addressChange", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(addressTextWatcher);
    target.addressLayout = Utils.findRequiredViewAsType(source, R.id.addressLayout, "field 'addressLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.mobile, "field 'mobile' and method 'mobileChange'");
    target.mobile = Utils.castView(view, R.id.mobile, "field 'mobile'", TextInputEditText.class);
    mobileView = view;
    mobileTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Follows the same pattern as the address watcher, but feeds mobileChange.
        target.mobileChange(Utils.castParam(p0, "onTextChanged", 0, "mobileChange", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(mobileTextWatcher);
    target.mobileLayout = Utils.findRequiredViewAsType(source, R.id.mobileLayout, "field 'mobileLayout'", TextInputLayout.class);
    target.addressBack = Utils.findRequiredViewAsType(source, R.id.addressBack, "field 'addressBack'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.remove, "field 'remove' and method 'remove'");
    target.remove = Utils.castView(view, R.id.remove, "field 'remove'", Button.class);
    removeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.remove();
      }
    });
    // back and save have no matching fields in the activity, so only the view reference is kept,
    // for unbinding.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "method 'save'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    AddAddressActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are set to null so the activity stops holding its views after unbinding.
    target.toolbarTxt = null;
    target.city = null;
    target.cityLayout = null;
    target.addressText = null;
    target.addressLayout = null;
    target.mobile = null;
    target.mobileLayout = null;
    target.addressBack = null;
    target.remove = null;

    // Listeners and watchers are removed from the stored views so they no longer call into the
    // activity.
    cityView.setOnClickListener(null);
    cityView = null;
    cityLayoutView.setOnClickListener(null);
    cityLayoutView = null;
    ((TextView) addressView).removeTextChangedListener(addressTextWatcher);
    addressTextWatcher = null;
    addressView = null;
    ((TextView) mobileView).removeTextChangedListener(mobileTextWatcher);
    mobileTextWatcher = null;
    mobileView = null;
    removeView.setOnClickListener(null);
    removeView = null;
    backView.setOnClickListener(null);
    backView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}

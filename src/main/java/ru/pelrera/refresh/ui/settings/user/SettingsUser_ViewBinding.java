/*
 * Connects a SettingsUser screen to its layout. The constructor finds each required view under
 * source, stores it in the matching target field, and attaches listeners that forward clicks and
 * the switch toggle to the target's handler methods. Views that carry listeners are also kept in
 * private fields here, because unbind needs them to detach those listeners after the target's
 * fields are cleared. Construct once per inflated layout and call unbind once when the layout is
 * torn down; a second unbind throws.
 */
package ru.pelrera.refresh.ui.settings.user;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

public class SettingsUser_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which sets it to null; that null is what makes a repeated unbind fail.
   */
  private SettingsUser target;

  /**
   * Each of these fields keeps a view with a listener attached, including exit and save_user_info,
   * which have no field on the target at all.
   */
  private View photoView;

  private View cityView;

  private View favoriteMachineView;

  private View changeView;

  private View postboxView;

  private View paymentScanView;

  private View editView;

  private View exitView;

  private View saveUserInfoView;

  public SettingsUser_ViewBinding(final SettingsUser target, View source) {
    this.target = target;

    // A missing id makes findRequiredView throw, with the quoted text naming the field in the
    // message, so a layout lacking any of these views fails here rather than later with a null
    // field.
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.editUserLayout = Utils.findRequiredView(source, R.id.edit_user_layout, "field 'editUserLayout'");
    View view;
    view = Utils.findRequiredView(source, R.id.photo, "field 'photo' and method 'onPhotoClick'");
    target.photo = Utils.castView(view, R.id.photo, "field 'photo'", ImageView.class);
    photoView = view;
    // The debouncing listener drops further clicks until the current click has been handled and
    // clicking is re-enabled on a later main-thread pass, so a double tap runs onPhotoClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhotoClick();
      }
    });
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", MaskedEditText.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    view = Utils.findRequiredView(source, R.id.city, "field 'city' and method 'changeDeliveryAddress'");
    target.city = Utils.castView(view, R.id.city, "field 'city'", TextView.class);
    cityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeDeliveryAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.favoriteMachine, "field 'favoriteMachine' and method 'changeFavoriteMachine'");
    target.favoriteMachine = Utils.castView(view, R.id.favoriteMachine, "field 'favoriteMachine'", EditText.class);
    favoriteMachineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeFavoriteMachine();
      }
    });
    view = Utils.findRequiredView(source, R.id.change, "field 'change' and method 'change'");
    target.change = Utils.castView(view, R.id.change, "field 'change'", Button.class);
    changeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.change();
      }
    });
    view = Utils.findRequiredView(source, R.id.postbox, "field 'postbox' and method 'postBox'");
    target.postbox = Utils.castView(view, R.id.postbox, "field 'postbox'", Button.class);
    postboxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.postBox();
      }
    });
    // The paymentScan field is bound to the purchaseScan id; it reacts to checked changes, not
    // clicks, so it gets a CompoundButton listener.
    view = Utils.findRequiredView(source, R.id.purchaseScan, "field 'paymentScan' and method 'paymentChange'");
    target.paymentScan = Utils.castView(view, R.id.purchaseScan, "field 'paymentScan'", Switch.class);
    paymentScanView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // castParam turns the CompoundButton argument into a Switch for paymentChange, with the
        // names and positions used only to describe a failed cast; p1 is the new checked state.
        target.paymentChange(Utils.castParam(p0, "onCheckedChanged", 0, "paymentChange", 0, Switch.class), p1);
      }
    });
    target.editFirstName = Utils.findRequiredViewAsType(source, R.id.edit_first_name, "field 'editFirstName'", EditText.class);
    target.editLastName = Utils.findRequiredViewAsType(source, R.id.edit_last_name, "field 'editLastName'", EditText.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'editEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.edit, "field 'edit' and method 'onEditClick'");
    target.edit = Utils.castView(view, R.id.edit, "field 'edit'", TextView.class);
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", TextView.class);
    // No cast here: only the click handler is wanted, so any View type is accepted.
    view = Utils.findRequiredView(source, R.id.exit, "method 'exit'");
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exit();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_user_info, "method 'onSaveClick'");
    saveUserInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied and the field cleared before any other step, so a second call hits the
    // null check instead of touching the views again.
    SettingsUser target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the target's view fields lets the detached layout be released even while the
    // SettingsUser object lives on.
    target.root = null;
    target.editUserLayout = null;
    target.photo = null;
    target.name = null;
    target.phone = null;
    target.email = null;
    target.city = null;
    target.favoriteMachine = null;
    target.change = null;
    target.postbox = null;
    target.paymentScan = null;
    target.editFirstName = null;
    target.editLastName = null;
    target.editEmail = null;
    target.edit = null;
    target.save = null;

    // The anonymous listeners capture target, so they are removed from the views before the
    // references are dropped; otherwise any view that stays alive would keep the SettingsUser
    // reachable.
    photoView.setOnClickListener(null);
    photoView = null;
    cityView.setOnClickListener(null);
    cityView = null;
    favoriteMachineView.setOnClickListener(null);
    favoriteMachineView = null;
    changeView.setOnClickListener(null);
    changeView = null;
    postboxView.setOnClickListener(null);
    postboxView = null;
    ((CompoundButton) paymentScanView).setOnCheckedChangeListener(null);
    paymentScanView = null;
    editView.setOnClickListener(null);
    editView = null;
    exitView.setOnClickListener(null);
    exitView = null;
    saveUserInfoView.setOnClickListener(null);
    saveUserInfoView = null;
  }
}

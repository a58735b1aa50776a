/*
 * Connects a SubParams instance to the views of its inflated layout. The constructor assigns all
 * fourteen view fields by resource id and attaches click listeners that forward to the fragment's
 * seven handler methods. It keeps each clickable view so that unbind() can later detach its
 * listener. unbind() nulls every field and listener, and it may run only once per binding.
 */
package ru.pelrera.refresh.ui.purchase;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.squareup.timessquare.CalendarPickerView;

import ru.pelrera.refresh.R;

public class SubParams_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(). A null value marks the binding as already
   * released.
   */
  private SubParams target;

  /**
   * Each of the seven View fields holds one clickable view, kept only so that unbind() can remove
   * its listener.
   */
  private View view7f0a02d9;

  private View view7f0a027f;

  private View view7f0a0280;

  private View view7f0a027e;

  private View view7f0a02d8;

  private View view7f0a02da;

  private View view7f0a02d7;

  public SubParams_ViewBinding(final SubParams target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from the layout or the view has a
    // different type. The quoted field name is used in that error message.
    target.datePickerLayout = Utils.findRequiredViewAsType(source, R.id.datePickerLayout, "field 'datePickerLayout'", ConstraintLayout.class);
    target.savedDates = Utils.findRequiredViewAsType(source, R.id.savedDates, "field 'savedDates'", TextView.class);
    target.timePickerLayout = Utils.findRequiredViewAsType(source, R.id.timePickerLayout, "field 'timePickerLayout'", ConstraintLayout.class);
    target.savedTime = Utils.findRequiredViewAsType(source, R.id.savedTime, "field 'savedTime'", TextView.class);
    target.savedAddress = Utils.findRequiredViewAsType(source, R.id.savedAddress, "field 'savedAddress'", TextView.class);
    target.addressPickerLayout = Utils.findRequiredViewAsType(source, R.id.addressPickerLayout, "field 'addressPickerLayout'", ConstraintLayout.class);
    target.calendar = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'calendar'", CalendarPickerView.class);
    target.timePicker = Utils.findRequiredViewAsType(source, R.id.timePicker, "field 'timePicker'", TimePicker.class);
    target.etAddressCity = Utils.findRequiredViewAsType(source, R.id.etAddressCity, "field 'etAddressCity'", EditText.class);
    target.etAddressStreet = Utils.findRequiredViewAsType(source, R.id.etAddressStreet, "field 'etAddressStreet'", EditText.class);
    target.etAddressHouse = Utils.findRequiredViewAsType(source, R.id.etAddressHouse, "field 'etAddressHouse'", EditText.class);
    target.etAddressBuilding = Utils.findRequiredViewAsType(source, R.id.etAddressBuilding, "field 'etAddressBuilding'", EditText.class);
    target.etAddressFlat = Utils.findRequiredViewAsType(source, R.id.etAddressFlat, "field 'etAddressFlat'", EditText.class);
    target.etAddressExtra = Utils.findRequiredViewAsType(source, R.id.etAddressExtra, "field 'etAddressExtra'", EditText.class);
    // The same local variable is reused for each clickable view before it is stored in its own
    // field.
    view = Utils.findRequiredView(source, R.id.saveSubParams, "method 'saveSubParams'");
    view7f0a02d9 = view;
    // A DebouncingOnClickListener filters rapid repeat clicks before calling doClick, which
    // forwards to the matching fragment method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveSubParams();
      }
    });
    view = Utils.findRequiredView(source, R.id.pickDates, "method 'pickDates'");
    view7f0a027f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickDates();
      }
    });
    view = Utils.findRequiredView(source, R.id.pickTime, "method 'pickTime'");
    view7f0a0280 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.pickAddress, "method 'pickAddress'");
    view7f0a027e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveDates, "method 'saveDates'");
    view7f0a02d8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveDates();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveTime, "method 'saveTime'");
    view7f0a02da = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveAddress, "method 'saveAddress'");
    view7f0a02d7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveAddress();
      }
    });
  }

  @Override
  public void unbind() {
    SubParams target = this.target;
    // A second call fails here instead of running the cleanup twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the guard above rejects any later call.
    this.target = null;

    // Releases the fragment's references to the views so they are not used after unbinding.
    target.datePickerLayout = null;
    target.savedDates = null;
    target.timePickerLayout = null;
    target.savedTime = null;
    target.savedAddress = null;
    target.addressPickerLayout = null;
    target.calendar = null;
    target.timePicker = null;
    target.etAddressCity = null;
    target.etAddressStreet = null;
    target.etAddressHouse = null;
    target.etAddressBuilding = null;
    target.etAddressFlat = null;
    target.etAddressExtra = null;

    // Removes each listener before dropping the view, so later clicks cannot reach the fragment.
    view7f0a02d9.setOnClickListener(null);
    view7f0a02d9 = null;
    view7f0a027f.setOnClickListener(null);
    view7f0a027f = null;
    view7f0a0280.setOnClickListener(null);
    view7f0a0280 = null;
    view7f0a027e.setOnClickListener(null);
    view7f0a027e = null;
    view7f0a02d8.setOnClickListener(null);
    view7f0a02d8 = null;
    view7f0a02da.setOnClickListener(null);
    view7f0a02da = null;
    view7f0a02d7.setOnClickListener(null);
    view7f0a02d7 = null;
  }
}

/*
 * Connects a PinDialog to its inflated layout for ButterKnife. The constructor finds the three
 * plain views, the four circle images and the title, then gives each of the ten digit keys and the
 * back key a debounced click listener. The digit keys call pinClick(TextView), and the back key
 * calls the no-argument pinClick. Every clicked view is kept in a view field so that unbind can
 * remove its listener. After the first unbind, target is null, and a second call throws
 * IllegalStateException.
 */
package ru.pelrera.refresh.ui.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.pelrera.refresh.R;

public class PinDialog_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are live; unbind sets it to null.
   */
  private PinDialog target;

  /**
   * Each of these view fields keeps one clicked view, either a digit key or the back key, so that
   * unbind can detach its listener.
   */
  private View view2131362435;

  private View view2131362436;

  private View view2131362437;

  private View view2131362438;

  private View view2131362439;

  private View view2131362440;

  private View view2131362441;

  private View view2131362442;

  private View view2131362443;

  private View view2131362434;

  private View view2131362444;

  public PinDialog_ViewBinding(final PinDialog target, View source) {
    this.target = target;

    View view;
    // pinLayout, pinFinger and restore are declared as plain View, so they are found without a
    // type cast.
    target.pinLayout = Utils.findRequiredView(source, R.id.pinLayout, "field 'pinLayout'");
    target.pinFinger = Utils.findRequiredView(source, R.id.pinFinger, "field 'pinFinger'");
    target.restore = Utils.findRequiredView(source, R.id.restore, "field 'restore'");
    // Each circle must be an ImageView; otherwise findRequiredViewAsType throws with a message
    // naming the field.
    target.circle1 = Utils.findRequiredViewAsType(source, R.id.circle1, "field 'circle1'", ImageView.class);
    target.circle2 = Utils.findRequiredViewAsType(source, R.id.circle2, "field 'circle2'", ImageView.class);
    target.circle3 = Utils.findRequiredViewAsType(source, R.id.circle3, "field 'circle3'", ImageView.class);
    target.circle4 = Utils.findRequiredViewAsType(source, R.id.circle4, "field 'circle4'", ImageView.class);
    target.pinTitle = Utils.findRequiredViewAsType(source, R.id.pin_title, "field 'pinTitle'", TextView.class);
    // The error string names the handler, because this view has no field and is bound only for its
    // click.
    view = Utils.findRequiredView(source, R.id.pin1, "method 'pinClick'");
    view2131362435 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to TextView before calling pinClick. If the key is not
        // a TextView, it throws with a message naming doClick and pinClick.
        target.pinClick(Utils.castParam(p0, "doClick", 0, "pinClick", 0, TextView.class));
      }
    });
    // The keys pin2 through pin9 and pin0 repeat the same steps. The digit that gets added comes
    // from the key's text, not from the order in which the keys are bound.
    view = Utils.findRequiredView(source, R.id.pin2, "method 'pinClick'");
    view2131362436 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pinClick(Utils.castParam(p0, "doClick", 0, "pinClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.pin3, "method 'pinClick'");
    view2131362437 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pinClick(Utils.castParam(p0, "doClick", 0, "pinClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.pin4, "method 'pinClick'");
    view2131362438 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pinClick(Utils.castParam(p0, "doClick", 0, "pinClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.pin5, "method 'pinClick'");
    view2131362439 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pinClick(Utils.castParam(p0, "doClick", 0, "pinClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.pin6, "method 'pinClick'");
    view2131362440 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pinClick(Utils.castParam(p0, "doClick", 0, "pinClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.pin7, "method 'pinClick'");
    view2131362441 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pinClick(Utils.castParam(p0, "doClick", 0, "pinClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.pin8, "method 'pinClick'");
    view2131362442 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pinClick(Utils.castParam(p0, "doClick", 0, "pinClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.pin9, "method 'pinClick'");
    view2131362443 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pinClick(Utils.castParam(p0, "doClick", 0, "pinClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.pin0, "method 'pinClick'");
    view2131362434 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pinClick(Utils.castParam(p0, "doClick", 0, "pinClick", 0, TextView.class));
      }
    });
    // pinBack is bound to the no-argument pinClick, which deletes the last digit instead of adding
    // one.
    view = Utils.findRequiredView(source, R.id.pinBack, "method 'pinClick'");
    view2131362444 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pinClick();
      }
    });
  }

  @Override
  public void unbind() {
    PinDialog target = this.target;
    // Failing here stops a second unbind from calling setOnClickListener on view fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the dialog's references to views from the destroyed layout.
    target.pinLayout = null;
    target.pinFinger = null;
    target.restore = null;
    target.circle1 = null;
    target.circle2 = null;
    target.circle3 = null;
    target.circle4 = null;
    target.pinTitle = null;

    // Each listener is removed before its field is cleared, so no key keeps a reference back to
    // the dialog.
    view2131362435.setOnClickListener(null);
    view2131362435 = null;
    view2131362436.setOnClickListener(null);
    view2131362436 = null;
    view2131362437.setOnClickListener(null);
    view2131362437 = null;
    view2131362438.setOnClickListener(null);
    view2131362438 = null;
    view2131362439.setOnClickListener(null);
    view2131362439 = null;
    view2131362440.setOnClickListener(null);
    view2131362440 = null;
    view2131362441.setOnClickListener(null);
    view2131362441 = null;
    view2131362442.setOnClickListener(null);
    view2131362442 = null;
    view2131362443.setOnClickListener(null);
    view2131362443 = null;
    // The pin0 and pinBack views are released last, in the same order in which the constructor
    // bound them.
    view2131362434.setOnClickListener(null);
    view2131362434 = null;
    view2131362444.setOnClickListener(null);
    view2131362444 = null;
  }
}

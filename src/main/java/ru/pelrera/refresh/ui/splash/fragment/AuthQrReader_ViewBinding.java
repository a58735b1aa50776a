/*
 * Finds AuthQrReader's barcode view, viewfinder and flash image by id and wires the flash and back
 * clicks to its flash and click methods. unbind later clears those fields and listeners.
 */
package ru.pelrera.refresh.ui.splash.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import ru.pelrera.refresh.R;

public class AuthQrReader_ViewBinding implements Unbinder {
  private AuthQrReader target;

  private View flashView;

  private View backView;

  /**
   * Each findRequired call throws, naming the field or method, if the id is missing or the view
   * has the wrong type. The flash view is both a field and a click target; back only gets a click
   * handler. DebouncingOnClickListener drops rapid repeated clicks.
   */
  public AuthQrReader_ViewBinding(final AuthQrReader target, View source) {
    this.target = target;

    View view;
    target.barcodeScannerView = Utils.findRequiredViewAsType(source, R.id.barcode, "field 'barcodeScannerView'", BarcodeView.class);
    target.viewfinderView = Utils.findRequiredViewAsType(source, R.id.finderView, "field 'viewfinderView'", ViewfinderView.class);
    view = Utils.findRequiredView(source, R.id.flash, "field 'flash' and method 'flash'");
    target.flash = Utils.castView(view, R.id.flash, "field 'flash'", ImageView.class);
    flashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flash();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'click'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click();
      }
    });
  }

  @Override
  public void unbind() {
    AuthQrReader target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.barcodeScannerView = null;
    target.viewfinderView = null;
    target.flash = null;

    // Removes the listeners and drops the view references, so the binding holds no views after
    // unbind.
    flashView.setOnClickListener(null);
    flashView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

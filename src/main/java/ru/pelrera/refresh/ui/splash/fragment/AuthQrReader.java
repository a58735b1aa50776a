/*
 * Reads codes with the camera on the splash screen and passes the first store code to the host
 * through SplashMvp.saveStore. onCreateView asks for camera permission; once it is granted,
 * initView starts continuous decoding of FORMATS, and after that onResume and onPause resume and
 * pause the camera. Each decoded text goes through the callback into analiseData, which gets a
 * prefixed id from DataParser. lastId and scanned then hold back further results. A "door=open" in
 * the raw text of a store code sets the open-lock preference that AuthQr's start button reads.
 */
package ru.pelrera.refresh.ui.splash.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.ui.splash.SplashMvp;
import ru.pelrera.refresh.utils.DataParser;
import ru.pelrera.refresh.utils.PermissionHelper;
import ru.pelrera.refresh.utils.SPrefUtil;

public class AuthQrReader extends BaseFragment {

    public static AuthQrReader getInstance() {
        return new AuthQrReader();
    }

    @BindView(R.id.barcode)
    BarcodeView barcodeScannerView;
    @BindView(R.id.finderView)
    ViewfinderView viewfinderView;
    @BindView(R.id.flash)
    ImageView flash;

    private PermissionHelper permissionHelper;
    /**
     * False until initView runs. It decides whether success and onResume only resume the camera or
     * first set it up.
     */
    private boolean isViewInit = false;
    private boolean flashState = false;
    private String lastId;
    private BeepManager beep;

    private SplashMvp mvp;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SplashMvp) {
            this.mvp = (SplashMvp) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auth_qr_reader, container, false);
        bindView(rootView);
        requestCameraPermission();
        // The beep is created after the permission request, which may already have started
        // decoding, so the callback checks beep for null.
        beep = new BeepManager(getActivity());
        beep.setVibrateEnabled(true);
        beep.setBeepEnabled(true);
        return rootView;
    }

    /**
     * Results are ignored, without a beep, while lastId is set and once a store was handed on.
     * lastId is reset on pause, and 2500 ms after a code that is not a store's.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A result without text is dropped before any beep.
            if (result.getText() == null) {
                return;
            }
            if (lastId != null || scanned) {
                return;
            }
            if (beep != null) beep.playBeepSoundAndVibrate();
            analiseData(result.getText());
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    /**
     * The formats both scanners decode: this one and the main screen's QrReader.
     */
    public static final Collection<BarcodeFormat> FORMATS = Arrays.asList(
            BarcodeFormat.QR_CODE,
            BarcodeFormat.EAN_8,
            BarcodeFormat.EAN_13,
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E,
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_128,
            BarcodeFormat.CODABAR,
            BarcodeFormat.CODE_93,
            BarcodeFormat.UPC_EAN_EXTENSION,
            BarcodeFormat.ITF,
            BarcodeFormat.AZTEC,
            BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.MAXICODE,
            BarcodeFormat.PDF_417
    );

    private void initView() {
        // The decoder factory is set before decodeContinuous so that decoding is limited to
        // FORMATS.
        barcodeScannerView.setDecoderFactory(new DefaultDecoderFactory(FORMATS));
        barcodeScannerView.decodeContinuous(callback);
        viewfinderView.setCameraPreview(barcodeScannerView);
        isViewInit = true;
    }

    /**
     * Set by a store code and never reset in this class, so analiseData hands on at most one store
     * per fragment instance.
     */
    Boolean scanned = false;

    /**
     * Every prefix is 5 characters, so substring(5) drops it: "stor_42" gives "42". door_ and
     * mach_ match anywhere; stor_ and item_ only at the start. Only a store code sets scanned;
     * the others are let go after 2500 ms, so the reader goes on to the station's code.
     */
    private String analiseData(String responseData) {
        // The same guard as in the callback, so the method also stops after a store code when it
        // is called directly.
        if (scanned) return null;
        String res = DataParser.getData(responseData);
        if (res != null) {
            // door_ and mach_ are tested before stor_, so a text that starts with stor_ but
            // contains door_ or mach_ anywhere is handled as a door or machine code and does not
            // set scanned.
            if (res.contains("door_")) {
                lastId = res.substring(5);
                clearLastItem();
            } else if (res.contains("mach_")) {
                lastId = res.substring(5);
                clearLastItem();
            } else if (res.startsWith("stor_")) {
                // The test is on the raw text, not on the parsed id.
                if (responseData.contains("door=open")){
                    // Drops everything from the first "&". For example, "stor_42&door=open" gives
                    // "42".
                    lastId = res.split("&")[0].substring(5);
                    SPrefUtil.setOpenLock(getActivity().getBaseContext(), true);
                    Log.d("LOCKS", lastId + " -> Open");
                } else {
                    lastId = res.substring(5);
                    SPrefUtil.setOpenLock(getActivity().getBaseContext(), false);
                    Log.d("LOCKS", lastId);
                }
                // The store is passed to the host before scanned is set.
                mvp.saveStore(lastId);
                scanned = true;
            } else if (res.startsWith("item_")) {
                lastId = res.substring(5);
                clearLastItem();
            }
            return lastId;
        }
        return null;
    }

    private void clearLastItem() {
        // The reset is posted on the main looper and runs 2500 ms later even if the fragment has
        // been paused meanwhile.
        new Handler(Looper.getMainLooper()).postDelayed(() -> lastId = null, 2500);
    }

    /**
     * Uses the same prefix mapping as analiseData but changes no state.
     */
    private String getId(String responseData) {
        String res = DataParser.getData(responseData);
        if (res != null) {
            if (res.contains("door_")) {
                return res.substring(5);
            } else if (res.contains("mach_")) {
                return res.substring(5);
            } else if (res.startsWith("stor_")) {
                return res.substring(5);
            } else if (res.startsWith("item_")) {
                return res.substring(5);
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the permission is granted nothing is set up, so the first start comes from
        // success.
        if (isViewInit) {
            resume();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result so that the helper can call its onSuccess or onDenied handler.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnClick(R.id.back)
    void click() {
        getFragmentManager().popBackStack();
    }

    @OnClick(R.id.flash)
    void flash() {
        // Turns the torch on or off, and the icon follows the new state.
        flashState = !flashState;
        barcodeScannerView.setTorch(flashState);
        flash.setImageResource(flashState ? R.drawable.ic_flash_turn_on : R.drawable.ic_flash_turn_off);
    }

    /**
     * Sends the raw text to the target fragment under "QR_CODE" with RESULT_OK, then pops this
     * screen.
     */
    void passData(String data) {
        Intent intent = new Intent(getContext(), AuthQrReader.class);
        intent.putExtra("QR_CODE", data);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        getFragmentManager().popBackStack();
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    /**
     * Clearing lastId lets the same code be read again after resume, unless a store has already
     * been passed on.
     */
    public void pause() {
        barcodeScannerView.pause();
        lastId = null;
    }

    public void resume() {
        barcodeScannerView.resume();
        viewfinderView.drawViewfinder();
    }

    private void requestCameraPermission() {
        // Created once so that onRequestPermissionsResult can reach the same helper.
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this);
        }
        permissionHelper.check(android.Manifest.permission.CAMERA)
                .onSuccess(this::success)
                .onDenied(this::errorOpenCamera)
                .onNeverAskAgain(this::errorOpenCamera)
                .run();
    }

    private void success() {
        if (isViewInit) {
            resume();
        } else {
            initView();
        }
    }

    /**
     * On denial or never-ask-again the view is never set up, and onResume then does nothing.
     */
    private void errorOpenCamera() {

    }
}

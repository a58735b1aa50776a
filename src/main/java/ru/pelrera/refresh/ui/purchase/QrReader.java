package ru.pelrera.refresh.ui.purchase;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.List;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.main.MainView;
import ru.pelrera.refresh.ui.splash.fragment.AuthQrReader;
import ru.pelrera.refresh.utils.DataParser;
import ru.pelrera.refresh.utils.PermissionHelper;

/**
 * The scanner tab ("PURCHASE"). Like AuthQrReader it decodes continuously; each code goes to
 * MainView by its DataParser type: a machine opens the purchase, a door opens the door, a store is
 * saved and checked against the cart, an item barcode goes into the cart, which this screen shows.
 */
public class QrReader extends BaseFragment {

    /**
     * How long a store or item code is held before the same code counts again.
     */
    private static final long HOLD_TIME = 2500;

    @BindView(R.id.barcode)
    BarcodeView barcodeScannerView;
    @BindView(R.id.finderView)
    ViewfinderView viewfinderView;
    @BindView(R.id.flash)
    ImageView flash;
    @BindView(R.id.cartLayout)
    View cartLayout;
    @BindView(R.id.cartCount)
    TextView cartCount;

    private PermissionHelper permissionHelper;
    private boolean isViewInit = false;
    private boolean flashState = false;
    private String lastId;
    private BeepManager beep;

    private MainView mvp;

    public static QrReader getInstance() {
        return new QrReader();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainView) {
            mvp = (MainView) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_reader, container, false);
        bindView(view);
        requestCameraPermission();
        beep = new BeepManager(getActivity());
        beep.setVibrateEnabled(true);
        beep.setBeepEnabled(true);
        updateDB();
        return view;
    }

    /**
     * Results are ignored while lastId is set.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result.getText() == null || lastId != null) {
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
     * Every prefix is 5 characters long; a store code may carry "&door=open", which only the
     * sign-in reader acts on.
     */
    private void analiseData(String responseData) {
        String res = DataParser.getData(responseData);
        if (res == null) {
            lastId = "";
            mvp.showError(R.string.qr_reader_unknown);
            clearLastId();
            return;
        }
        lastId = res.substring(5).split("&")[0];
        if (res.startsWith(DataParser.MACHINE_PREFIX)) {
            mvp.updatePurchase(lastId);
        } else if (res.startsWith(DataParser.DOOR_PREFIX)) {
            mvp.openDoor(lastId);
        } else if (res.startsWith(DataParser.STORE_PREFIX)) {
            mvp.saveStore(lastId);
            ((MainActivity) getActivity()).getPresenter().storeHas(lastId);
            clearLastId();
        } else {
            mvp.addItemToCart(lastId);
            clearLastId();
        }
    }

    private void clearLastId() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> lastId = null, HOLD_TIME);
    }

    /**
     * Shows how many items the local cart holds, so an item scanned into it is seen to arrive.
     */
    public void updateDB() {
        DatabaseHelper.getOrders(data -> {
            if (!isAdded() || cartLayout == null) {
                return;
            }
            cartLayout.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
            cartCount.setText(getString(R.string.qr_reader_cart, data.size()));
        });
    }

    /**
     * Back from the scanner returns to the landing tab instead of leaving the app.
     */
    public boolean onBackPressed() {
        ((MainActivity) getActivity()).getPresenter().setSelectedElement(R.id.history);
        return true;
    }

    private void initView() {
        barcodeScannerView.setDecoderFactory(new DefaultDecoderFactory(AuthQrReader.FORMATS));
        barcodeScannerView.decodeContinuous(callback);
        viewfinderView.setCameraPreview(barcodeScannerView);
        isViewInit = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isViewInit) {
            barcodeScannerView.resume();
            viewfinderView.drawViewfinder();
        }
    }

    /**
     * Public because MainActivity also pauses the camera when another screen goes over this tab.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (barcodeScannerView != null) {
            barcodeScannerView.pause();
        }
        lastId = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnClick(R.id.flash)
    void flash() {
        flashState = !flashState;
        barcodeScannerView.setTorch(flashState);
        flash.setImageResource(flashState ? R.drawable.ic_flash_turn_on : R.drawable.ic_flash_turn_off);
    }

    @OnClick(R.id.cartOpen)
    void openCart() {
        ((MainActivity) getActivity()).basket();
    }

    private void requestCameraPermission() {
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
            barcodeScannerView.resume();
        } else {
            initView();
            // The grant can come after onResume, so the camera starts here.
            if (isResumed()) {
                barcodeScannerView.resume();
            }
        }
    }

    private void errorOpenCamera() {
        mvp.showError(R.string.qr_camera_denied);
    }
}

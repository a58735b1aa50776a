/*
 * Shows a CODE_39 barcode made from the last six characters of the stored user's phone number, and
 * passes next and back taps to the host AddBoxView. onAttach stores the host and onCreateView
 * inflates and binds the layout. Then onCreateView posts a task to the main looper that runs 100
 * ms later: it reads the user from the local database and draws the barcode into the bound image
 * view.
 */
package ru.pelrera.refresh.ui.postbox.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.ui.postbox.addBox.AddBoxView;

public class BoxBarcode extends BaseFragment{

    /**
     * Set in onAttach only when the context implements AddBoxView; otherwise it stays null.
     */
    private AddBoxView mvp;

    @BindView(R.id.imageView3)
    ImageView code;

    public static BoxBarcode getInstance(){
        return new BoxBarcode();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AddBoxView) {
            mvp = (AddBoxView) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_box_barcode, container, false);

        bindView(view);

        // The view is returned first and the bitmap is filled in later on the main thread, so the
        // database read and the encoding also run on that thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                String lastSum = App.getDataBase().userDao().getUser().getPhoneNumber();

                // Keeps the last six characters; for an eleven-character number, substring starts
                // at index 5. Input shorter than six characters throws
                // StringIndexOutOfBoundsException, which this catch does not handle.
                String number = lastSum.substring(lastSum.length() - 6);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();

                // Draws into an 800 by 300 pixel bitmap; if the encoder throws WriterException,
                // the trace is printed and the image stays empty.
                Bitmap bitmap = barcodeEncoder.encodeBitmap(number, BarcodeFormat.CODE_39, 800, 300);
                code.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        },100);



        return view;
    }

    @OnClick(R.id.nextBtn)
    public void onNextBtnClicked() {
        mvp.inputBoxNumber();
    }

    @OnClick(R.id.backBtn)
    public void onBackBtnClicked() {
        mvp.stepUp();
    }
}

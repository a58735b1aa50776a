/*
 * Screen that shows a CODE_39 barcode built from the last six characters of the stored user's
 * phone number, with a back button and a ViewPump-wrapped context.
 */
package ru.pelrera.refresh.ui.postbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.base.BaseActivity;

public class PostBoxActivity extends BaseActivity {

    @BindView(R.id.imageView3)
    ImageView code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        bindView(this);
        // Runs on the main looper 100 ms after onCreate; since it is already on the main thread,
        // runOnUiThread below sets the image immediately.
        new Handler(getMainLooper()).postDelayed(() -> {
            try {
                String phone = App.getDataBase().userDao().getUser().getPhoneNumber();
                // Requires a phone number of at least six characters; e.g. a number ending in
                // 123456 encodes "123456".
                String data = phone.substring(phone.length() - 6);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                // Renders an 800 by 300 pixel bitmap; on WriterException the trace is printed and
                // no image is set.
                Bitmap bitmap = barcodeEncoder.encodeBitmap(data, BarcodeFormat.CODE_39, 800, 300);
                runOnUiThread(() -> code.setImageBitmap(bitmap));
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }, 100);

    }

    @OnClick(R.id.back)
    void back(){
        onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}

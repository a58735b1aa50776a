package ru.pelrera.refresh.main;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;
import ru.pelrera.refresh.ui.purchase.QrReader;

/** Test helpers for the main shell. */
final class Shell {

    private Shell() {
    }

    /**
     * ButterKnife drops clicks until a posted re-enable runs; a test that ended before it ran
     * would leave every later click in this sandbox dropped.
     */
    static void reset() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /**
     * Hands a code to the scanner tab the way its camera decoder does. The beep is left out: its
     * sound file cannot be closed under Robolectric on this JDK without --add-opens java.io.
     */
    static void scan(QrReader reader, String text) throws Exception {
        Field beep = QrReader.class.getDeclaredField("beep");
        beep.setAccessible(true);
        beep.set(reader, null);
        Field callback = QrReader.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(reader)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }
}

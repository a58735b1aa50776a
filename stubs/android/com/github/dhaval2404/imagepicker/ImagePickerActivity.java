// Part of the stand-in for com.github.dhaval2404.imagepicker (not served by the Maven registry):
// the screen ImagePicker.start() opens. Needs a manifest entry.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the system picker (ACTION_GET_CONTENT, image/*), then crops, scales and compresses the
 * chosen image as the extras ask into a JPEG in the cache dir and returns its file:// Uri.
 */
public class ImagePickerActivity extends Activity {

    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Only the system content picker is opened, so there is no camera choice as the
            // library offers.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A failed read or decode leaves RESULT_CANCELED here, where the library reports an error
        // result instead.
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(save(data.getData()))));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private File save(Uri uri) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) throw new IOException("Not an image: " + uri);

        Intent extras = getIntent();
        if (extras.getBooleanExtra(ImagePicker.EXTRA_CROP_SQUARE, false)) {
            // The centre square is cut at once with no crop screen, unlike the library, which lets
            // the user place the crop.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side);
        }
        int maxWidth = extras.getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0);
        int maxHeight = extras.getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0);
        if (maxWidth > 0 && maxHeight > 0
                && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            float scale = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }

        // The JPEG quality goes down until the file fits the size limit.
        int maxSizeKb = extras.getIntExtra(ImagePicker.EXTRA_MAX_SIZE_KB, 0);
        ByteArrayOutputStream jpeg;
        int quality = 100;
        do {
            jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
            quality -= 10;
        } while (maxSizeKb > 0 && jpeg.size() > maxSizeKb * 1024 && quality > 0);

        File file = new File(getCacheDir(), "image_picker_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            jpeg.writeTo(out);
        }
        return file;
    }
}

// Part of the stand-in for com.github.dhaval2404.imagepicker (not served by the Maven registry):
// the screen ImagePicker.start() opens. Needs a manifest entry.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_CANCELED);
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                File file = save(data.getData());
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private File save(Uri uri) throws IOException {
        Intent extras = getIntent();
        int maxWidth = extras.getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0);
        int maxHeight = extras.getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0);
        int maxSizeKb = extras.getIntExtra(ImagePicker.EXTRA_MAX_SIZE_KB, 0);

        // Bounds first, so a large photo is decoded at a power-of-two fraction of its size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        int target = Math.max(maxWidth, maxHeight);
        options.inSampleSize = 1;
        while (target > 0 && Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= target) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(uri, options);
        if (bitmap == null) throw new IOException("Not an image: " + uri);

        if (extras.getBooleanExtra(ImagePicker.EXTRA_CROP_SQUARE, false)) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side);
        }
        if (maxWidth > 0 && maxHeight > 0) {
            float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(),
                    maxHeight / (float) bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
        }

        byte[] jpeg;
        int quality = 100;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            jpeg = out.toByteArray();
            quality -= 10;
        } while (maxSizeKb > 0 && jpeg.length > maxSizeKb * 1024L && quality > 0);

        File file = new File(getCacheDir(), "image_picker_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        }
        return file;
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}

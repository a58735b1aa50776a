// Stand-in for com.github.dhaval2404.imagepicker.ImagePicker (not served by the Maven registry):
// picks an image for a fragment, called from Java through the Kotlin style ImagePicker.Companion.
package com.github.dhaval2404.imagepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * start() opens ImagePickerActivity, which lets the user choose an image, crops and shrinks it as
 * asked and answers the fragment's onActivityResult under REQUEST_CODE: RESULT_OK with a file://
 * Uri of a JPEG in the app's cache as data.getData(), or RESULT_CANCELED.
 */
public final class ImagePicker {

    public static final int REQUEST_CODE = 2301;

    public static final Companion Companion = new Companion();

    static final String EXTRA_CROP_SQUARE = "image_picker.crop_square";
    static final String EXTRA_MAX_SIZE_KB = "image_picker.max_size_kb";
    static final String EXTRA_MAX_WIDTH = "image_picker.max_width";
    static final String EXTRA_MAX_HEIGHT = "image_picker.max_height";

    private ImagePicker() {
    }

    public static final class Companion {

        private Companion() {
        }

        public Builder with(Fragment fragment) {
            return new Builder(fragment);
        }
    }

    public static final class Builder {

        private final Fragment fragment;
        private final Intent intent;

        private Builder(Fragment fragment) {
            this.fragment = fragment;
            intent = new Intent(fragment.requireContext(), ImagePickerActivity.class);
        }

        /** Crops the centre square of the image. */
        public Builder cropSquare() {
            intent.putExtra(EXTRA_CROP_SQUARE, true);
            return this;
        }

        /** Lowers the JPEG quality until the file is at most maxSize KB. */
        public Builder compress(int maxSize) {
            intent.putExtra(EXTRA_MAX_SIZE_KB, maxSize);
            return this;
        }

        /** Scales the image down to fit width x height. */
        public Builder maxResultSize(int width, int height) {
            intent.putExtra(EXTRA_MAX_WIDTH, width);
            intent.putExtra(EXTRA_MAX_HEIGHT, height);
            return this;
        }

        public void start() {
            fragment.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}

/*
 * Builder-style helper. The setters store the permission and three callbacks and return this for
 * chaining. run calls success at once when the permission is already held; otherwise it asks the
 * fragment to request the permission under code 73. The fragment must forward
 * onRequestPermissionsResult here, which then runs success, denied or neverAskAgain. Every
 * callback that a path can reach is run without a null check, so all four setters belong before
 * run.
 */
package ru.pelrera.refresh.utils;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks a fragment's runtime permission and runs the callback that fits the answer. The fragment
 * passes its onRequestPermissionsResult on to this helper.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 73;

    private final Fragment fragment;
    private String permission;
    private Runnable success;
    private Runnable denied;
    private Runnable neverAskAgain;

    public PermissionHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public PermissionHelper check(String permission) {
        this.permission = permission;
        return this;
    }

    public PermissionHelper onSuccess(Runnable success) {
        this.success = success;
        return this;
    }

    public PermissionHelper onDenied(Runnable denied) {
        this.denied = denied;
        return this;
    }

    public PermissionHelper onNeverAskAgain(Runnable neverAskAgain) {
        this.neverAskAgain = neverAskAgain;
        return this;
    }

    public void run() {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            success.run();
        } else {
            fragment.requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes belong to the fragment's other requests and are ignored.
        if (requestCode != REQUEST_CODE) return;
        // An empty grantResults, as when the request is interrupted, counts as not granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            success.run();
        } else if (fragment.shouldShowRequestPermissionRationale(permission)) {
            denied.run();
        } else {
            neverAskAgain.run();
        }
    }
}

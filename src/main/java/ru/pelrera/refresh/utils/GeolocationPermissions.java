/*
 * Wraps the location permission flow for one activity. hasPermission checks the current grants,
 * and requestPermission asks for fine and coarse location under REQUEST_CODE. resultGranted then
 * reads the answer that the activity's permission callback receives.
 */
package ru.pelrera.refresh.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.Arrays;

public class GeolocationPermissions {

    public final static int REQUEST_CODE = 11;

    private Activity activity;

    public GeolocationPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermission() {

        int permissionFlag1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionFlag2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both fine and coarse location must be granted; if either is missing, the result is
        // false.
        if ( permissionFlag1 != PackageManager.PERMISSION_GRANTED || permissionFlag2 != PackageManager.PERMISSION_GRANTED ) {
            return false;
        }

        return true;

    }

    public void requestPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_CODE);
    }

    /**
     * Returns false for another request code, for empty results, or when fine location is absent
     * from permissions.
     */
    public boolean resultGranted(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode != REQUEST_CODE) return false;

        if (grantResults.length < 1) return false;

        int indexPermission1 = Arrays.asList(permissions).indexOf( Manifest.permission.ACCESS_FINE_LOCATION );
        if (indexPermission1 < 0) return false;

        // The decision rests on grantResults[0]; with the order used in requestPermission, that is
        // the fine-location result.
        return grantResults[0] == PackageManager.PERMISSION_GRANTED;

    }


}

package net.jalravan.infonews.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    /**
     * Passed back to the activity's onRequestPermissionsResult to tell this request apart.
     */
    public static final int REQUEST_LOCATION = 1;

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * True when a location permission is granted; otherwise asks the user for it and returns false.
     */
    public static boolean checkLocation(Activity activity) {
        if (hasLocation(activity)) {
            return true;
        }
        // The answer comes later through that callback, so this returns false even if the user
        // then grants.
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, REQUEST_LOCATION);
        return false;
    }

    /**
     * True when the fine or the coarse location permission is granted.
     */
    public static boolean hasLocation(Context context) {
        // Either permission counts; coarse alone is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}

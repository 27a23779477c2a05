/*
 * Answers whether the app currently holds location, camera or external-storage write permission.
 * Each answer is one ContextCompat check compared with PERMISSION_GRANTED. These methods only
 * check; they never ask the user.
 */
package com.bridania.master.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Whether the user granted the runtime permissions the features need.
 */
public class PermissionsManager {

    /**
     * Only fine location is checked, so a grant of coarse location alone gives false.
     */
    public static boolean isLocationPermissionGranted(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean isCameraPermissionsGranted(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    public static boolean isWriteExternalStoragePermissionGranted(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

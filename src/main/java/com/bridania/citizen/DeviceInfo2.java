package com.bridania.citizen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What the Citizen API is told about this device: the user agent, gathered off the main thread
 * when Citizen is initialized.
 */
class DeviceInfo2 {
    private static volatile String userAgent;

    /**
     * Gathers the device info and returns the user agent.
     */
    static String prepare(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "unknown";
        }
        userAgent = context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        return userAgent;
    }

    /**
     * Null until prepare has run in this process.
     */
    static String getUserAgent() {
        return userAgent;
    }
}

package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash-reporting SDK, which is not served: breadcrumbs go to the
 * device log instead of a crash report.
 */
public class Crashlytics {
    public static void log(String message) {
        Log.i("Crashlytics", message);
    }
}

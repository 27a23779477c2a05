package com.bridania.master.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Reports screen views and events to analytics. The analytics service itself is not part of this
 * build: a plain stand-in takes the hits and writes them to the device log.
 */
public class AnalyticsManagerVersion4 {
    private static final String TAG = "Analytics";

    public static void trackScreenView(Context context, String screenName, String label) {
        Log.i(TAG, "screen " + screenName + (label == null ? "" : " / " + label));
    }

    public static void trackScreenView(Context context, Class<?> screen) {
        trackScreenView(context, screen.getSimpleName(), null);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }

    public static void trackEvent(Context context, String category, String action, String label, long value) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label + " = " + value);
    }
}

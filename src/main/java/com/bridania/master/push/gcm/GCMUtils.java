package com.bridania.master.push.gcm;

import android.util.Log;

/**
 * Hooks of the push registration.
 */
public class GCMUtils {
    private static final String TAG = GCMUtils.class.getSimpleName();

    /**
     * Called once a new registration id is stored in GCMPreferences.
     */
    public static void onRegistrationIdSaved() {
        Log.i(TAG, "Push registration id saved");
    }
}

package com.bridania.master.preferences;

import android.content.Context;

/**
 * Push registration state.
 */
public class GCMPreferences extends PreferencesManager {
    GCMPreferences(Context context) {
        super(context, GCMPreferences.class.getSimpleName());
    }
}

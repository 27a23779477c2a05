package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.R;

/**
 * Settings of one festival app. Defaults come from the AP_* resources.
 */
public class AppPreferences extends AppAwarePreferences {
    AppPreferences(Context context, int appId) {
        super(context, AppPreferences.class.getSimpleName(), appId);
    }

    /**
     * Whether the data package is asked for in the device's language.
     */
    public boolean isLocalizedPackage() {
        return getResBoolean(R.bool.AP_LOCALIZED_PACKAGE);
    }

    /**
     * The festival's address for photos sent from the camera's share dialog.
     */
    public String getFestEmail() {
        return getResString(R.string.AP_FEST_EMAIL);
    }

    public int getAccentColor() {
        return getResColor(R.color.AP_ACCENT_COLOR);
    }
}

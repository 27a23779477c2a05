package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.R;

/**
 * Settings shared by every festival app in the package: which app is active. Defaults come from
 * the GP_* resources.
 */
public class GlobalPreferences extends PreferencesManager {
    GlobalPreferences(Context context) {
        super(context, GlobalPreferences.class.getSimpleName());
    }

    public int getActiveAppId() {
        return getInt("GP_PREF_001", getResInteger(R.integer.GP_DEFAULT_APP_ID));
    }

    public void putActiveAppId(int appId) {
        putInt("GP_PREF_001", appId);
    }
}

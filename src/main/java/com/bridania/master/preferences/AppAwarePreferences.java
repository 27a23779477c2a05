package com.bridania.master.preferences;

import android.content.Context;

/**
 * A preference store kept apart per festival app: the file is named after the class and the app id.
 */
public class AppAwarePreferences extends PreferencesManager {
    private final int appId;

    protected AppAwarePreferences(Context context, String preferenceName, int appId) {
        super(context, preferenceName + "-" + appId);
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }
}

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

    public int getAccentColor() {
        return getResColor(R.color.AP_ACCENT_COLOR);
    }

    public String getSpotifyClientId() {
        return getResString(R.string.AP_SPOTIFY_CLIENT_ID);
    }

    public String getSpotifyRedirectUri() {
        return getResString(R.string.AP_SPOTIFY_REDIRECT_URI);
    }
}

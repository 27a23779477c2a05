package com.bridania.citizen;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The Citizen session of this install, in its own preferences: the app id it was started for,
 * the user's token (with its expiration and whether the user is anonymous, which Citizen writes
 * itself) and a device id made once.
 */
class SessionStore {
    private static final String APP_ID = "citizen_app_id";
    private static final String TOKEN = "citizen_token";
    private static final String IS_ANONYMOUS = "citizen_is_anonymous";
    private static final String DEVICE_ID = "citizen_device_id";

    final SharedPreferences preferences;

    SessionStore(Context context) {
        preferences = context.getSharedPreferences("citizen_session", Context.MODE_PRIVATE);
    }

    String getAppId() {
        return preferences.getString(APP_ID, null);
    }

    void setAppId(String appId) {
        preferences.edit().putString(APP_ID, appId).apply();
    }

    String getToken() {
        return preferences.getString(TOKEN, null);
    }

    void setToken(String token) {
        preferences.edit().putString(TOKEN, token).apply();
    }

    /**
     * With no user stored, the session counts as anonymous, as after logout.
     */
    boolean isAnonymous() {
        return preferences.getBoolean(IS_ANONYMOUS, true);
    }

    synchronized String getDeviceId() {
        String deviceId = preferences.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * The advertising id; this build has no advertising-id provider, so none is sent.
     */
    String getAdId() {
        return null;
    }
}

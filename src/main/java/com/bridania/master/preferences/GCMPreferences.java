/*
 * Stores the push registration id under a single key in a preferences file named after the class,
 * while the sender id is read from a string resource and never stored.
 */
package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.R;

/**
 * Push registration state.
 */
public class GCMPreferences extends PreferencesManager {
    GCMPreferences(Context context) {
        super(context, GCMPreferences.class.getSimpleName());
    }

    /**
     * The sender id push tokens are asked for.
     */
    public String getGCMSender() {
        return getResString(R.string.GCM_SENDER_ID);
    }

    public void putGCMRegistrationId(String registrationId) {
        putString("GCM_REGISTRATION_ID", registrationId);
    }

    /**
     * Null until putGCMRegistrationId has stored an id.
     */
    public String getGCMRegistratinId() {
        return getString("GCM_REGISTRATION_ID", null);
    }
}

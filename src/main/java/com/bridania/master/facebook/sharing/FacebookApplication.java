/*
 * Holds the id, name and url of an application entry and builds the share namespace from the
 * active social preferences. FacebookObject fills one from JSON or from the app_id, app_name and
 * app_url columns named by the KEY_ constants.
 */
package com.bridania.master.facebook.sharing;

import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONObject;

public class FacebookApplication {
    private static final String logTag = FacebookApplication.class.getSimpleName();

    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APP_URL = "app_url";


    public String id;
    public String name;
    public String url;

    public static String getApplicationNamespace() {
        return PreferencesFactory.getActiveSocialPreferences().getFacebookShareAppNamespace();
    }

    public static String getApplicationNamespaceShare() {
        // The result is the JSON key that FacebookFriend reads a friend's shares from.
        return getApplicationNamespace() + ":share";
    }

    public FacebookApplication() {

    }

    /**
     * Keys are read in order, so if "name" is missing, id stays set while name and url stay null,
     * and the error is only logged.
     */
    public FacebookApplication(JSONObject o) {
        if (o == null) {
            return;
        }

        try {
            id = o.getString("id");
            name = o.getString("name");
            url = o.getString("url");

        } catch (Exception e) {
            Log.e(logTag, "Error in loadFromJSON:\n" + o.toString(), e);
        }
    }

    public String toString() {
        return null;
    }
}

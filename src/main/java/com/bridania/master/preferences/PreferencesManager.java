/*
 * Wraps one SharedPreferences store per preference name. At construction a boolean resource
 * decides between a SecurePreferences store and the platform store. Every typed getter and setter
 * maps a caller key to keyPrefix + "_" + key, each put and remove commits synchronously, and
 * doubles are kept as strings. The resource helpers read app resources through the application
 * context and never touch the store.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.securepreferences.SecurePreferences;

public class PreferencesManager {
    private SharedPreferences prefs;
    /**
     * Each write method reassigns this to a fresh prefs.edit() before using it.
     */
    private SharedPreferences.Editor editor;
    private Context appContext;
    private String prefName;
    /**
     * Empty in platform mode and the preference name in encrypted mode, so with prefName "Foo" the
     * key "bar" is stored as "Foo_bar" or "_bar". Both the store and the key form change with the
     * flag, so values written in one mode are not found in the other.
     */
    private String keyPrefix;

    private static final String TAG = PreferencesManager.class.getSimpleName();

    protected PreferencesManager(Context mContext, String preferenceName) {
        // only use application context
        appContext = mContext.getApplicationContext();

        prefName = preferenceName;

        // SecurePreferences keeps each prefName in a store of its own, so clear() empties only
        // this class's keys; prefName is carried in the key prefix as well.
        if (mContext.getResources().getBoolean(R.bool.GP_ENCRYPTED_SHARED_PREF)) {
            keyPrefix = prefName;
            prefs = new SecurePreferences(mContext, prefName);
        }
        else {
            keyPrefix = "";
            prefs = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }

        editor = prefs.edit();
    }

    /**
     * Like the other getters, this returns defValue when the key is absent. With the platform
     * store, a value saved under another type throws ClassCastException.
     */
    protected int getInt(String key, final int defValue) {
        return prefs.getInt(keyPrefix + "_" + key, defValue);
    }

    /**
     * Commits synchronously, logs a failed commit and returns false in that case. The other put
     * methods follow the same pattern.
     */
    protected boolean putInt(String key, int value) {
        editor = prefs.edit();
        editor.putInt(keyPrefix + "_" + key, value);
        boolean success = editor.commit();
        if (!success) {
            Log.e(TAG, "Failed to put " + keyPrefix + "_" + key + ":" + value);
        }
        return success;
    }

    protected long getLong(String key, final long defValue) {
        return prefs.getLong(keyPrefix + "_" + key, defValue);
    }

    protected boolean putLong(String key, long value) {
        editor = prefs.edit();
        editor.putLong(keyPrefix + "_" + key, value);
        boolean success = editor.commit();
        if (!success) {
            Log.e(TAG, "Failed to put " + keyPrefix + "_" + key + ":" + value);
        }
        return success;
    }

    protected float getFloat(String key, final float defValue) {
        return prefs.getFloat(keyPrefix + "_" + key, defValue);
    }

    protected boolean putFloat(String key, float value) {
        editor = prefs.edit();
        editor.putFloat(keyPrefix + "_" + key, value);
        boolean success = editor.commit();
        if (!success) {
            Log.e(TAG, "Failed to put " + keyPrefix + "_" + key + ":" + value);
        }
        return success;
    }

    /**
     * Doubles are stored as strings because SharedPreferences has no double type; String.valueOf
     * and Double.valueOf round-trip exactly, e.g. 51.5 is stored as "51.5". A non-numeric string
     * under the key throws NumberFormatException.
     */
    protected double getDouble(String key, final double defValue) {
        String val = prefs.getString(keyPrefix + "_" + key, null);
        return (val == null) ? defValue : Double.valueOf(val);
    }

    protected boolean putDouble(String key, final double value) {
        editor = prefs.edit();
        editor.putString(keyPrefix + "_" + key, String.valueOf(value));
        boolean success = editor.commit();
        if (!success) {
            Log.e(TAG, "Failed to put " + keyPrefix + "_" + key + ":" + value);
        }
        return success;
    }

    protected boolean getBoolean(String key, final boolean defValue) {
            return prefs.getBoolean(keyPrefix + "_" + key, defValue);
    }

    protected boolean putBoolean(String key, boolean value) {
        editor = prefs.edit();
        editor.putBoolean(keyPrefix + "_" + key, value);
        boolean success = editor.commit();
        if (!success) {
            Log.e(TAG, "Failed to put " + keyPrefix + "_" + key + ":" + value);
        }
        return success;
    }

    protected String getString(String key, final String defValue) {
        return prefs.getString(keyPrefix + "_" + key, defValue);
    }

    protected boolean putString(String key, final String value) {
        editor = prefs.edit();
        editor.putString(keyPrefix + "_" + key, value);
        boolean success = editor.commit();
        if (!success) {
            Log.e(TAG, "Failed to put " + keyPrefix + "_" + key + ":" + value);
        }
        return success;
    }

    /**
     * Unlike the puts, a failure here is reported only in the log.
     */
    protected void remove(String key) {
        editor = prefs.edit();
        editor.remove(keyPrefix + "_" + key);
        boolean success = editor.commit();
        if (!success) {
            Log.e(TAG, "Failed to remove " + keyPrefix + "_" + key);
        }
    }

    /**
     * Empties the whole store opened for prefName. It uses apply, so it returns before the write
     * reaches disk and gives no success result.
     */
    public void clear() {
        editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    protected boolean contains(String key) {
        return prefs.contains(keyPrefix + "_" + key);
    }

    public String getResString(int resId) {
        return appContext.getResources().getString(resId);
    }

    /**
     * Formats the resource string with value as its single argument, as Resources.getString(int,
     * Object...) does.
     */
    public String getResString(int resId, int value) {
        return appContext.getResources().getString(resId, value);
    }

    public String getResString(int resId, String value) {
        return appContext.getResources().getString(resId, value);
    }

    public int getResInteger(int resId) {
        return appContext.getResources().getInteger(resId);
    }

    public boolean getResBoolean(int resId) {
        return appContext.getResources().getBoolean(resId);
    }

    public int getResColor(int resId) {
        return appContext.getResources().getColor(resId);
    }

    public String[] getResStringArray(int id) {
        return appContext.getResources().getStringArray(id);
    }

    protected Context getContext() {
        return appContext;
    }
}

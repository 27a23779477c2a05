/*
 * Stores map settings for one app: employee-map and parking-password state, hybrid and directions
 * switches, per-category and per-type pin visibility, and saved pins, all through the typed
 * get/put helpers inherited via AppAwarePreferences. Switches that have a stored override fall
 * back to a boolean resource until they are first written. The other has/get/should getters only
 * read app resources. Each saved pin is spread over five keys built from a prefix and an id, and
 * every load, save and clear method for pins uses that same key scheme.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.map.pro.pin.ProPin;
import com.google.android.gms.maps.model.LatLng;

public class MapPreferences extends AppAwarePreferences {
    private static final String TAG = MapPreferences.class.getSimpleName();
    /**
     * Fallback returned by getParkingPassword while no password is stored. putParkingPassword
     * compares against the stored-or-fallback value, so storing this same string as the first
     * password changes no flags.
     */
    public static final String DEFAULT_PARKING_PASSWORD = "OL2016";

    /**
     * Package-private, so instances are created inside this package; the simple class name is
     * passed up as the store name together with appId.
     */
    MapPreferences(Context context, int appId) {
        super(context, MapPreferences.class.getSimpleName(), appId);
    }

    /**
     * Writes the negated flag and then reads it back, so the return value is the new state. The
     * flag is off by default, so one call returns true, and putBoolean has already committed
     * before the read.
     */
    public boolean toggleEmployeeMap() {
        putBoolean("MP_PREF_004", !isEmployeeMapOn());
        return isEmployeeMapOn();
    }

    public boolean isEmployeeMapOn() {
        return getBoolean("MP_PREF_004", false);
    }

    /**
     * A password that differs from the current one (the stored value, or the default when none is
     * stored) turns the password request back on and forces the employee map off. The new value is
     * stored afterwards either way. Passing the current password changes no flags, and a null
     * password throws at equals.
     */
    public void putParkingPassword(String password) {
        if (!password.equals(getParkingPassword())) {
            setRequestParkingPassword(true);

            if (isEmployeeMapOn()) {
                toggleEmployeeMap();
            }
        }

        putString("MP_PREF_003", password);
    }

    public boolean shouldRequestParkingPassword() {
        // Defaults to true, so the request stays on until setRequestParkingPassword(false) has
        // been stored.
        return getBoolean("MP_PREF_007", true);
    }

    public void setRequestParkingPassword(boolean request) {
        putBoolean("MP_PREF_007", request);
    }

    public String getParkingPassword() {
        return getString("MP_PREF_003", DEFAULT_PARKING_PASSWORD);
    }

    public boolean hasPinsEnabledByDefault() {
        return getResBoolean(R.bool.MP_PINS_ENABLED_BY_DEFAULT);
    }

    public boolean hasEmployeeMapEnabled() {
        return getResBoolean(R.bool.MP_MAP_EMPLOYEE_ENABLED);
    }

    public void putHyrbridMapEnabled(boolean enabled) {
        putBoolean("MP_PREF_005", enabled);
    }

    /**
     * A value stored by putHyrbridMapEnabled wins; until one exists the resource flag decides, and
     * that resource is read on every call.
     */
    public boolean hasHybridMapEnabled() {
        return getBoolean("MP_PREF_005", getResBoolean(R.bool.MP_HYBRID_MAP_ENABLED));
    }

    public void putDirectionsEnabled(boolean enabled) {
        putBoolean("MP_PREF_006", enabled);
    }

    /**
     * Same override rule as hasHybridMapEnabled, with the directions resource as the fallback.
     */
    public boolean hasDirectionsEnabled() {
        return getBoolean("MP_PREF_006", getResBoolean(R.bool.MP_DIRECTIONS_ENABLED));
    }

    public boolean hasPinCaddySponsorEnabled() { return getResBoolean(R.bool.MP_PIN_CADDY_SPONSER_ENABLED); }

    public String getSavedPinName() { return getResString(R.string.MP_PIN_SAVED_NAME); }

    public boolean shouldRemoveExcludedPOIs() {
        return getResBoolean(R.bool.MP_REMOVE_EXCLUDED_POI_PINS);
    }

    public boolean shouldShowUncategorizedTypes() {
        return getResBoolean(R.bool.MP_SHOW_UNCATEGORIZED_TYPES);
    }

    public ProPin loadPin(String prefix, int id, int defaultColor) {

        double latitude, longitude;
        String title, model;
        int pinDrawable;

        // Keys are plain concatenations: prefix "pin" with id 3 gives "pin3_lat", "pin3_long" and
        // so on. Prefix "pin1" with id 2 and prefix "pin" with id 12 produce identical keys.
        String latKey = prefix + id + "_lat";
        String longKey = prefix + id + "_long";
        String titleKey = prefix + id + "_title";
        String modelKey = prefix + id + "_snippet";
        String pinDrawableKey = prefix + id + "_drawale";

        // Coordinates come back from their string form, and a missing coordinate reads as 0. A
        // missing title becomes "Saved Pin", a missing snippet stays null, and a missing colour
        // takes defaultColor.
        latitude = getDouble(latKey, 0);
        longitude = getDouble(longKey, 0);
        title = getString(titleKey, "Saved Pin");
        model = getString(modelKey, null);
        pinDrawable = getInt(pinDrawableKey, defaultColor);

        // Both coordinates at exactly 0 mean no pin. A pin saved at latitude 0, longitude 0
        // therefore also loads as null, as does a slot emptied by clearPin.
        if (latitude == 0 && longitude == 0) return null;

        ProPin pinData = new ProPin();

        pinData.snippet = model;
        pinData.title = title;
        pinData.latLng = new LatLng(latitude, longitude);
        pinData.pinColor = pinDrawable;

        Log.e(TAG, "Loaded Pin - SAVE(" + id + "):\n"
            + latKey + ":" + pinData.latLng.latitude + "\n"
            + longKey + ":" + pinData.latLng.longitude + "\n"
            + titleKey + ":" + pinData.title + "\n"
            + modelKey + ":" + pinData.model + "\n"
            + pinDrawableKey + ":" + pinData.pinColor + "\n");

        return pinData;
    }

    /**
     * Each of the five keys is committed separately, and the put results are ignored. pin.latLng
     * must be non-null. With the platform SharedPreferences, a null title or snippet removes that
     * key, so a later load yields "Saved Pin" or null for it.
     */
    public void savePin(String prefix, int id, ProPin pin) {
        String latKey = prefix + id + "_lat";
        String longKey = prefix + id + "_long";
        String titleKey = prefix + id + "_title";
        String modelKey = prefix + id + "_snippet";
        String pinDrawableKey = prefix + id + "_drawale";

        Log.e("SAVED PIN", "Saved Pin - SAVE(" + id + "):\n"
            + latKey + ":" + pin.latLng.latitude + "\n"
            + longKey + ":" + pin.latLng.longitude + "\n"
            + titleKey + ":" + pin.title + "\n"
            + modelKey + ":" + pin.model + "\n"
            + pinDrawableKey + ":" + pin.pinColor + "\n");

        putDouble(latKey, pin.latLng.latitude);
        putDouble(longKey, pin.latLng.longitude);
        putString(titleKey, pin.title);
        putString(modelKey, pin.snippet);
        putInt(pinDrawableKey, pin.pinColor);
    }

    /**
     * Uses the same keys and defaults as loadPin, without the log call, so pins written by savePin
     * or savePinV3 load through either method.
     */
    public ProPin loadPinV3(String prefix, int id, int defaultColor) {

        double latitude, longitude;
        String title, model;
        int pinDrawable;

        String latKey = prefix + id + "_lat";
        String longKey = prefix + id + "_long";
        String titleKey = prefix + id + "_title";
        String modelKey = prefix + id + "_snippet";
        String pinDrawableKey = prefix + id + "_drawale";

        latitude = getDouble(latKey, 0);
        longitude = getDouble(longKey, 0);
        title = getString(titleKey, "Saved Pin");
        model = getString(modelKey, null);
        pinDrawable = getInt(pinDrawableKey, defaultColor);

        if (latitude == 0 && longitude == 0) return null;

        ProPin pinData = new ProPin();

        pinData.snippet = model;
        pinData.title = title;
        pinData.latLng = new LatLng(latitude, longitude);
        pinData.pinColor = pinDrawable;

        return pinData;
    }

    /**
     * Writes exactly the keys savePin writes, without logging.
     */
    public void savePinV3(String prefix, int id, ProPin pin) {
        String latKey = prefix + id + "_lat";
        String longKey = prefix + id + "_long";
        String titleKey = prefix + id + "_title";
        String modelKey = prefix + id + "_snippet";
        String pinDrawableKey = prefix + id + "_drawale";

        putDouble(latKey, pin.latLng.latitude);
        putDouble(longKey, pin.latLng.longitude);
        putString(titleKey, pin.title);
        putString(modelKey, pin.snippet);
        putInt(pinDrawableKey, pin.pinColor);
    }

    /**
     * Removes all five keys of the slot. loadPin and loadPinV3 then return null for it, because
     * both coordinates fall back to 0.
     */
    public void clearPin(String prefix, int id) {

        String latKey = prefix + id + "_lat";
        String longKey = prefix + id + "_long";
        String titleKey = prefix + id + "_title";
        String modelKey = prefix + id + "_snippet";
        String pinDrawableKey = prefix + id + "_drawale";

        remove(latKey);
        remove(longKey);
        remove(titleKey);
        remove(modelKey);
        remove(pinDrawableKey);

    }

    /**
     * The key is the decimal String.hashCode of the name, so "A" (hash 65) is stored under "65". A
     * category and a type with the same name share one setting, as do names with equal hash codes.
     * The fallback comes from the active map preferences returned by PreferencesFactory, not
     * necessarily from this instance.
     */
    public boolean pinCategoryEnabled(String pinCategoryName) {
        return getBoolean(String.valueOf(pinCategoryName.hashCode()), PreferencesFactory.getActiveMapPreferences().hasPinsEnabledByDefault() );
    }

    public void setPinCategoryEnabled(String PinCategoryName, boolean isEnabledOnMap) {
        putBoolean(String.valueOf(PinCategoryName.hashCode()), isEnabledOnMap);
    }

    /**
     * Same key scheme and same fallback as pinCategoryEnabled.
     */
    public boolean pinTypeEnabled(String pinTypeName) {
        return getBoolean(String.valueOf(pinTypeName.hashCode()), PreferencesFactory.getActiveMapPreferences().hasPinsEnabledByDefault() );
    }

    public void setPinTypeEnabled(String pinTypeName, boolean isEnabledOnMap) {
        putBoolean(String.valueOf(pinTypeName.hashCode()), isEnabledOnMap);
    }

    /**
     * Resource-only; no stored override exists for the tilt or rotate gesture switches.
     */
    public boolean getTiltGesturesEnabled() {
        return getResBoolean(R.bool.MP_TILT_GESTURE_ENABLED);
    }

    public boolean getRotateGesturesEnabled() {
        return getResBoolean(R.bool.MP_ROTATE_GESTURE_ENABLED);
    }
}

/*
 * Shares a map position as the Location kind of FacebookObject: latitude, longitude, altitude and
 * a location type that defaults to "user". In JSON, the data object holds location_type plus a
 * nested "location" object with the three numbers. In the database, each value has its own column.
 * In an Intent, only the id, type string, latitude and longitude travel. The base class calls the
 * overridden hooks to parse, store and rebuild it.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLocation extends FacebookObject {

    private static final String logTag = FacebookLocation.class.getSimpleName();
    public static final String OBJECT_KEY = "location";
    public static final String KEY_TABLE = "FacebookShareLocation";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_ALTITUDE = "altitude";
    public static final String KEY_LOCATION_TYPE = "location_type";
    public static final String INTENT_LAT = "location_lat";
    public static final String INTENT_LON = "location_lon";

    /**
     * Coordinates start at 0.0, and altitude stays 0.0 unless JSON or a cursor row supplies it.
     */
    public double latitude;
    public double longitude;
    public double altitude;
    public String location_type;

    public FacebookLocation(){
        location_type = "user";
    }

    public FacebookLocation(double latitude, double longitude){
        location_type = "user";
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Unlike the other constructors, this one does not preset location_type; it comes only from
     * the JSON.
     */
    public FacebookLocation(JSONObject o){
        loadFromJSON(o);
    }

    @Override
    protected JSONObject getDataInnerJSONObject() {
        JSONObject o = new JSONObject();

        try{
            JSONObject locationObj = new JSONObject();
            // Example: latitude 52.5, longitude 13.4 and altitude 0.0 give a nested location
            // object with those three values beside location_type "user".
            locationObj.put(KEY_LATITUDE, latitude);
            locationObj.put(KEY_LONGITUDE, longitude);
            locationObj.put(KEY_ALTITUDE, altitude);

            o.put(KEY_LOCATION_TYPE, location_type);
            o.put(KEY_LOCATION, locationObj);
        }catch(JSONException e){
            Log.e(logTag, "Error getDataInnerJSONObject", e);
        }

        return o;
    }

    protected void loadDataFromJSON(JSONObject o) {
        if (o == null){
            return;
        }

        try{
            // All four keys are required and read in order. A missing one stops the rest, leaving
            // earlier fields set and later ones at their previous values, and the error is only
            // logged.
            location_type = o.getString(KEY_LOCATION_TYPE);
            JSONObject l = o.getJSONObject(KEY_LOCATION);
            latitude = l.getDouble(KEY_LATITUDE);
            longitude = l.getDouble(KEY_LONGITUDE);
            altitude = l.getDouble(KEY_ALTITUDE);
        }catch (Exception e){
            Log.e(logTag, "Error in loadDataFromJSON:\n" + o.toString(), e);
        }
    }

    protected void getDataContentValues(ContentValues values) {
        values.put(KEY_LOCATION_TYPE, location_type);
        values.put(KEY_LATITUDE, latitude);
        values.put(KEY_LONGITUDE, longitude);
        values.put(KEY_ALTITUDE, altitude);
    }

    @Override
    protected Type getType() {
        return Type.Location;
    }

    @Override
    protected void loadDataModel(Cursor c, FacebookObject object) {
        FacebookLocation l = (FacebookLocation) object;
        l.location_type = readString(c, KEY_LOCATION_TYPE);
        l.latitude = readDouble(c, KEY_LATITUDE);
        l.longitude = readDouble(c, KEY_LONGITUDE);
        l.altitude = readDouble(c, KEY_ALTITUDE);
    }

    @Override
    protected FacebookObject getModel() {
        return new FacebookLocation();
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FACEBOOK_LOCATION;
    }

    @Override
    public String getTypeString() {
        // Returns the class simple name, which the intent round trip compares to tell subclasses
        // apart.
        return logTag;
    }

    @Override
    protected String getShareTitle() {
        return "Find Me at " + PreferencesFactory.getGlobalPreferences().getFestivalName();
    }

    @Override
    protected String getImageUrl() {
        return PreferencesFactory.getActiveSocialPreferences().getFacebookShareLocationImageUrl();
    }

    public static Intent createShareIntent(FacebookLocation share) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_FACEBOOK_OBJECT, share.getTypeString());
        // Altitude and location_type are not put in the intent, so a rebuilt share has altitude
        // 0.0 and type "user".
        intent.putExtra(INTENT_LAT, share.latitude);
        intent.putExtra(INTENT_LON, share.longitude);
        intent.putExtra(INTENT_ID, share.id);

        return intent;
    }

    public static FacebookObject createFromShareIntent(Intent data) {
        FacebookLocation share = new FacebookLocation();
        if (!data.getStringExtra(INTENT_FACEBOOK_OBJECT).equalsIgnoreCase(share.getTypeString())) {
            return null;
        }

        share.id = data.getStringExtra(INTENT_ID);

        // Missing coordinate extras default to 0.
        share.latitude = data.getDoubleExtra(INTENT_LAT, 0);
        share.longitude = data.getDoubleExtra(INTENT_LON, 0);

        return share;
    }

    @Override
    protected String getDataSqlCreateString() {
        // Ends with a comma because the base CREATE TABLE text continues with the app columns.
        return KEY_LOCATION_TYPE + " TEXT," +
                KEY_LATITUDE + " REAL," +
                KEY_LONGITUDE + " REAL," +
                KEY_ALTITUDE + " REAL,";
    }

    @Override
    protected String getTableName() {
        return KEY_TABLE;
    }
}

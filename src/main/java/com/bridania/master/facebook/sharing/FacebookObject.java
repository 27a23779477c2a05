/*
 * Base for shareable items: it holds the fields every share has and drives three conversions whose
 * type-specific parts the subclasses supply. loadFromJSON reads the common keys, then hands the
 * "data" object to loadDataFromJSON. getContentValues writes the common columns, then calls
 * getDataContentValues. loadModel asks getModel for an empty instance, fills the common columns
 * and calls loadDataModel. getSqlCreateString builds the table from the same column names,
 * splicing in getDataSqlCreateString. A column added to one of these paths must therefore be added
 * to the others and to the create string.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.util.Log;

import com.bridania.master.modelcore.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class FacebookObject extends Model {
    public static final String TAG = FacebookObject.class.getSimpleName();

    public static final String INTENT_FACEBOOK_OBJECT = "intent_facebook_object";
    public static final String INTENT_ID = "facebook_object_id";

    protected static final String KEY_APPLICATION = "application";
    protected static final String KEY_IS_SCRAPED = "is_scraped";
    public static final String KEY_ID = "id";
    protected static final String KEY_URL = "url";
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_DATA = "data";
    protected static final String KEY_TITLE = "title";
    protected static final String KEY_IMAGE = "image";
    protected static final String KEY_PRIVACY = "privacy";
    protected static final String KEY_UPDATED_TIME = "updated_time";
    protected static final String KEY_CREATED_TIME = "created_time";
    protected static final String KEY_POST_ACTION_ID = "post_action_id";

    /**
     * Text primary key of the row; hasValidId treats null or empty as invalid.
     */
    public String id;
    public String type;
    public String shareUrl;
    /**
     * Set during construction by calling the subclass's getShareTitle, before subclass field
     * initializers and constructor bodies run; JSON and cursor loading overwrite it.
     */
    public String title = getShareTitle();
    /**
     * The friend fields are filled only from a cursor row in loadModel; loadFromJSON never sets
     * them and getContentValues never writes them.
     */
    public String friend_id;
    protected String friend_name;
    protected String friend_cover;

    public String updated_time;
    public String created_time;

    public boolean is_scraped;
    public String post_action_id;
    public String privacy;

    public FacebookApplication application;

    protected void loadFromJSON(JSONObject o){
        if(o == null){
            return;
        }

        try{
            // id, type and title are required. A missing one throws, which skips everything after
            // it, including loadDataFromJSON, and the error is only logged. The other keys are
            // optional and fall back to empty strings or false.
            id = o.getString(KEY_ID);
            shareUrl = o.optString(KEY_URL);
            type = o.getString(KEY_TYPE);
            title = o.getString(KEY_TITLE);

            updated_time = o.optString(KEY_UPDATED_TIME);
            created_time = o.optString(KEY_CREATED_TIME);

            JSONObject appObj = o.optJSONObject(KEY_APPLICATION);
            if (appObj != null){
                this.application = new FacebookApplication(appObj);
            }

            is_scraped = o.optBoolean(KEY_IS_SCRAPED);
            post_action_id = o.optString(KEY_POST_ACTION_ID);

            JSONObject dataObj = o.optJSONObject(KEY_DATA);
            if (dataObj != null){
                this.privacy = dataObj.optString(KEY_PRIVACY);
            }

            // Called even when dataObj is null; FacebookGeneral and FacebookLocation return early
            // on null.
            loadDataFromJSON(dataObj);
        } catch (Exception e){
            Log.e(TAG, "Error in loadFromJSON:\n" + o.toString(), e);
        }
    }

    protected abstract String getDataSqlCreateString();

    /**
     * Example: "a,b,,c" gives ["a","b","","c"], and null or empty gives an empty list; trailing
     * empty pieces are dropped by String.split.
     */
    public static List<String> parseStringToList(String s){
        List<String> ids = new ArrayList<String>();
        if (s != null && !"".equalsIgnoreCase(s)){
            String[] splits = s.split(",");
            for (String split : splits){
                ids.add(split);
            }
        }
        return ids;
    }

    protected abstract void loadDataFromJSON(JSONObject o);

    protected abstract JSONObject getDataInnerJSONObject();

    protected abstract void getDataContentValues(ContentValues values);

    public boolean hasValidId(){
        if (id == null || "".equalsIgnoreCase(id)){
            return false;
        }
        return true;
    }

    public enum Type{
        Schedule, Location, General, Unknown;
    }

    protected abstract Type getType();

    public abstract String getTypeString();

    protected abstract String getTableName();

    /**
     * Example for FacebookLocation: table FacebookShareLocation gets the common columns, then
     * location_type TEXT, latitude REAL, longitude REAL and altitude REAL, then the three app
     * columns. The fragment's trailing comma keeps the SQL valid.
     */
    public String getSqlCreateString(){
        return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" +
                KEY_ID + " STRING PRIMARY KEY," +
                "friend_id TEXT," +
                "friend_name TEXT," +
                "friend_cover TEXT," +
                KEY_TYPE + " TEXT," +
                KEY_URL + " TEXT," +
                KEY_TITLE + " TEXT," +
                KEY_UPDATED_TIME + " TEXT," +
                KEY_CREATED_TIME + " TEXT," +
                KEY_IS_SCRAPED + " INTEGER," +
                KEY_POST_ACTION_ID + " TEXT," +
                KEY_PRIVACY + " TEXT," +
                getDataSqlCreateString() +
                "app_id TEXT," +
                "app_name TEXT," +
                "app_url TEXT)";
    }

    /**
     * Fills the caller's values and returns that same object. is_scraped is put as a boolean,
     * which loadModel reads back with readBoolean expecting 0 or 1. App columns are written only
     * when application is set.
     */
    public ContentValues getContentValues(ContentValues values) {
        values.put(KEY_ID, id);
        values.put(KEY_TYPE, type);
        values.put(KEY_URL, shareUrl);
        values.put(KEY_TITLE, title);
        values.put(KEY_UPDATED_TIME, updated_time);
        values.put(KEY_CREATED_TIME, created_time);
        values.put(KEY_IS_SCRAPED, is_scraped);
        values.put(KEY_POST_ACTION_ID, post_action_id);
        values.put(KEY_PRIVACY, privacy);
        getDataContentValues(values);

        if (application != null){
            values.put(FacebookApplication.KEY_APP_ID, application.id);
            values.put(FacebookApplication.KEY_APP_NAME, application.name);
            values.put(FacebookApplication.KEY_APP_URL, application.url);
        }
        return values;
    }

    protected abstract void loadDataModel(Cursor cursor, FacebookObject facebookObject);

    protected abstract FacebookObject getModel();

    /**
     * Always -1, since these rows are keyed by the text id column rather than a numeric one.
     */
    @Override
    public long getId() {
        return -1;
    }

    public FacebookObject loadModel(Cursor c){
        // getModel gives a new instance of the same subclass, so any instance, such as one from a
        // no-arg constructor, can be used to read a row.
        FacebookObject o = getModel();

        o.id = readString(c, KEY_ID);

        o.type = readString(c, KEY_TYPE);
        o.shareUrl = readString(c, KEY_URL);
        o.title = readString(c, KEY_TITLE);

        o.updated_time = readString(c, KEY_UPDATED_TIME);
        o.created_time = readString(c, KEY_CREATED_TIME);

        o.is_scraped = readBoolean(c, KEY_IS_SCRAPED);
        o.post_action_id = readString(c, KEY_POST_ACTION_ID);
        o.privacy = readString(c, KEY_PRIVACY);

        loadDataModel(c, o);

        o.friend_id = readString(c, "friend_id");
        o.friend_name = readString(c, "friend_name");
        o.friend_cover = readString(c, "friend_cover");

        // An application object is always created, with null fields when the row holds no app
        // values.
        o.application = new FacebookApplication();
        o.application.id = readString(c, FacebookApplication.KEY_APP_ID);
        o.application.name = readString(c, FacebookApplication.KEY_APP_NAME);
        o.application.url = readString(c, FacebookApplication.KEY_APP_URL);

        return o;
    }

    protected abstract String getShareTitle();

    protected abstract String getImageUrl();

    /**
     * Builds a friend from the stored friend columns only; its share lists stay null.
     */
    public FacebookFriend getFacebookFriend() {
        FacebookFriend friend = new FacebookFriend();
        friend.id = friend_id;
        friend.name = friend_name;
        friend.cover = friend_cover;

        return friend;
    }

    protected final String readString(Cursor c, String name) {
        try {
            // Only CursorIndexOutOfBoundsException is caught; it is logged and rethrown unchecked,
            // while other cursor errors pass through unchanged.
            return c.getString(c.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException e) {
            Log.e(TAG, "Error reading string name: " + name, e);
            throw new RuntimeException(e);
        }
    }

    protected final float readFloat(Cursor c, String name) {
        try {
            return c.getFloat(c.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException e) {
            Log.e(TAG, "Error reading long name: " + name, e);
            throw new RuntimeException(e);
        }
    }

    protected final long readLong(Cursor c, String name) {
        try {
            return c.getLong(c.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException e) {
            Log.e(TAG, "Error reading long name: " + name, e);
            throw new RuntimeException(e);
        }
    }

    protected final boolean readBoolean(Cursor c, String name) {
        try {
            int i = c.getInt(c.getColumnIndex(name));
            // Any value other than 0 or 1 throws, and since the catch handles only index errors,
            // that exception propagates as is.
            if(i == 0) {
                return false;
            } else if(i == 1) {
                return true;
            } else {
                throw new RuntimeException("boolean can only be 0 or 1");
            }
        } catch (CursorIndexOutOfBoundsException e) {
            Log.e(TAG, "Error reading boolean name: " + name, e);
            throw new RuntimeException(e);
        }
    }

    protected final double readDouble(Cursor c, String name) {
        try {
            return c.getDouble(c.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException e) {
            Log.e(TAG, "Error reading double name: " + name, e);
            throw new RuntimeException(e);
        }
    }

    protected final int readInt(Cursor c, String name) {
        try {
            return c.getInt(c.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException e) {
            Log.e(TAG, "Error reading integer name: " + name, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a new map whose only entry is "type", set to the subclass's type string.
     */
    public HashMap<String, String> getFlurryMap(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", this.getTypeString());

        return map;
    }

    public String toString(){
        return "";
    }
}

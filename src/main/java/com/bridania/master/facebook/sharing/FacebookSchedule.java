/*
 * Holds a schedule's event ids as a list of Long and converts them between two stored forms.
 * loadDataFromJSON and getDataInnerJSONObject read and write a JSON "events" array.
 * getDataSqlCreateString, getDataContentValues and loadDataModel use a single TEXT column holding
 * the ids joined by commas. The other overrides give the table, the type constants, and the share
 * title and image taken from preferences.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A shared schedule: the ids of the events on it, stored in the FacebookShareSchedule table as one
 * comma-separated column.
 */
public class FacebookSchedule extends FacebookObject {

    public static final String TAG = FacebookSchedule.class.getSimpleName();
    public static final String OBJECT_KEY = "schedule";
    public static final String KEY_TABLE = "FacebookShareSchedule";
    public static final String KEY_EVENTS = "events";

    public List<Long> eventIds = new ArrayList<>();

    public FacebookSchedule() {
    }

    public FacebookSchedule(JSONObject o) {
        loadFromJSON(o);
    }

    @Override
    protected void loadDataFromJSON(JSONObject o) {
        // A null object, or one without an events array, leaves eventIds as it was.
        if (o == null) {
            return;
        }
        JSONArray events = o.optJSONArray(KEY_EVENTS);
        if (events != null) {
            eventIds = new ArrayList<>(events.length());
            for (int i = 0; i < events.length(); i++) {
                // optLong gives 0 for an entry that is not a number.
                eventIds.add(events.optLong(i));
            }
        }
    }

    @Override
    protected JSONObject getDataInnerJSONObject() {
        JSONObject o = new JSONObject();
        try {
            // Each Long in the list becomes one number in the array.
            o.put(KEY_EVENTS, new JSONArray(eventIds));
        } catch (JSONException e) {
            Log.e(TAG, "Error getDataInnerJSONObject", e);
        }
        return o;
    }

    /**
     * The id on this side must be non-null; the comparison ignores case.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FacebookSchedule) {
            // Two schedules are equal when their ids match ignoring case; any other object is left
            // to the superclass's equals.
            return id.equalsIgnoreCase(((FacebookSchedule) o).id);
        }
        return super.equals(o);
    }

    @Override
    protected String getDataSqlCreateString() {
        return KEY_EVENTS + " TEXT,";
    }

    @Override
    protected void getDataContentValues(ContentValues values) {
        // For example, [3, 17, 42] is stored as "3,17,42". An empty list is stored as "", which
        // loadDataModel reads back as an empty list.
        values.put(KEY_EVENTS, TextUtils.join(",", eventIds));
    }

    @Override
    protected void loadDataModel(Cursor c, FacebookObject object) {
        FacebookSchedule schedule = (FacebookSchedule) object;
        // Fills the object passed in, not this one, with a fresh list.
        schedule.eventIds = new ArrayList<>();
        String events = readString(c, KEY_EVENTS);
        if (!TextUtils.isEmpty(events)) {
            for (String eventId : events.split(",")) {
                // Long.parseLong throws NumberFormatException on a piece that is not a number.
                schedule.eventIds.add(Long.parseLong(eventId));
            }
        }
    }

    @Override
    protected Type getType() {
        return Type.Schedule;
    }

    @Override
    protected FacebookObject getModel() {
        return new FacebookSchedule();
    }

    @Override
    protected String getTableName() {
        return KEY_TABLE;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FACEBOOK_SCHEDULE;
    }

    @Override
    public String getTypeString() {
        return TAG;
    }

    @Override
    protected String getShareTitle() {
        // For example, a festival named X gives "My X Schedule".
        return "My " + PreferencesFactory.getGlobalPreferences().getFestivalName() + " Schedule";
    }

    @Override
    protected String getImageUrl() {
        return PreferencesFactory.getActiveSocialPreferences().getFacebookShareScheduleImageUrl();
    }
}

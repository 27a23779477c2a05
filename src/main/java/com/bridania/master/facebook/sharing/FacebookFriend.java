/*
 * Builds a friend from a JSON object: name, id, an optional cover image source, and the shares
 * listed under the application's share namespace key. Each share entry's inner "data" object can
 * carry a schedule, a location and a general item at once. Each one present is parsed into its
 * FacebookObject subclass. It is added to its list only if it has a non-empty id and contains
 * finds no equal entry already there. Parse errors are logged, not thrown, so a partly filled
 * friend can result.
 */
package com.bridania.master.facebook.sharing;

import android.util.Log;

import com.bridania.master.facebook.FacebookAccount;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriend extends FacebookAccount {
    private static final String logTag = FacebookFriend.class.getSimpleName();
    public final static String KEY_FRIEND_ID = "friend_id";
    public final static String KEY_FRIEND_NAME = "friend_name";
    public final static String KEY_FRIEND_COVER = "friend_cover";

    /**
     * These three lists stay null after the no-arg constructor or a null JSON object; only the
     * JSON constructor creates them.
     */
    public ArrayList<FacebookSchedule> sharedSchedules;
    public ArrayList<FacebookLocation> sharedLocations;
    public ArrayList<FacebookGeneral> sharedGenerals;
    public String cover;

    /**
     * Selection flag kept only in memory; nothing here reads it from or writes it to JSON.
     */
    private boolean selected = false;

    public FacebookFriend(){

    }

    public FacebookFriend(JSONObject o) {
        if (o == null) {
            return;
        }

        try {
            // The lists are created before any key is read, so they exist even if a later
            // getString fails.
            sharedSchedules = new ArrayList<>();
            sharedLocations = new ArrayList<>();
            sharedGenerals = new ArrayList<>();


            this.name = o.getString("name");
            this.id = o.getString("id");

            JSONObject coverObj = o.optJSONObject("cover");
            if (coverObj != null){
                this.cover = coverObj.getString("source");
            }

            // Example: if the namespace preference is "fest", the key read here is "fest:share",
            // whose "data" array holds the share entries.
            JSONObject shareObj = o.optJSONObject(FacebookApplication.getApplicationNamespaceShare());

            if (shareObj != null) {
                JSONArray array = shareObj.getJSONArray("data");

                for (int i = 0; i < array.length(); i++) {
                    // Each array element must have its own "data" object; a missing one throws and
                    // ends the loop, keeping the shares already added.
                    JSONObject shareData = array.getJSONObject(i).getJSONObject("data");

                    JSONObject scheduleData = shareData.optJSONObject("schedule");
                    JSONObject locationData = shareData.optJSONObject(FacebookLocation.OBJECT_KEY);
                    JSONObject generalData = shareData.optJSONObject(FacebookGeneral.OBJECT_KEY);

                    if (scheduleData != null) {
                        FacebookSchedule schedule = new FacebookSchedule(scheduleData);
                        // A duplicate found by contains is logged and skipped, so each list holds
                        // one entry per equal item.
                        if (schedule.hasValidId()) {
                            if (!sharedSchedules.contains(schedule)) {
                                sharedSchedules.add(schedule);
                            } else {
                                Log.e(logTag, "Already have this schedule" + schedule);
                            }
                        } else {
                            Log.e(logTag, "No Valid Id\n" + schedule);
                        }
                    }

                    if (locationData != null) {
                        FacebookLocation location = new FacebookLocation(locationData);
                        if (location.hasValidId()) {
                            if (!sharedLocations.contains(location)) {
                                sharedLocations.add(location);
                            } else {
                                Log.e(logTag, "Already have this location" + location);
                            }
                        } else {
                            Log.e(logTag, "No Valid Id\n" + location);
                        }
                    }

                    if (generalData != null){
                        FacebookGeneral general = new FacebookGeneral(generalData);
                        if (general.hasValidId()){
                            if (!sharedGenerals.contains(general)){
                                sharedGenerals.add(general);
                            } else{
                                Log.e(logTag, "Already have this schedule" + general);
                            }
                        } else{
                            Log.e(logTag, "No Valid Id\n" + general);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // A JSONException log includes the whole input object; other exceptions log only the
            // error.
            if (e instanceof JSONException) {
                Log.e(logTag, "Error in loadFromJSON:\n" + o.toString(), e);
            } else {
                Log.e(logTag, "Error in loadFromJSON:\n", e);
            }
        }
    }

    /**
     * Null or empty ids are invalid; a whitespace-only id counts as valid.
     */
    public boolean hasValidId() {
        if (id == null || "".equalsIgnoreCase(id)) {
            return false;
        }
        return true;
    }

    /**
     * Friends match when their ids are equal ignoring case; other types fall back to the inherited
     * equality.
     */
    public boolean equals(Object o) {
        if (o instanceof FacebookFriend) {
            return id.equalsIgnoreCase(((FacebookFriend) o).id);
        }

        return super.equals(o);
    }

    /**
     * Lists name, id, cover and each shared schedule on its own line; locations and general items
     * are not printed.
     */
    public String toString() {
        String sharedSchedulesString = "";
        if (sharedSchedules != null) {
            for (FacebookSchedule sharedSchedule : sharedSchedules) {
                sharedSchedulesString += sharedSchedule + "\n";
            }
        }
        return "name:" + name + "\nid:" + id + "\ncover:" + cover + "\nSchedules:\n" +sharedSchedulesString;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Keeps recorded rules as one JSON array string under a single key of a private SharedPreferences
 * file, and reads and rewrites the whole array on every save. saveItem reads the current array,
 * appends one object holding rule_id, name, the type's enum name and timestamp, and writes the
 * string back. getItems parses the same array back into objects in stored order. Both public
 * methods are static synchronized, so within the process a read-append-write never interleaves
 * with another save or read.
 */
package com.bridania.master.developer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bridania.master.util.ContextHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recorded rules, kept in the app's settings file "RecordedRules" as one JSON array, the
 * latest last.
 */
public class RecordedRuleObjectDao {
    private static final String logTag = RecordedRuleObjectDao.class.getSimpleName();
    private static final String KEY = "recorded_rules";

    private static SharedPreferences prefs() {
        return ContextHelper.getApplicationContext().getSharedPreferences("RecordedRules", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as "[]" and so as an empty array. A string that does not parse also
     * gives an empty array, so the next save starts over with just the new item.
     */
    private static JSONArray read() {
        try {
            return new JSONArray(prefs().getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static synchronized void saveItem(RecordedRuleObject item) {
        JSONArray items = read();
        try {
            JSONObject json = new JSONObject();
            json.put("rule_id", item.getRuleId());
            json.put("name", item.getName());
            json.put("type", item.getType().name());
            json.put("timestamp", item.getTimestamp());
            // If a put throws, the append is skipped, but the unchanged array is still written
            // back below.
            items.put(json);
        } catch (JSONException e) {
            Log.e(logTag, "Could not record the rule", e);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getItems right after sees the new item.
        prefs().edit().putString(KEY, items.toString()).apply();
    }

    /**
     * Every recorded rule, the latest last.
     */
    public static synchronized List<RecordedRuleObject> getItems() {
        JSONArray items = read();
        List<RecordedRuleObject> result = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject json = items.optJSONObject(i);
            RecordedRuleObject item = new RecordedRuleObject();
            // A missing number reads as 0. A missing name stays null rather than empty, and a
            // missing type reaches fromString as "".
            item.setRuleId(json.optLong("rule_id"));
            item.setName(json.optString("name", null));
            item.setType(RecordedRuleObject.Type.fromString(json.optString("type")));
            item.setTimestamp(json.optLong("timestamp"));
            result.add(item);
        }
        return result;
    }
}

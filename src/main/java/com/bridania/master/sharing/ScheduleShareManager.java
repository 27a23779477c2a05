package com.bridania.master.sharing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.sharing.FacebookApplication;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookSchedule;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.facebook.AccessToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The schedules the user's Facebook friends share: read from the Facebook graph with the user's
 * token and kept in the FacebookShareSchedule table, so the last ones read stay at hand offline.
 */
public class ScheduleShareManager {
    private static final String TAG = ScheduleShareManager.class.getSimpleName();

    /**
     * Whether the user shares their own schedule with their friends.
     */
    public static void setSharingSchedule(boolean sharing) {
        PreferencesFactory.getActiveSocialPreferences().putScheduleSharing(sharing);
    }

    /**
     * Reads the friends' shared schedules (when logged in to Facebook) and gives the stored ones,
     * each with its friend. Runs off the main thread.
     */
    public static List<FacebookSchedule> retrieveAllFriendsSchedules() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            String url = PreferencesFactory.getGlobalPreferences().getFacebookGraphUrl() + "me/friends?fields=id,name,cover,"
                    + Uri.encode(FacebookApplication.getApplicationNamespaceShare()) + "&access_token=" + Uri.encode(token.getToken());
            InputStream in = Utils.download(url);
            if (in != null) {
                try {
                    store(new JSONObject(Utils.streamToString(in)).getJSONArray("data"));
                } catch (JSONException e) {
                    Log.e(TAG, "Unreadable friends' schedules", e);
                } finally {
                    Utils.closeStream(in);
                }
            }
        }
        List<FacebookSchedule> schedules = new ArrayList<>();
        Cursor c = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + FacebookSchedule.KEY_TABLE);
        try {
            while (c.moveToNext()) {
                schedules.add((FacebookSchedule) new FacebookSchedule().loadModel(c));
            }
        } finally {
            c.close();
        }
        return schedules;
    }

    /**
     * Replaces the stored schedules with those the friends share now.
     */
    private static void store(JSONArray friends) throws JSONException {
        Database db = DatabaseFactory.getAppDatabase();
        db.beginTransaction();
        try {
            db.delete(FacebookSchedule.KEY_TABLE, null);
            for (int i = 0; i < friends.length(); i++) {
                FacebookFriend friend = new FacebookFriend(friends.getJSONObject(i));
                if (friend.sharedSchedules == null) {
                    continue;
                }
                for (FacebookSchedule schedule : friend.sharedSchedules) {
                    ContentValues values = schedule.getContentValues(new ContentValues());
                    values.put("friend_id", friend.id);
                    values.put("friend_name", friend.name);
                    values.put("friend_cover", friend.cover);
                    db.insertWithOnConflict(FacebookSchedule.KEY_TABLE, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}

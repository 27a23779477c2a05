/*
 * Shares a list of plain strings as the General kind of FacebookObject. The list takes three
 * forms. In JSON it is a "general_strings" array inside the data object. In the database it is one
 * TEXT column of that name, holding the strings joined with the "yyXyy" marker. In an Intent it is
 * an extra in the same joined form. joinStrings and splitStrings convert between the list and the
 * joined text, and the base class drives JSON and cursor loading through the overridden hooks.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGeneral extends FacebookObject {

    public static final String TAG = FacebookGeneral.class.getSimpleName();
    public static final String OBJECT_KEY = "general";
    public static final String KEY_TABLE = "FacebookGeneralShare";
    /**
     * Null until a constructor, JSON with a "general_strings" array, a cursor row or an intent
     * sets it.
     */
    public List<String> general_shares;

    public FacebookGeneral(){

    }

    public FacebookGeneral(List<String> strings){
        general_shares = strings;
    }

    public FacebookGeneral(JSONObject o){
        loadFromJSON(o);
    }

    @Override
    protected void loadDataFromJSON(JSONObject o) {
        if (o == null){
            return;
        }

        try{
            JSONArray stringArray = o.optJSONArray("general_strings");
            if (stringArray != null){
                // The list is replaced only when the array is present; an absent array keeps the
                // earlier value.
                general_shares = new ArrayList<String>(stringArray.length());
                for (int i=0; i<stringArray.length(); i++){
                    String string = stringArray.getString(i);
                    general_shares.add(string);
                }
            }
        } catch (Exception e){
            Log.e(TAG, "Error in loadDataFromJSON:\n" + o.toString(), e);
        }
    }

    @Override
    protected JSONObject getDataInnerJSONObject() {
        JSONObject o = new JSONObject();

        try {
            o.put("general_strings", new JSONArray(general_shares));
        } catch(JSONException e) {
            Log.e(TAG, "Error getDataInnerJSONObject", e);
        }

        return o;
    }

    public boolean equals(Object o){
        if (o instanceof FacebookGeneral){
            return id.equalsIgnoreCase(((FacebookGeneral) o).id);
        }
        return super.equals(o);
    }

    @Override
    protected Type getType() {
        return Type.General;
    }

    @Override
    protected void getDataContentValues(ContentValues values) {
        values.put("general_strings", joinStrings(general_shares));
    }

    /**
     * Example: ["a","b","c"] gives "ayyXyyb" followed by "yyXyyc", so "ayyXyybyyXyyc"; a null or
     * empty list gives "".
     */
    private static String joinStrings(List<String> strings){
        StringBuilder joined = new StringBuilder();

        if (strings != null && strings.size() > 0){
            for (int i=0; i<strings.size(); i++){
                String string = strings.get(i);
                joined.append(string);
                if (i+1 < strings.size()){
                    joined.append("yyXyy");
                }
            }
        }
        return joined.toString();
    }


    @Override
    protected void loadDataModel(Cursor c, FacebookObject object) {
        // The cast holds because loadModel passes the object made by getModel, which is a new
        // FacebookGeneral.
        FacebookGeneral o = (FacebookGeneral) object;

        String joined = readString(c, "general_strings");

        o.general_shares = splitStrings(joined);
    }

    /**
     * Null or empty text yields an empty list, so a stored "" reads back as no strings rather than
     * one empty string. String.split drops trailing empty pieces, so "ayyXyy" gives just ["a"].
     */
    private static List<String> splitStrings(String str){
        List<String> strings = new ArrayList<String>();
        if (str != null && !"".equalsIgnoreCase(str)){
            String[] strs = str.split("yyXyy");
            for (String string : strs){
                strings.add(string);
            }
        }
        return strings;
    }

    @Override
    protected FacebookObject getModel() {
        return new FacebookGeneral();
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FACEBOOK_GENERAL;
    }

    @Override
    public String getTypeString() {
        return TAG;
    }

    @Override
    protected String getShareTitle() {
        return "My " + PreferencesFactory.getGlobalPreferences().getFestivalName() + " Schedule";
    }

    @Override
    protected String getImageUrl() {
        return PreferencesFactory.getActiveSocialPreferences().getFacebookShareScheduleImageUrl();
    }

    /**
     * Carries the type string, the id and the joined strings; createFromShareIntent reads these
     * same extras back.
     */
    public static Intent createShareIntent(FacebookGeneral share) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_FACEBOOK_OBJECT, share.getTypeString());
        intent.putExtra("general_strings", joinStrings(share.general_shares));
        intent.putExtra(INTENT_ID, share.id);

        return intent;
    }

    public static FacebookObject createFromShareIntent(Intent data) {
        FacebookGeneral share = new FacebookGeneral();
        // Returns null when the intent was built by another subclass; the type extra has to be
        // present for the comparison.
        if (!data.getStringExtra(INTENT_FACEBOOK_OBJECT).equalsIgnoreCase(share.getTypeString())) {
            return null;
        }

        share.id = data.getStringExtra(INTENT_ID);

        share.general_shares = splitStrings(data.getStringExtra("general_strings"));

        return share;
    }

    @Override
    protected String getDataSqlCreateString() {
        // The trailing comma is needed because getSqlCreateString appends the app columns directly
        // after this fragment.
        return "general_strings TEXT,";
    }

    @Override
    protected String getTableName() {
        return KEY_TABLE;
    }
}

/*
 * Talks to the presence server for one exposition: it downloads the configuration, uploads
 * proximity logs, resends logs that failed earlier, and fetches the live message of a reaction.
 * Each request runs in an AsyncTask started through Utils.executeSafely, builds its URL with
 * expositionUrl, and reports on the main thread through ProximityResponseCallback or
 * LiveMsgRetrieverCallback. postLogs and postFailedLogs share files: an upload that throws saves
 * its JSON body under a name starting failed_presence_logs_, and postFailedLogs scans the files
 * directory for that prefix. After a successful upload, the first rule is saved as a
 * RecordedRuleObject and the static update listener is told.
 */
package com.bridania.master.proximity.network;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.developer.RecordedRuleObject;
import com.bridania.master.developer.RecordedRuleObjectDao;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.DeviceInfo;
import com.bridania.master.util.Utils;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProximityClient {

    private static final String logTag = ProximityClient.class.getSimpleName();

    /**
     * One listener shared by all callers. Each setUpdateListener call replaces the previous one,
     * and null turns the notification off. It is read on the main thread in the onPostExecute of
     * postLogs.
     */
    private static ProximityRecordedRuleCallback updateListener;

    /**
     * The URLs are built on each call from the settings, so they follow the active app and the
     * presence URL setting.
     */
    private static String expositionUrl(String path) {
        // For example, the path "/configurations" gives the presence URL, then "expositions/",
        // then the exposition id, then "/configurations".
        return Utils.getPresenceUrl() + "expositions/" + Utils.getPresenceExpoId() + path;
    }

    /**
     * Results of getProximity and postLogs arrive here on the main thread. Every failure in this
     * class passes -1, an empty body and an empty JSONObject, so an HTTP error and an exception
     * look the same to the caller.
     */
    public interface ProximityResponseCallback {
        void onFailure(int statusCode, String body, JSONObject addInfo);
        void onSuccess(JSONObject response);
    }

    /**
     * Called only after a RecordedRuleObject built from a successful upload has been saved.
     */
    public interface ProximityRecordedRuleCallback {
        void onRuleAdded();
    }

    /**
     * Fetches the exposition configuration in the background. onSuccess gets the parsed JSON only
     * for a 200 response. Every other status, including a 304 when the stored etag still matches,
     * and every exception end in onFailure.
     */
    @SuppressWarnings("unchecked")
    public static void getProximity(Context context, final ProximityResponseCallback callback) {
        AsyncTask<Void, Integer, JSONObject> task = new AsyncTask<Void, Integer, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                return fetchConfigurations();
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);

                if(response != null) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(-1, "", new JSONObject());
                }
            }

            private JSONObject fetchConfigurations() {
                HttpClient client = new DefaultHttpClient(Utils.getHttpConnectionParams());

                try {
                    HttpGet request = new HttpGet(expositionUrl("/configurations"));
                    request.addHeader(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
                    request.addHeader("accept", "application/vnd.bridania.presence.v2+json");
                    request.addHeader("Accept-Encoding", "gzip");
                    request.addHeader("Authorization", Utils.getPresenceToken());
                    // Sends the etag of the last stored configuration so the server may answer 304
                    // instead of the full body. A 304 falls into the non-200 branch and yields
                    // null like any other status.
                    request.addHeader("If-None-Match", PreferencesFactory.getActiveAppPreferences().getPresenceConfigurationEtag());

                    final HttpResponse response = client.execute(request);
                    int status = response.getStatusLine().getStatusCode();

                    if(status == 200) {
                        String output = Utils.interpretServerResponse(response);
                        JSONObject json = new JSONObject(output);
                        // The etag is stored only once the body has been read, so a download that
                        // fails is asked for again in full.
                        if(response.containsHeader("Etag")) {
                            String etag = response.getFirstHeader("Etag").getValue();
                            PreferencesFactory.getActiveAppPreferences().setPresenceConfigurationEtag(etag);
                        }
                        return json;
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    // Network, parsing and preference errors all become the same null result as a
                    // non-200 status.
                    e.printStackTrace();
                    return null;
                }
            }

        };

        Utils.executeSafely(task);
    }

    /**
     * Builds one JSON body with "rules", "groups" and "reactions" arrays, each element made by the
     * model's createReport for the given location, and posts it in the background. The body is
     * built on the calling thread before the task starts. It is captured as final so onPostExecute
     * can read the first rule back from it. An empty list gives an empty array, not a missing key.
     */
    public static void postLogs(final String type, final String name, ArrayList<Rule> rules, ArrayList<Reaction> reactions, ArrayList<Group> groups, Location location, final ProximityResponseCallback callback) {

        final JSONObject logs = new JSONObject();

        JSONArray rulesArray = new JSONArray();
        JSONArray reactionsArray = new JSONArray();
        JSONArray groupsArray = new JSONArray();

        addReports(rulesArray, rules, location);
        addReports(reactionsArray, reactions, location);
        addReports(groupsArray, groups, location);

        try {
            logs.put("rules", rulesArray);
            logs.put("groups", groupsArray);
            logs.put("reactions", reactionsArray);
        } catch (JSONException e) {
            Log.e("Proximity Logs", "Json error", e);
        }

        Utils.executeSafely( new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return postLogs();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                if(success) {
                    // When "rules" is empty, this is null. The lookups below then throw, the
                    // exception is caught, and no RecordedRuleObject is saved.
                    JSONObject newRuleJSON = ProximityClient.extractFirstRule(logs);

                    RecordedRuleObject newRule = new RecordedRuleObject();
                    try {
                        // These casts need "id" and "timestamp" stored as Long values. An Integer
                        // throws ClassCastException, so nothing is saved.
                        long ruleId = (Long)newRuleJSON.get("id");
                        long timestamp = (Long)newRuleJSON.get("timestamp");

                        newRule.setRuleId(ruleId);
                        newRule.setName(name);
                        newRule.setType(RecordedRuleObject.Type.fromString(type));
                        newRule.setTimestamp(timestamp);

                        RecordedRuleObjectDao.saveItem(newRule);
                        // The listener is called only after saveItem returns without throwing, so
                        // a failed save never triggers it.
                        if (updateListener!=null) {
                            updateListener.onRuleAdded();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // onSuccess is called for every 200 response, even when recording the rule
                    // failed, and it gets an empty object rather than the server's reply.
                    callback.onSuccess(new JSONObject());
                } else {
                    callback.onFailure(-1, "", new JSONObject());
                }
            }

            // Returns true only for status 200. Any other status returns false and saves nothing.
            // An exception thrown while building or running the request also writes the body to a
            // cache file so postFailedLogs can resend it.
            private Boolean postLogs() {
                try {
                    HttpClient client = new DefaultHttpClient(Utils.getHttpConnectionParams());
                    HttpPost httpPost = new HttpPost(expositionUrl("/logs"));

                    httpPost.addHeader("Content-Type", "application/json");
                    httpPost.addHeader(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
                    httpPost.addHeader("accept", "application/vnd.bridania.presence.v2+json");
                    httpPost.addHeader("Accept-Encoding", "gzip");
                    httpPost.addHeader("Authorization", Utils.getPresenceToken());
                    httpPost.setEntity(toStringEntity(logs));

                    HttpResponse response = client.execute(httpPost);
                    int statusCode = response.getStatusLine().getStatusCode();

                    if(statusCode != 200) {
                        // Failed to send logs. Status code not 200
                        return false;
                    } else {
                        return true;
                    }
                } catch (Exception e) {
                    Log.e("Proximity Logs", "Error posting logs", e);
                    // The millisecond clock in the name gives each failed upload its own file,
                    // named failed_presence_logs_ followed by the current time.
                    String cacheFilename = "failed_presence_logs_" + System.currentTimeMillis();

                    Utils.saveToCacheFile(ContextHelper.getApplicationContext(), cacheFilename, logs.toString());

                    return false;
                }
            }
        });
    }

    /**
     * Returns element 0 of the "rules" array. If the key is missing or the array is empty,
     * getJSONArray or getJSONObject throws, the exception is printed, and null is returned.
     */
    private static JSONObject extractFirstRule(JSONObject logs) {
        try {
            JSONArray rulesArray = logs.getJSONArray("rules");
            JSONObject firstRule = rulesArray.getJSONObject(0);

            return firstRule;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Resends stored failed uploads only when a network is available. Without one it returns at
     * once, and the files stay for a later call.
     */
    public static void postFailedLogs() {
        if(!Utils.hasNetwork(ContextHelper.getApplicationContext())) {
            return;
        }

        Utils.executeSafely( new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return sendFailedLogs();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

            }

            // Walks the app files directory, reads each matching file, parses it back into JSON
            // and POSTs it with the same headers as postLogs. A file is deleted only after a 200,
            // so a rejected or failed upload stays for the next run. A parse error skips just that
            // file. A read that returns null ends the scan with false, so later files wait for the
            // next call. The result is false on every path.
            private Boolean sendFailedLogs() {
                for(String cacheFilename : ContextHelper.getApplicationContext().getFilesDir().list()) {
                    // This prefix, without the trailing underscore, matches the names written by
                    // the failure path of postLogs.
                    if(cacheFilename.startsWith("failed_presence_logs")) {

                        try {
                            String fileContents = Utils.getStringFromCacheFile(ContextHelper.getApplicationContext(), cacheFilename);

                            if(fileContents == null) {
                                return false;
                            }

                            JSONObject logs = new JSONObject(fileContents);

                            try {
                                HttpClient client = new DefaultHttpClient(Utils.getHttpConnectionParams());
                                HttpPost httpPost = new HttpPost(expositionUrl("/logs"));

                                httpPost.addHeader("Content-Type", "application/json");
                                httpPost.addHeader(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
                                httpPost.addHeader("accept", "application/vnd.bridania.presence.v2+json");
                                httpPost.addHeader("Accept-Encoding", "gzip");
                                httpPost.addHeader("Authorization", Utils.getPresenceToken());
                                httpPost.setEntity(toStringEntity(logs));

                                HttpResponse response = client.execute(httpPost);
                                int statusCode = response.getStatusLine().getStatusCode();

                                if(statusCode == 200) {
                                    // Successfully sent logs. Can remove file now.
                                    ContextHelper.getApplicationContext().deleteFile(cacheFilename);
                                } else {
                                    Log.e("Proximity Logs", "Posting logs failed");
                                }

                            } catch (Exception e) {
                                Log.e("Proximity Logs", "Error posting logs", e);
                            }

                        } catch (Exception e) {
                            Log.e(logTag, "Failed to open presence log file.", e);
                        }
                    }

                }

                return false;
            }
        });
    }

    /**
     * Appends one report per model in list order. The wildcard lets this one helper take rules,
     * reactions and groups alike.
     */
    private static void addReports(JSONArray jsonArray, ArrayList<? extends ProximityBaseModel> models, Location location) {
        for(int i = 0; i < models.size(); i++) {
            JSONObject json = models.get(i).createReport(location);
            jsonArray.put(json);
        }
    }

    /**
     * Serialises the JSON as a UTF-8 string body. If the charset is rejected it returns null
     * instead of throwing.
     */
    private static StringEntity toStringEntity(JSONObject json) {
        try {
            String jsonString = json.toString();
            return new StringEntity(jsonString, "UTF-8");
        } catch (UnsupportedCharsetException uee) {
            return null;
        }
    }

    /**
     * Asks the server for the live message of one reaction with a PUT and turns the reply into a
     * Reaction. Only the first argument given to execute is used. A 204 or any exception yields
     * null, so onPostExecute calls onFailure. Any other status has its body parsed as a reaction,
     * and onSuccess receives it.
     */
    public static final class LiveMsgRetrieverTask extends AsyncTask<Reaction, Void, Reaction> {
        private LiveMsgRetrieverCallback mCallback;

        public LiveMsgRetrieverTask(LiveMsgRetrieverCallback callback) {
            mCallback = callback;
        }

        @Override
        protected Reaction doInBackground(Reaction... reactionParam) {
            Reaction returnedReaction = null;

            try {
                Reaction reaction = reactionParam[0];
                HttpClient client = new DefaultHttpClient(Utils.getHttpConnectionParams());
                // The reaction id follows the trailing slash. For example, id 42 gives
                // ".../live_messages/42".
                HttpPut httpPut = new HttpPut(expositionUrl("/live_messages/") + reaction.id);
                httpPut.addHeader(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
                httpPut.addHeader("accept", "application/vnd.bridania.presence.v2+json");
                httpPut.addHeader("Accept-Encoding", "gzip");
                httpPut.addHeader("Authorization", Utils.getPresenceToken());
                // Content-Type is set, but no entity is attached to this PUT.
                httpPut.addHeader("Content-Type", "application/json");

                HttpResponse response = client.execute(httpPut);
                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 204) {

                    //No live messages for this reaction... ignore
                    return null;
                }

                String output = Utils.interpretServerResponse(response);
                JSONObject json = new JSONObject(output);
                returnedReaction = Reaction.fromJson(json);

            } catch (Exception e) {
                Log.e("Proximity Logs", "Error handling live message request", e);
            }

            return returnedReaction;
        }

        @Override
        protected void onPostExecute(Reaction reaction) {
            super.onPostExecute(reaction);

            if (reaction != null) {
                mCallback.onSuccess(reaction);
            } else {
                mCallback.onFailure();
            }
        }

        public interface LiveMsgRetrieverCallback {
            void onSuccess(Reaction reaction);
            void onFailure();
        }
    }

    public static void setUpdateListener(ProximityRecordedRuleCallback listener) {
        ProximityClient.updateListener = listener;
    }

}

/*
 * Syncs the user's schedule with a remote server and drives the dialogs around that sync.
 * novaLoginAndSync collects credentials and calls syncNovaScheduleWithLoadingDialog, which shows
 * progress, runs syncNovaSchedule, and then reports the result in a dialog and to the caller's
 * listener. NovaSyncTask does the actual exchange: it sends the events added and removed since the
 * last sync, and on success replaces the local schedule with the server's list and saves that list
 * as the new baseline. Credentials and the synced-id baseline live in the active app preferences,
 * and the static mIsNovaSyncing flag tells callers whether a sync is already running.
 */
package com.bridania.master.lineup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleUtils {

    /**
     * Result codes handed to OnNovaSyncListener. The dialog flow in
     * syncNovaScheduleWithLoadingDialog throws on any other value.
     */
    public static final int SYNC_SUCCESSFUL             = 0;
    public static final int SYNC_FAILED                 = 1;
    public static final int SYNC_INVALID_CREDENTIALS    = 2;

    public static String TAG = "ScheduleUtils";

    /**
     * Static flag shared by every caller. It is set true in NovaSyncTask.onPreExecute and false in
     * onPostExecute, both on the main thread, and the syncNovaSchedule overloads read it before
     * starting a task.
     */
    public static boolean mIsNovaSyncing;

    public static List<Long> getScheduledEventIds() {
        return ScheduledEvent.getScheduledEvents(DatabaseFactory.getUserDatabase());
    }

    /**
     * Shows a login dialog whose positive button saves the typed username and password to the
     * active app preferences, where NovaSyncTask reads them. That button then hides the keyboard
     * and starts the sync with a progress dialog. The neutral button only closes the dialog, and
     * the listener is not called.
     */
    public static void novaLoginAndSync(final Context context, final OnNovaSyncListener listener) {

        final View view = LayoutInflater.from(context)
                .inflate(R.layout.my_schedule_login, null);

        String title = context.getString(R.string.syncapp_login_title_dialog);
        String positive = context.getString(R.string.facebook_login_button_dialog);
        String neutral = context.getString(R.string.sync_cancel_button_dialog);

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        EditText usernameBox =
                                (EditText) view.findViewById(R.id.username_box);
                        EditText passwordBox =
                                (EditText) view.findViewById(R.id.password_box);

                        String user = usernameBox.getText().toString();
                        String pass = passwordBox.getText().toString();

                        // Credentials are stored before the sync starts because the background
                        // task reads them from preferences, not from these fields.
                        PreferencesFactory.getActiveAppPreferences().setNovaSyncUsername(user);
                        PreferencesFactory.getActiveAppPreferences().setNovaSyncPassword(pass);

                        InputMethodManager manager =
                                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(usernameBox.getWindowToken(), 0);

                        syncNovaScheduleWithLoadingDialog(context, listener);
                    }
                })
                .setNeutralButton(neutral, null)
                .create()
                .show();
    }

    /**
     * Wraps syncNovaSchedule with a non-cancelable progress dialog and, when the result arrives, a
     * result dialog. The caller's listener hears success and failure. For invalid credentials it
     * is not called; instead the retry button reopens the login dialog with the same listener.
     */
    public static void syncNovaScheduleWithLoadingDialog(final Context context,
                                                         final OnNovaSyncListener listener) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        String title = context.getString(R.string.facebook_title_dialog);
        String message = context.getString(R.string.facebook_message_dialog);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        syncNovaSchedule(new OnNovaSyncListener() {
            @Override
            public void onSyncFinished(int result) {
                // Returns at once if the context is null or its activity is finishing or
                // destroyed: no dialog is dismissed or shown and the listener is not called.
                // isDestroyed is checked only on API 17 and up, where it exists.
                if (context == null || context instanceof Activity && (((Activity) context).isFinishing()
                        || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed())) return;
                progressDialog.dismiss();

                String okButtonLabel = context.getString(R.string.sync_ok_button_dialog);
                String failTitle = context.getString(R.string.sync_error_title_dialog);
                String cancelButtonLabel =
                        context.getString(R.string.sync_cancel_button_dialog);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                if (result == SYNC_SUCCESSFUL) {
                    String successTitle = context.getString(R.string.sync_success_title_dialog);
                    String successMessage =
                            context.getString(R.string.sync_success_message_dialog);

                    builder.setTitle(successTitle)
                            .setMessage(successMessage)
                            .setPositiveButton(okButtonLabel, null);

                    // The listener is notified before the result dialog is shown at the end.
                    listener.onSyncFinished(SYNC_SUCCESSFUL);
                } else if (result == SYNC_FAILED) {
                    String failMessage =
                            context.getString(R.string.sync_networkfail_message_dialog);

                    builder.setTitle(failTitle)
                            .setMessage(failMessage)
                            .setPositiveButton(okButtonLabel, null);

                    listener.onSyncFinished(SYNC_FAILED);
                } else if (result == SYNC_INVALID_CREDENTIALS) {
                    String failMessage = context.getString(R.string.sync_authfail_message_dialog);
                    String retryButtonLabel =
                            context.getString(R.string.sync_try_again_button_dialog);

                    builder.setTitle(failTitle)
                            .setMessage(failMessage)
                            .setNeutralButton(cancelButtonLabel, null)
                            .setPositiveButton(retryButtonLabel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    novaLoginAndSync(context, listener);
                                }
                            });
                } else {
                    // Any new result code needs its own branch here, or this throws on the main
                    // thread.
                    throw new IllegalStateException("Unknown return code");
                }

                builder.show();
            }
        });
    }

    /**
     * Starts a background sync with no listener, and does nothing when a sync is already running.
     */
    public static void syncNovaSchedule() {
        if (!mIsNovaSyncing) {
            syncNovaSchedule(null);
        }
    }

    /**
     * With a listener, a sync already in progress is reported straight away as SYNC_FAILED. The
     * flag check here applies only when a listener is given; the no-argument overload checks it
     * before calling.
     */
    public static void syncNovaSchedule(final OnNovaSyncListener listener) {

        if (mIsNovaSyncing && listener != null) {
            listener.onSyncFinished(SYNC_FAILED);
            return;
        }

        // The wrapper forwards the task's result only when the caller supplied a listener.
        new NovaSyncTask(new OnNovaSyncListener() {
            @Override
            public void onSyncFinished(int result) {
                if (listener != null) {
                    listener.onSyncFinished(result);
                }
            }
        }).execute();
    }

    /**
     * Runs the network exchange off the main thread and reports one of the three SYNC_ codes back
     * on it.
     */
    private static final class NovaSyncTask extends AsyncTask<String, Void, Integer> {

        private OnNovaSyncListener listener;

        public NovaSyncTask(OnNovaSyncListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIsNovaSyncing = true;
        }

        @Override
        protected Integer doInBackground(String... params) {

            String username = PreferencesFactory.getActiveAppPreferences().getNovaSyncUsername();
            String password = PreferencesFactory.getActiveAppPreferences().getNovaSyncPassword();

            // Missing or empty stored credentials return SYNC_INVALID_CREDENTIALS before any
            // request is built.
            if (username != null && !username.equals("") &&
                    password != null && !password.equals("")) {
            } else {
                return SYNC_INVALID_CREDENTIALS;
            }

            JSONObject jsonObjSend = new JSONObject();

            try {
                // Diffs against the baseline saved after the last successful sync. Example: synced
                // [1,2,3] and scheduled [2,3,4] give EventsToAdd "4" and EventsToRemove "1". Lists
                // are joined with commas and no spaces, and are empty strings when nothing
                // changed.
                List<Long> syncedEventList =
                        Utils.convertStringToLongArrayList
                                (PreferencesFactory.getActiveAppPreferences().getSyncedEventIds
                                        ());

                List<Long> addEventList = getScheduledEventIds();
                // removeAll changes the list returned by this call, so the removal step below
                // fetches the scheduled ids again instead of reusing it.
                addEventList.removeAll(syncedEventList);

                StringBuilder eventIdsToAdd = new StringBuilder();

                for (int i = 0; i < addEventList.size(); i++) {
                    eventIdsToAdd.append(addEventList.get(i));
                    if (i < addEventList.size() - 1) {
                        eventIdsToAdd.append(",");
                    }
                }

                syncedEventList.removeAll(getScheduledEventIds());

                StringBuilder eventIdsToRemove = new StringBuilder();
                for (int i = 0; i < syncedEventList.size(); i++) {
                    eventIdsToRemove.append(syncedEventList.get(i));
                    if (i < syncedEventList.size() - 1) {
                        eventIdsToRemove.append(",");
                    }
                }

                jsonObjSend.put("Username", username);
                jsonObjSend.put("Password", password);
                jsonObjSend.put("AppId", PreferencesFactory.getActiveAppPreferences().getAppId());
                // ListType and ObjectTypeId are fixed values sent unchanged with every request.
                jsonObjSend.put("ListType", 1);
                jsonObjSend.put("ObjectTypeId", 251);
                jsonObjSend.put("Udid", PreferencesFactory.getGlobalPreferences().getDeviceId());
                jsonObjSend.put("EventsToAdd", eventIdsToAdd.toString());
                jsonObjSend.put("EventsToRemove", eventIdsToRemove.toString());

            } catch (JSONException e) {
                return SYNC_FAILED;
            }

            HttpClient httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());
            HttpPost httpPost = new HttpPost(PreferencesFactory.getGlobalPreferences().getScheduleSyncUrl());
            httpPost.addHeader("Accept", "application/json");

            try {
                // The JSON goes out as a text/plain UTF-8 body, while the Accept header asks for
                // JSON in return.
                StringEntity se = new StringEntity(jsonObjSend.toString(), "text/plain", "UTF-8");
                httpPost.setEntity(se);
            } catch (UnsupportedEncodingException e) {
            }

            try {
                HttpResponse response = httpClient.execute(httpPost);
                int serverResponse = response.getStatusLine().getStatusCode();

                if (serverResponse == HttpStatus.SC_OK) {
                    InputStream is = response.getEntity().getContent();
                    String result = Utils.streamToString(is);

                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray userEvents = jsonObject.getJSONArray("UserEvents");

                    // On HTTP 200, the server's UserEvents list replaces the local schedule. Every
                    // currently scheduled event is removed first, then each returned id is put
                    // back through putOnScheduleFromSync.
                    List<Long> eventList = getScheduledEventIds();
                    for (int j = 0; j < eventList.size(); j++) {
                        Long eventId = eventList.get(j);
                        ScheduledEvent event = new ScheduledEvent(eventId);
                        event.remove();
                    }

                    for (int i = 0; i < userEvents.length(); i++) {
                        Long eventId = userEvents.getLong(i);

                        ScheduledEvent event = new ScheduledEvent(eventId);
                        event.putOnScheduleFromSync();
                    }

                    PreferencesFactory.getActiveAppPreferences().novaSyncLoggedIn(true);
                    // The baseline is taken after the replacement, so the next sync diffs against
                    // exactly what the server returned.
                    String eventIdString = Utils.convertLongArrayListToString(getScheduledEventIds());
                    PreferencesFactory.getActiveAppPreferences().setSyncedEventIds(eventIdString);

                    return SYNC_SUCCESSFUL;

                } else {
                    // On a non-200 status, the body must still be JSON with a ResponseMessage.
                    // Only the exact text "Bad Login" marks the user as logged out and asks for
                    // new credentials; any other message is a plain failure.
                    Log.e(TAG, "Error posting event: " + serverResponse);
                    InputStream is = response.getEntity().getContent();
                    String result = Utils.streamToString(is);
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.getString("ResponseMessage");
                    if (message.equals("Bad Login")) {

                        PreferencesFactory.getActiveAppPreferences().novaSyncLoggedIn(false);
                        return SYNC_INVALID_CREDENTIALS;
                    }

                    return SYNC_FAILED;
                }
            } catch (IOException e) {
                return SYNC_FAILED;
            } catch (Exception e) {
                return SYNC_FAILED;
            } finally {
                // Runs on every path through this try, including each return inside it.
                httpClient.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Cleared before the listener runs, so the listener can start another sync straight
            // away.
            mIsNovaSyncing = false;
            if (listener != null) {
                listener.onSyncFinished(result);
            }
        }
    }

    /**
     * Receives SYNC_SUCCESSFUL, SYNC_FAILED or SYNC_INVALID_CREDENTIALS, on the main thread when
     * the result comes from NovaSyncTask.
     */
    public interface OnNovaSyncListener {
        public void onSyncFinished(int result);
    }
}

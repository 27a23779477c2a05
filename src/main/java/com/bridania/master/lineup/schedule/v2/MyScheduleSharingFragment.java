/*
 * Lists the user's scheduled events, grouped under day and time separators, and syncs that
 * schedule with the festival server through either a Facebook identity or a username and password.
 * onResume hands this fragment to ModelCore as the loader for the "MySchedule" data set. reload
 * reads scheduled ids from the user database, builds a filtered EventsDataSet sorted by start time
 * and may fetch friends' schedules, and onReady wraps the result in a SeparatorAdapter. The sync
 * button leads either to a credential login dialog run by CredentialSyncTask or to
 * FacebookSyncTask. Both tasks store the returned event ids through ScheduledEvent and then
 * request the data set again to refresh the list.
 */
package com.bridania.master.lineup.schedule.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.sharing.FacebookSchedule;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.schedule.ScheduleCallback;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.Utils;
import com.facebook.AccessToken;
import com.facebook.Profile;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyScheduleSharingFragment extends BaseListFragment implements DataSet.DataSetLoader {

    /**
     * Tag for every Log call made by the fragment and by its inner tasks.
     */
    private static final String logTag = MyScheduleSharingFragment.class.getSimpleName();

    /**
     * Built in onViewCreated from the fragment arguments. reload filters with it, and
     * onListItemClick passes its ids and type on, so the detail screen uses the same filter.
     */
    private EventTypeFilteringManager eventTypeFilter;
    /**
     * Shared by all CredentialSyncTask instances so only one credential sync runs at a time. It is
     * set in onPreExecute only when it was false, and cleared in onPostExecute for every non-zero
     * result.
     */
    protected boolean mIsSyncing = false;
    /**
     * Replaced on every onReady; the previous adapter is paused before the new one is built.
     */
    private MyScheduleSharingAdapter adapter;
    /**
     * Filled in reload only while schedule sharing is enabled, so otherwise it keeps its last
     * value, which is null until the first fetch. It is passed as-is to each new adapter.
     */
    protected List<FacebookSchedule> mFriendScheduleList;
    private ProgressDialog progressDialog;
    /**
     * Host activity seen as a ScheduleCallback; used when the empty-schedule image is tapped.
     */
    private ScheduleCallback callback;
    protected static final int REAUTH_ACTIVITY_CODE = 100;
    /**
     * When non-null, returnFacebookId returns this value instead of asking the current Facebook
     * profile.
     */
    protected String facebookId;
    /**
     * Performs the Facebook login that startFacebookSync needs when the user is not yet logged in.
     */
    private FacebookFragment facebookFragment;

    /**
     * onViewCreated reads "event_type_filter_ids" and "event_filter_type" from getArguments(), so
     * the caller must set arguments on the new instance before it is shown.
     */
    public static MyScheduleSharingFragment newInstance(){
        return new MyScheduleSharingFragment();
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this must stay.
     */
    public MyScheduleSharingFragment(){}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken in onAttach so the callback is available before any click can reach onClick.
        callback = castActivity(ScheduleCallback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_schedule_sharing_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        long[] event_type_ids = getArguments().getLongArray("event_type_filter_ids");
        String event_filter_tag = getArguments().getString("event_filter_type");

        facebookFragment = FacebookFragment.getInstance(getFragmentManager());
        eventTypeFilter = new EventTypeFilteringManager(event_type_ids, event_filter_tag);

        View btnSync = view.findViewById(R.id.schedule_sharing_sync_btn);
        // The sync button is shown only when a sync mode other than NONE is configured; otherwise
        // it is gone and onClickSync cannot be reached from it.
        int vis = (PreferencesFactory.getGlobalPreferences().getSyncMode() != GlobalPreferences.SyncMode.NONE) ? View.VISIBLE : View.GONE;
        btnSync.setVisibility(vis);

        // These two ids are the ones onClick dispatches on; any other click goes to the base
        // class.
        registerForClickListener(new int[] {
                R.id.my_schedule_me_empty_img,
                R.id.schedule_sharing_sync_btn,
        });

        progressDialog = new ProgressDialog(getActivity());

        // reload later invalidates the options menu, which only matters because the fragment
        // declares one here.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so sharing is switched off as soon as the Facebook login is gone,
        // before the list is rebuilt.
        if (!PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn())
            ScheduleShareManager.setSharingSchedule(false);

        // The key "MySchedule" with this fragment as loader starts the load, reload and onReady
        // cycle that fills the list.
        ModelCore.getCore().requestDataSet("MySchedule", this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // An id of -1 names no event, so the tap is ignored.
        if (id == -1) return;

        long artistId;
        // If requestModel yields null, getArtistId throws; the broad catch logs it and skips
        // navigation instead of crashing.
        try {
            Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, id);
            artistId = event.getArtistId();
        } catch (Exception e) {
            Log.e(logTag, "Null model returned", e);
            return;
        }

        Intent intent = ArtistDetailActivity.createEventIntent(getActivity(), artistId, id, eventTypeFilter.getEventTypeIds(), eventTypeFilter.getEventFilterType());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.my_schedule_me_empty_img) {
            callback.onClickLineup();

        } else if (id == R.id.schedule_sharing_sync_btn) {
            onClickSync();

        } else {
            super.onClick(v);
        }
    }

    /**
     * With a network, sync starts directly only if the sync prompt was already shown and the
     * lineup sync prompt is enabled; in every other case the prompt comes first. Without a
     * network, only an alert is shown.
     */
    public void onClickSync() {
        if (Utils.hasNetwork(getActivity())) {

            if (PreferencesFactory.getGlobalPreferences().hasSyncPromptShown()
                    && PreferencesFactory.getGlobalPreferences().hasLineupSyncPromptEnabled()) {
                syncApp();

            } else {
                promptSync();
            }

        } else {
            new AlertDialog.Builder(getActivity())
                    .setMessage("You must have an internet connection to Sync your schedule.")
                    .setNeutralButton("OK", null)
                    .create()
                    .show();
        }
    }

    protected void promptSync() {
        // Both known sync modes show the same prompt; any other mode, such as NONE, does nothing.
        switch (PreferencesFactory.getGlobalPreferences().getSyncMode()) {
            case FACEBOOK:
                showSyncPrompt();
                break;

            case DO_STUFF:
                showSyncPrompt();
        }
    }

    protected void syncApp() {
        // Each mode marks the prompt as shown before opening the login dialog. A later tap can
        // then skip the prompt, provided the lineup sync prompt is also enabled. Modes other than
        // these two do nothing.
        switch (PreferencesFactory.getGlobalPreferences().getSyncMode()) {
            case FACEBOOK:
                PreferencesFactory.getGlobalPreferences().setSyncPromptShown(true);
                showLoginDialog();
                break;

            case DO_STUFF:
                PreferencesFactory.getGlobalPreferences().setSyncPromptShown(true);
                showLoginDialog();
                break;
        }
    }

    private void showSyncPrompt() {
        // The festival name fills the placeholder in the localized sync message and is also used
        // as the dialog title.
        String message = getString(R.string.schedule_sync_message, PreferencesFactory.getGlobalPreferences().getFestivalName());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(PreferencesFactory.getGlobalPreferences().getFestivalName())
                .setMessage(message)
                .setPositiveButton(PreferencesFactory.getGlobalPreferences().getPostiveAlertButton(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        syncApp();
                    }
                });

        // The negative button is labelled for Facebook and leads to the Facebook sync, while the
        // positive button leads to the credential login dialog through syncApp.
        builder.setNegativeButton(getString(R.string.facebook), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                startFacebookSync();
            }

        });

        builder.show();
    }

    protected void startFacebookSync() {
        // When already logged in, the sync runs at once. Otherwise it runs only from the login
        // callback's onFinished; a cancel just logs and an error shows a toast, so neither starts
        // a sync.
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            syncFacebook();

        } else {
            facebookFragment.loginWithCallback(new FacebookFragment.FacebookCallbackListener() {
                @Override
                public void onFinished() {
                    syncFacebook();
                }

                @Override
                public void onCanceled() {
                    Log.e(logTag, getString(R.string.facebook_login_cancelled));
                }

                @Override
                public void onError() {
                    Toast.makeText(getContext(), R.string.facebook_login_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void syncFacebook() {
        // The device id is the only parameter, and downloadFacebookSchedule reads it as params[0].
        // The toast is shown at once, before the background task has finished.
        Utils.executeSafely(new FacebookSyncTask(), new String[]{PreferencesFactory.getGlobalPreferences().getDeviceId()});

        String toast = getString(R.string.toast_facebook_sync);
        Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
    }

    
    /**
     * The username and password boxes come from the inflated layout. The positive button reads
     * them, hides the keyboard and starts a CredentialSyncTask, while the neutral button only
     * closes the dialog.
     */
    private void showLoginDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogView = inflater.inflate(R.layout.my_schedule_login, null);

        String dialogTitle = getString(R.string.syncapp_login_title_dialog);
        String dialogPositive = getString(R.string.facebook_login_button_dialog);
        String dialogNegative = getString(R.string.sync_cancel_button_dialog);

        new AlertDialog.Builder(getActivity())
        .setTitle(dialogTitle)
        .setView(dialogView)
        .setPositiveButton(dialogPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText et_username = (EditText) dialogView.findViewById(R.id.username_box);
                EditText et_password = (EditText) dialogView.findViewById(R.id.password_box);

                String username = et_username.getText().toString();
                String password = et_password.getText().toString();

                // The keyboard is hidden from the username box's window before the task's progress
                // dialog appears.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_username.getWindowToken(), 0);

                CredentialSyncTask task = new CredentialSyncTask(getActivity());
                Utils.executeSafely(task, new String[]{username, password});
            }
        })
        .setNeutralButton(dialogNegative, null)
        .create()
        .show();
    }

    /**
     * doInBackground casts its varargs to String[], which works because syncFacebook passes a
     * String[] as the parameter array.
     */
    private final class FacebookSyncTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            return downloadFacebookSchedule((String[]) params);
        }

        /**
         * Runs on the UI thread only after downloadFacebookSchedule has written every id, so the
         * requested reload sees the new entries.
         */
        @Override
        protected void onPostExecute(Object o) {
            // Make sure to call through
            super.onPostExecute(o);

            // updates the view
            ModelCore.getCore().requestDataSet("MySchedule", MyScheduleSharingFragment.this);
        }

        /**
         * Issues a GET carrying the Facebook id, token, device id and app id, then reads the
         * "UserEvents" array of event ids. A failed download returns before any write. Ids are
         * collected first and saved afterwards, so a parse error keeps those read before it: for
         * [11, 22, "x"], getLong fails on "x", and 11 and 22 are still put on the schedule.
         */
        private Void downloadFacebookSchedule(String... params) {
            String FACEBOOK_USER_ID = returnFacebookId();
            String FACEBOOK_AUTH_TOKEN = getFacebookToken();

            String deviceId = params[0];

            String network_url = PreferencesFactory.getGlobalPreferences().getServerHost();
            network_url += "/api/Schedule.svc/DoStuffSync?fbid=" + FACEBOOK_USER_ID
                    + "&fbtoken=" + FACEBOOK_AUTH_TOKEN
                    + "&udid=" + deviceId
                    + "&app=" + PreferencesFactory.getGlobalPreferences().getActiveAppId();

            InputStream inputStream = Utils.download(network_url);
            if (inputStream == null) {
                Log.e(logTag, "Download failed");
                return null;
            }

            String json = Utils.streamToString(inputStream);
            Utils.closeStream(inputStream);

            ArrayList<Long> bridaniaScheduledEventIds = new ArrayList< >();

            try {
                JSONObject rootObject = new JSONObject(json);

                JSONArray eventsArray = rootObject.getJSONArray("UserEvents");

                for (int i = 0; i < eventsArray.length(); i++) {
                    long eventid = eventsArray.getLong(i);
                    bridaniaScheduledEventIds.add(eventid);
                }
            } catch (JSONException e) {
                Log.e(logTag, "Exception", e);
            }

            // save the sync'd event data to the app's user database
            for (long event_id : bridaniaScheduledEventIds) {
                ScheduledEvent scheduledEvent = new ScheduledEvent(event_id);
                scheduledEvent.putOnScheduleFromSync();
            }

            return null;
        }
    }

    /**
     * Result codes are 0 when this task did not start a sync, 1 for success, 2 for not authorized,
     * 3 for a generic failure and 4 for a bad request; onPostExecute maps each of them to a
     * dialog.
     */
    final class CredentialSyncTask extends AsyncTask<Object, Object, Integer> {
        /**
         * Each task has its own progress dialog, which is shown only when this task claimed the
         * sync.
         */
        private final ProgressDialog progressDialog;
        /**
         * True only when this task set mIsSyncing in onPreExecute. syncWithCredentials returns 0
         * otherwise, so a second task started while one is running ends quietly.
         */
        private boolean syncStarted;
        private Context context;

        public CredentialSyncTask(Context context) {
            this.context = context;
            this.progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return syncWithCredentials((String[]) params);
        }

        /**
         * These dialog strings are loaded from context in onPreExecute and onPostExecute rather
         * than when the task is built.
         */
        protected String progressTitle;
        protected String progressMessage;

        protected String successTitle;
        protected String successMessage;
        protected String okButtonText;

        protected String errorTitle;
        protected String networkFailMessage;
        protected String authFailMessage;
        protected String cancelButtonText;
        protected String retryButtonText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressTitle = context.getString(R.string.facebook_title_dialog);
            progressMessage = context.getString(R.string.facebook_message_dialog);

            // onPreExecute runs on the UI thread, so this check and set cannot interleave between
            // two tasks. For example, if the login button is confirmed twice quickly, the second
            // task sees true, shows nothing and later returns 0.
            if (!mIsSyncing) {
                syncStarted = true;
                mIsSyncing = true;

                progressDialog.setTitle(progressTitle);
                progressDialog.setMessage(progressMessage);
                progressDialog.setIndeterminate(true);
                // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        private Integer syncWithCredentials(String... params) {
            if (!syncStarted) {
                return 0;
            }

            String username = params[0];
            String password = params[1];

            // The query holds only the device and app ids; the credentials travel in the POST
            // body.
            String network_url = PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Schedule.svc/DoStuffSync";
            network_url += "?udid=" + PreferencesFactory.getGlobalPreferences().getDeviceId();
            network_url += "&app=" + PreferencesFactory.getGlobalPreferences().getActiveAppId();

            InputStream inputStream = null;

            DefaultHttpClient client = new DefaultHttpClient(Utils.getHttpConnectionParams());
            HttpPost post = new HttpPost(network_url);

            try {
                // the login goes in the POST body, so the URL carries no password
                post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("username", username),
                        new BasicNameValuePair("password", password)), "UTF-8"));
                HttpResponse response = client.execute(post);

                // Only 200 goes on to read the body. 401 returns 2, 400 returns 4 and any other
                // code returns 3; for example, 500 gives 3.
                int http_code = response.getStatusLine().getStatusCode();

                if (http_code == 401) {
                    return 2; // NOT_AUTHORIZED
                } else if (http_code == 400) {
                    return 4; // BAD_REQUEST
                } else if (http_code != 200) {
                    return 3; // GENERIC_FAILURE
                }

                // Once a body stream exists, the finally block leaves the connection open so the
                // stream can still be read below.
                inputStream = response.getEntity().getContent();

            } catch (ConnectTimeoutException e) {
                Log.e(logTag, "Connection timeout", e);

            } catch (SocketTimeoutException e) {
                Log.e(logTag, "Data timeout", e);

            } catch (IOException e) {
                Log.e(logTag, "IOException", e);

            } catch (Exception e) {
                Log.e(logTag, "Unknown exception while downloading", e);
            } finally {
                // No stream means an early status return or a caught exception, and in those cases
                // the connection manager is shut down here.
                if (inputStream == null) {
                    client.getConnectionManager().shutdown();
                }
            }

            String json = Utils.streamToString(inputStream);
            Utils.closeStream(inputStream);
            // The body has been read into a string, so the connection is no longer needed.
            client.getConnectionManager().shutdown();

            try {
                JSONObject rootObject = new JSONObject(json);

                // "OK" and "NONE" are accepted in any letter case, and anything else returns 3. A
                // missing "Result" key makes getString throw a JSONException, which also returns
                // 3.
                String result_string = rootObject.getString("Result");

                if (result_string.equalsIgnoreCase("OK") || result_string.equalsIgnoreCase("NONE")) {
                    // nothing to do, go on with the parsing

                } else { // catch-all failure case
                    return 3; // GENERIC_FAILURE
                }

                JSONArray eventsArray = rootObject.getJSONArray("UserEvents");

                // Each id is stored as soon as it is read, so a bad entry partway through keeps
                // the earlier ids on the schedule while the task still returns 3.
                for (int i = 0; i < eventsArray.length(); i++) {
                    long event_id = eventsArray.getLong(i);

                    ScheduledEvent scheduledEvent = new ScheduledEvent(event_id);
                    scheduledEvent.putOnScheduleFromSync();
                }

                return 1; // SUCCESS

            } catch (JSONException e) {
                Log.e(logTag, "JSONException", e);
                return 3; // GENERIC_FAILURE
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // A task that never claimed the sync must not clear mIsSyncing or touch the dialog,
            // since another task may own them.
            if (result == 0) {
                // if the user didn't choose to start a sync (or it didn't get initiated somehow), don't display any alert dialogs
                return;
            }

            // sync status is no longer in progress
            mIsSyncing = false;

            progressDialog.dismiss();
            // The random suffix makes this key differ from the plain "MySchedule" key used in
            // onResume and FacebookSyncTask.
            ModelCore.getCore().requestDataSet("MySchedule" + Math.random(), MyScheduleSharingFragment.this);

            successTitle = context.getString(R.string.sync_success_title_dialog);
            successMessage = context.getString(R.string.sync_success_message_dialog);
            okButtonText = context.getString(R.string.sync_ok_button_dialog);

            errorTitle = context.getString(R.string.sync_error_title_dialog);
            networkFailMessage = context.getString(R.string.sync_networkfail_message_dialog);
            String badRequestMessage = context.getString(R.string.sync_badrequest_message_dialog);
            authFailMessage = context.getString(R.string.sync_authfail_message_dialog);
            cancelButtonText = context.getString(R.string.sync_cancel_button_dialog);
            retryButtonText = context.getString(R.string.sync_try_again_button_dialog);

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            if (result == 1) { // SUCCESS

                alert.setTitle(successTitle);
                alert.setMessage(successMessage);
                alert.setPositiveButton(okButtonText, null);

            } else if (result == 3) { // GENERIC_FAILURE

                alert.setTitle(errorTitle);
                alert.setMessage(networkFailMessage);
                alert.setPositiveButton(okButtonText, null);

            } else if (result == 4) { // BAD_REQUEST

                alert.setTitle(errorTitle);
                alert.setMessage(badRequestMessage);
                alert.setPositiveButton(okButtonText, null);

            } else if (result == 2) { // NOT_AUTHORIZED

                alert.setTitle(errorTitle);
                alert.setMessage(authFailMessage);
                alert.setNeutralButton(cancelButtonText, null);

                // Retry calls syncApp, which reopens the login dialog in both sync modes.
                alert.setPositiveButton(retryButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        syncApp();
                    }
                });

            } else {
                // syncWithCredentials returns only 0 to 4, and 0 has already returned above, so
                // with current codes this branch is not reached.
                throw new IllegalStateException("Unknown return code");
            }

            alert.show();
        }
    }

    @Override
    public DataSet load() {
        return reload(null);
    }

    @Override
    public DataSet reload(DataSet dataSet) {

        Database appDatabase = DatabaseFactory.getAppDatabase();
        final Database userDatabase = DatabaseFactory.getUserDatabase();

        // Scheduled ids come from the user database, while the event rows are built from the app
        // database and narrowed by the event type filter.
        ArrayList<Long> eventIds = ScheduledEvent.getScheduledEvents(userDatabase);

        EventsDataSet eventsDataSet = EventsDataSet.makeWithEventIds(eventIds, eventTypeFilter, appDatabase, true);

        // Orders the events by ascending start so the day and time separators follow chronological
        // order.
        Collections.sort(eventsDataSet.eventList, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                return (int) (lhs.getStart() - rhs.getStart());
            }
        });

        // The menu is invalidated on the UI thread, and the activity is checked again inside
        // because the fragment may detach before the runnable runs.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().supportInvalidateOptionsMenu();
                    }
                }
            });
        }

        // Friends' schedules are fetched only while sharing is enabled; otherwise
        // mFriendScheduleList keeps its previous value.
        if (PreferencesFactory.getGlobalPreferences().hasScheduleShareEnabled())
            mFriendScheduleList = ScheduleShareManager.retrieveAllFriendsSchedules();

        return eventsDataSet;
    }

    @Override
    public void process(DataSet dataSet, Object returnValue) {

    }

    @Override
    public void onReady(DataSet dataSet) {
        // Results can arrive after the fragment has detached, so each step that needs the activity
        // checks it first.
        if (getActivity() == null) {
            return;
        }

        EventsDataSet eventsDataSet = (EventsDataSet) dataSet;

        if (adapter != null) {
            adapter.onPause();
        }

        if (getActivity() == null) {
            return;
        }

        // The new adapter gets the fresh events together with whatever friend schedules reload
        // stored.
        adapter = new MyScheduleSharingAdapter(getActivity(), eventsDataSet, mFriendScheduleList);
        adapter.onResume();

        List factories = new ArrayList<>();
        EventDaySeparatorFactory dayFactory = new EventDaySeparatorFactory(getActivity());
        EventTimeSeparatorFactory timeFactory = new EventTimeSeparatorFactory(getActivity());

        // Day separators are added before time separators, so they come first in the list given to
        // SeparatorAdapter.
        factories.add(dayFactory);
        factories.add(timeFactory);

        if (getActivity() == null) {
            return;
        }

        setListAdapter(new SeparatorAdapter<>(adapter, factories));
    }

    public String getFacebookToken(){
        return AccessToken.getCurrentAccessToken().getToken();
    }

    /**
     * Uses the stored facebookId first, then the id of the current Facebook profile, and returns
     * null when neither is available.
     */
    public String returnFacebookId() {
        if (facebookId != null){
            return facebookId;
        }
        Profile currentProfile = Profile.getCurrentProfile();
        if (currentProfile != null) {
            return currentProfile.getId();
        } else {
            return null;
        }
    }
}

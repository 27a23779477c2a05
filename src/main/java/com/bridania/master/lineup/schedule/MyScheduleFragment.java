/*
 * Shows the user's own schedule as a list of events with day and time separator rows, and lets the
 * user pull a saved schedule down from the server. Data goes from the scheduled event ids in the
 * user database through reload, which builds a start-sorted EventsDataSet and the list of days
 * that have events. It then reaches onReady, which wraps that set in an EventsAdapter and
 * SeparatorAdapter and scrolls to today's day. Sync starts at onClickSync and branches by sync
 * mode: a credential login run by LoginSyncTask, a Facebook-based pull run by FacebookSyncTask, or
 * the Nova flow in ScheduleUtils. After a successful sync the data set is requested again, so the
 * list is rebuilt through the same reload and onReady steps.
 */
package com.bridania.master.lineup.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.grid.GridViewFragment;
import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Event;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.facebook.AccessToken;
import com.facebook.Profile;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own DataSet loader: ModelCore calls load or reload to build the data and then
 * onReady to hand the finished set back to this fragment.
 */
public class MyScheduleFragment extends BaseListFragment implements DataSet.DataSetLoader {

    static final String LOG_TAG = MyScheduleFragment.class.getSimpleName();
    /**
     * Used only by getPositionOnDate, to turn each event day's start into a day of the year in
     * this fixed zone.
     */
    private static final TimeZone timeZone = TimeZone.getTimeZone("America/Chicago");

    private EventsAdapter eventsAdapter;
    private ViewFlipper loginFlipper;
    private View syncBannerView;
    private ListView listView;
    private ProgressDialog progressDialog;
    /**
     * Shared by every LoginSyncTask run from this fragment, so a second login started while one is
     * still running skips its request and shows nothing.
     */
    private boolean syncInProgress = false;
    /**
     * Set from the user database when the view is built, and again on every reload.
     */
    private boolean scheduleEmpty = true;
    private FacebookFragment facebookFragment;
    private ScheduleCallback callback;
    protected SeparatorAdapter<Event> mSeparatorAdapter;
    /**
     * List positions of day starts in the separator adapter, filled in onReady. getPositionOnDate
     * returns an index into eventDays that is used to pick from this list, so both lists are
     * expected to follow the same day order.
     */
    protected List<Integer> mScheduleDayArrayIndex = new ArrayList<>();
    /**
     * Distinct days that hold at least one scheduled event, sorted by start time; rebuilt on each
     * reload.
     */
    private List<ScheduleDay> eventDays = new ArrayList<>();
    /**
     * Every festival day from ScheduleDay.getDaysWithEvents; findScheduleDay searches it when
     * mapping an event's start to a day.
     */
    private List<ScheduleDay> scheduleDays = new ArrayList<>();

    public static MyScheduleFragment newInstance() {
        MyScheduleFragment fragment = new MyScheduleFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity's ScheduleCallback, used only for the lineup button in onClick.
        callback = castActivity(ScheduleCallback.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The Facebook helper fragment is fetched once here and reused by the Facebook sync dialog
        // for logins.
        facebookFragment = FacebookFragment.getInstance(getFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_schedule_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read before the list is set up; reload sets this flag again whenever the data set loads.
        scheduleEmpty = ScheduledEvent.getScheduledEvents(DatabaseFactory.getUserDatabase()).isEmpty();
        listView = getListView();

        // Login Flipper
        loginFlipper = (ViewFlipper) view.findViewById(R.id.login_required_flipper);
        // Picks the flipper child from the current login and sync settings before any data has
        // loaded.
        updateLoginFlipper();

        // Show the sync banner when the sync mode calls for it and the user isn't synced yet
        if((GlobalPreferences.SyncMode.DO_STUFF == PreferencesFactory.getGlobalPreferences().getSyncMode() && PreferencesFactory.getGlobalPreferences().hasSyncBanner())
                || (GlobalPreferences.SyncMode.NOVA == PreferencesFactory.getGlobalPreferences().getSyncMode() && !PreferencesFactory.getActiveAppPreferences().isNovaSyncLoggedIn())) {

            // The adapter is cleared before addHeaderView because older ListView versions throw if
            // a header is added after an adapter is set.
            setListAdapter(null);
            syncBannerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.my_schedule_sync_banner, null);
            listView.addHeaderView(syncBannerView, null, false);
            view.findViewById(R.id.my_schedule_empty_sync_banner).setVisibility(View.VISIBLE);
            // The sponsor banner and the empty-state sync button both start the sync flow through
            // onClick.
            registerForClickListener(R.id.empty_sponsor_banner);
            registerForClickListener(R.id.my_schedule_empty_sync_button);
        }

        // When a sponsor banner is due, any adapter already set is taken off, the header is added,
        // and then the same adapter is put back, keeping the header-before-adapter order.
        if (shouldShowSponsorBanner()) {
            ListAdapter adapter = null;

            if (getListAdapter() != null) {
                adapter = getListAdapter();
                setListAdapter(null);
            }

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View header = inflater.inflate(R.layout.sponsor_banner, null);
            getListView().addHeaderView(header, null, false);

            if (adapter != null) {
                setListAdapter(adapter);
            }
        }

        progressDialog = new ProgressDialog(getActivity());
        // my_schedule_empty_sync_banner is registered here, but onClick only handles lineup_button
        // and the two sync ids itself, so this id goes to the base class.
        registerForClickListener(R.id.lineup_button, R.id.my_schedule_empty_sync_banner);
    }

    @Override
    public void onClick(View view) {
        // Routes by view id: the lineup button goes to the host callback, the empty-state sync
        // button and the sponsor banner start onClickSync, and any other id falls through to the
        // base class.
        int id = view.getId();
        if (id == R.id.lineup_button) {
            callback.onClickLineup();
        } else if (id == R.id.my_schedule_empty_sync_button || id == R.id.empty_sponsor_banner) {
            onClickSync();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Child 0 is shown when sync mode is NONE, when the schedule needs no login, or when the user
     * is already logged in; otherwise child 1 is shown. Example: mode DO_STUFF, login required and
     * not logged in gives child 1.
     */
    private void updateLoginFlipper() {
        if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.NONE
                || !PreferencesFactory.getGlobalPreferences().requiresLoginForSchedule()
                || PreferencesFactory.getGlobalPreferences().isSchedLoggedIn()
                ) {
            loginFlipper.setDisplayedChild(0);
        } else {
            loginFlipper.setDisplayedChild(1);
        }
    }

    @Override
    public void onPause() {
        // The adapter only exists after onReady has run at least once, so it may still be null
        // here.
        if (eventsAdapter != null){
            eventsAdapter.onPause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the sponsor and the schedule data are refreshed on every resume, so changes made on
        // other screens show up when the user returns.
        loadSponsor();
        loadMyScheduleData();
    }

    protected void loadMyScheduleData() {
        // Redraws the existing adapter right away, so rows reflect current data until the new data
        // set arrives in onReady.
        if (eventsAdapter != null) {
            eventsAdapter.notifyDataSetChanged();
        }

        // Uses the fixed key "MySchedule"; the post-sync paths add a random number to this key, so
        // their requests never use the same key as this one.
        ModelCore.getCore().requestDataSet("MySchedule", this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The grid menu item is added only when grid view is turned on for the active app.
        if (PreferencesFactory.getActiveAppPreferences().isGridViewEnabled()) {
            inflater.inflate(R.menu.shared_gridview_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_gridview) {
            // Opens the grid screen in its my-schedule mode instead of the full lineup.
            startActivity(GridViewActivity.createIntent(this.getActivity(), GridViewFragment.MODE_MY_SCHEDULE));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void loadSponsor() {
        // The image belongs to the sponsor header that onViewCreated adds, so it is absent when no
        // banner header was added, and the method returns early.
        ImageView sponsorImage = (ImageView) getView().findViewById(R.id.sponsor_banner);
        if (sponsorImage == null) {
            return;
        }

        if (shouldShowSponsorBanner()) {
            sponsorImage.setVisibility(View.VISIBLE);
            // Each call asks SponsorsCache for the next sponsor, so each resume can show a
            // different one.
            SponsorsCache.setupNextSponsor(sponsorImage, this.getActivity());
        } else {
            sponsorImage.setVisibility(View.GONE);
        }
    }

    protected boolean shouldShowSponsorBanner() {
        // All three must hold: the cache has sponsors, sync mode is NONE, and sponsors are enabled
        // for the lineup. Any sync mode other than NONE hides the sponsor banner.
        return SponsorsCache.hasSponsors()
                && PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.NONE
                && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        //if id is -1, this is the header view.
        if (id == -1) return;
        // The row id is taken as an event id and looked up through ModelCore; any failure, such as
        // a failed cast or lookup, is only printed and no screen opens.
        try {
            Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, id);
            long artistId = event.getArtistId();
            // In FEST_TOUR mode the tour event screen opens; in every other mode the artist screen
            // opens with the event id attached.
            if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                startActivity(TourEventDetailActivity.createEventIntent(getActivity(), artistId, id));
            } else {
                startActivity(ArtistDetailActivity.createEventIntent(getActivity(), artistId, id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickSync() {

        // With no network, a plain alert is shown and no sync runs.
        if (Utils.hasNetwork(getActivity())) {
            // Once the prompt has been shown and the lineup sync prompt is on, syncApp runs
            // directly and the choice dialog is skipped.
            if (PreferencesFactory.getGlobalPreferences().hasSyncPromptShown() && PreferencesFactory.getGlobalPreferences().hasLineupSyncPromptEnabled()) {
                syncApp();
            } else {
                // FACEBOOK and DO_STUFF share the dialog that offers a server sync or a Facebook
                // sync; NOVA opens its own login; any other mode, NONE included, does nothing.
                switch (PreferencesFactory.getGlobalPreferences().getSyncMode()) {
                    case FACEBOOK:
                    case DO_STUFF:
                        showFacebookSyncDialog();
                        break;
                    case NOVA:
                        showNovaLoginDialog();
                        break;
                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setMessage("You must have an internet connection to Sync your schedule.").setNeutralButton("OK", null).create().show();
        }
    }

    /**
     * The positive button goes to syncApp, which handles the login to the schedule server; the
     * Facebook button syncs through the Facebook account instead.
     */
    private void showFacebookSyncDialog() {
        String message = getString(R.string.schedule_sync_message, PreferencesFactory.getGlobalPreferences().getFestivalName());

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity())
            .setTitle(PreferencesFactory.getGlobalPreferences().getFestivalName())
            .setMessage(message)
            .setPositiveButton(PreferencesFactory.getGlobalPreferences().getPostiveAlertButton(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    syncApp();
                }
            });

        builder.setNegativeButton(getString(R.string.facebook), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the Facebook session already exists, the sync starts at once; otherwise it
                // starts only after a finished login, and a cancel or error leaves the schedule as
                // it is.
                if(PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()){
                    syncFacebook();
                }else {
                    facebookFragment.loginWithCallback(new FacebookFragment.FacebookCallbackListener() {
                        @Override
                        public void onFinished() {
                            syncFacebook();
                        }

                        @Override
                        public void onCanceled() {
                            Log.e(LOG_TAG, getString(R.string.facebook_login_cancelled));
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(getContext(), R.string.facebook_login_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });


        builder.show();
    }

    /**
     * The dialog view and strings are prepared first, but nothing is shown when a Nova login is
     * already stored.
     */
    private void showNovaLoginDialog() {

        final View loginView = LayoutInflater.from(getActivity()).inflate(R.layout.my_schedule_login, null);
        String loginTitle = getString(R.string.syncapp_login_title_dialog);
        String loginButtonText = getString(R.string.facebook_login_button_dialog);
        String cancelButtonText = getString(R.string.sync_cancel_button_dialog);

        if(PreferencesFactory.getActiveAppPreferences().isNovaSyncLoggedIn()){
            return;
        }

        new AlertDialog.Builder(this.getActivity())
                .setTitle(loginTitle)
                .setView(loginView)
                .setPositiveButton(loginButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        EditText usernameBox = (EditText) loginView.findViewById(R.id.username_box);
                        EditText passwordBox = (EditText) loginView.findViewById(R.id.password_box);

                        String username = usernameBox.getText().toString();
                        String password = passwordBox.getText().toString();

                        // The typed credentials are saved to preferences before the sync runs, so
                        // they stay saved even if the server rejects them.
                        PreferencesFactory.getActiveAppPreferences().setNovaSyncUsername(username);
                        PreferencesFactory.getActiveAppPreferences().setNovaSyncPassword(password);

                        // The soft keyboard is closed before the progress dialog covers the
                        // screen.
                        InputMethodManager imm = (InputMethodManager) MyScheduleFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(usernameBox.getWindowToken(), 0);

                        syncNovaScheduleWithLoadingDialog(getContext());
                    }
                })
                .setNeutralButton(cancelButtonText, null)
                .create().show();

    }

    /**
     * Shows a progress dialog that can't be cancelled, runs the Nova sync, and then shows a result
     * dialog chosen by the status code.
     */
    public void syncNovaScheduleWithLoadingDialog(final Context context) {

        final ProgressDialog progressDialog = new ProgressDialog(context);

        String progressTitle = context.getString(R.string.facebook_title_dialog);
        String progressMessage = context.getString(R.string.facebook_message_dialog);

        progressDialog.setTitle(progressTitle);
        progressDialog.setMessage(progressMessage);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ScheduleUtils.syncNovaSchedule(new ScheduleUtils.OnNovaSyncListener() {
            @Override
            public void onSyncFinished(int status) {

                // If the fragment has left its activity by the time the sync finishes, no dialog
                // is built and the list is not reloaded.
                if (getActivity() == null) {
                    return;
                }

                progressDialog.dismiss();

                String okButtonText = context.getString(R.string.sync_ok_button_dialog);
                String errorTitle = context.getString(R.string.sync_error_title_dialog);
                String cancelButtonText = context.getString(R.string.sync_cancel_button_dialog);

                AlertDialog.Builder dialog = new AlertDialog.Builder(MyScheduleFragment.this.getActivity());

                // On success the sync banner header is removed, if it was added, and the data set
                // is reloaded under a new random key.
                if (status == ScheduleUtils.SYNC_SUCCESSFUL) {

                    if (syncBannerView != null) {
                        getListView().removeHeaderView(syncBannerView);
                    }

                    String successTitle = context.getString(R.string.sync_success_title_dialog);
                    String successMessage = context.getString(R.string.sync_success_message_dialog);

                    dialog = dialog.setTitle(successTitle).setMessage(successMessage).setPositiveButton(okButtonText, null);

                    ModelCore.getCore().requestDataSet("MySchedule" + Math.random(), MyScheduleFragment.this);
                } else if (status == ScheduleUtils.SYNC_FAILED) {
                    String networkFailMessage = context.getString(R.string.sync_networkfail_message_dialog);
                    dialog = dialog.setTitle(errorTitle).setMessage(networkFailMessage).setPositiveButton(okButtonText, null);
                } else if (status == ScheduleUtils.SYNC_INVALID_CREDENTIALS) {
                    String authFailMessage = context.getString(R.string.sync_authfail_message_dialog);
                    String tryAgainButtonText = context.getString(R.string.sync_try_again_button_dialog);

                    dialog = dialog.setTitle(errorTitle).setMessage(authFailMessage).setNeutralButton(cancelButtonText, null)
                            .setPositiveButton(tryAgainButtonText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showNovaLoginDialog();
                                }
                            });
                } else {
                    // Only the three known ScheduleUtils status codes are handled; any other value
                    // throws here on the callback's thread.
                    throw new IllegalStateException("Unknown return code");
                }

                dialog.show();
            }
        });
    }

    /**
     * Runs the same Nova sync with no dialogs: failures are silent and only a success, while still
     * attached, reloads the list.
     */
    public void syncNovaScheduleWithoutLoadingDialog() {

        ScheduleUtils.syncNovaSchedule(new ScheduleUtils.OnNovaSyncListener() {
            @Override
            public void onSyncFinished(int status) {
                if (status == ScheduleUtils.SYNC_SUCCESSFUL) {

                    if (getActivity() == null) {
                        return;
                    }
                    ModelCore.getCore().requestDataSet("MySchedule" + Math.random(), MyScheduleFragment.this);
                }
            }
        });
    }

    /**
     * With stored schedule-sync credentials, the login task starts at once with them; otherwise a
     * login dialog collects them first.
     */
    private void showScheduleLoginDialog() {

        final View loginView = LayoutInflater.from(this.getActivity()).inflate(R.layout.my_schedule_login, null);
        String loginTitle = getString(R.string.syncapp_login_title_dialog);
        String loginButtonText = getString(R.string.facebook_login_button_dialog);
        String cancelButtonText = getString(R.string.sync_cancel_button_dialog);

        if(PreferencesFactory.getActiveAppPreferences().isScheduleSyncLoggedIn()){
            String username = PreferencesFactory.getActiveAppPreferences().getScheduleSyncUsername();
            String password = PreferencesFactory.getActiveAppPreferences().getScheduleSyncPassword();

            LoginSyncTask task = new LoginSyncTask(getActivity());

            // The array holds the username first and the password second, the order runLogin reads
            // them in.
            Utils.executeSafely(task, new String [] {username, password});

        }else {
            new AlertDialog.Builder(this.getActivity())
                    .setTitle(loginTitle)
                    .setView(loginView)
                    .setPositiveButton(loginButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            EditText usernameBox = (EditText) loginView.findViewById(R.id.username_box);
                            EditText passwordBox = (EditText) loginView.findViewById(R.id.password_box);

                            String username = usernameBox.getText().toString();
                            String password = passwordBox.getText().toString();

                            InputMethodManager imm = (InputMethodManager) MyScheduleFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(usernameBox.getWindowToken(), 0);

                            LoginSyncTask task = new LoginSyncTask(MyScheduleFragment.this.getActivity());

                            Utils.executeSafely(task, new String[]{username, password});
                        }
                    })
                    .setNeutralButton(cancelButtonText, null)
                    .create().show();
        }
    }

    /**
     * Runs the DO_STUFF server login off the main thread and maps its integer result to a dialog.
     * Return codes: 0 means skipped because a sync was already running, 1 success, 2 rejected
     * credentials, 3 network or response failure, 4 bad request.
     */
    final class LoginSyncTask extends AsyncTask<String, Void, Integer> {

        private Context context;

        /**
         * Built from the fragment's activity when the task object is created, so the task must be
         * created while the fragment is attached.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(MyScheduleFragment.this.getActivity());
        private String progressTitle;
        private String progressMessage;
        private String successTitle;
        private String successMessage;
        private String okButtonText;
        private String errorTitle;
        private String networkFailMessage;
        private String authFailMessage;
        private String cancelButtonText;
        private String tryAgainButtonText;
        private boolean syncStarted;

        public LoginSyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressTitle = context.getString(R.string.facebook_title_dialog);
            progressMessage = context.getString(R.string.facebook_message_dialog);

            // Only the first task to arrive sets syncStarted; a task started while another runs
            // leaves it false, so runLogin returns 0 and onPostExecute shows nothing.
            if (!syncInProgress) {
                syncStarted = true;
                syncInProgress = true;
                progressDialog.setTitle(progressTitle);
                progressDialog.setMessage(progressMessage);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected final Integer doInBackground(String... params) {
            return runLogin(params);
        }

        @Override
        protected void onPostExecute(Integer returnCode) {
            super.onPostExecute(returnCode);

            // A result of 0 comes only from a skipped run, and leaves the shared flag and the
            // other task's dialog alone.
            if (returnCode != 0) {
                syncInProgress = false;
                progressDialog.dismiss();
                // The list is reloaded for every result other than 0, failures included, using a
                // random key that differs from the plain "MySchedule" one.
                ModelCore.getCore().requestDataSet("MySchedule" + Math.random(), MyScheduleFragment.this);

                successTitle = context.getString(R.string.sync_success_title_dialog);
                successMessage = context.getString(R.string.sync_success_message_dialog);
                okButtonText = context.getString(R.string.sync_ok_button_dialog);

                errorTitle = context.getString(R.string.sync_error_title_dialog);
                networkFailMessage = context.getString(R.string.sync_networkfail_message_dialog);
                String badRequestMessage = context.getString(R.string.sync_badrequest_message_dialog);
                authFailMessage = context.getString(R.string.sync_authfail_message_dialog);
                cancelButtonText = context.getString(R.string.sync_cancel_button_dialog);
                tryAgainButtonText = context.getString(R.string.sync_try_again_button_dialog);

                AlertDialog.Builder dialog = new AlertDialog.Builder(MyScheduleFragment.this.getActivity());

                // Codes 1 and 3 to 4 get a single OK button; code 2 adds a try-again that goes
                // back through syncApp and so to the login dialog.
                if (returnCode == 1) {
                    dialog = dialog.setTitle(successTitle).setMessage(successMessage).setPositiveButton(okButtonText, null);
                } else if (returnCode == 3) {
                    dialog = dialog.setTitle(errorTitle).setMessage(networkFailMessage).setPositiveButton(okButtonText, null);
                } else if (returnCode == 4) {
                    dialog = dialog.setTitle(errorTitle).setMessage(badRequestMessage).setPositiveButton(okButtonText, null);
                } else if (returnCode == 2) {
                    dialog = dialog.setTitle(errorTitle).setMessage(authFailMessage).setNeutralButton(cancelButtonText, null)
                            .setPositiveButton(tryAgainButtonText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    syncApp();
                                }
                            });
                } else {
                    throw new IllegalStateException("Unknown return code");
                }

                dialog.show();
            }
        }

        private Integer runLogin(String... params) {
            // A skipped run makes no network request at all.
            if (!syncStarted) return 0;

            // Creating a connection
            String username = params[0];
            String password = params[1];
            // The device id and active app id go in the URL query, each passed through
            // encodeQueryValue.
            String udid = PreferencesFactory.getGlobalPreferences().getDeviceId();
            String app = String.valueOf(PreferencesFactory.getGlobalPreferences().getActiveAppId());
            String url = PreferencesFactory.getGlobalPreferences().getServerHost() + "" +
                    "/api/Schedule.svc/DoStuffSync?udid=" + encodeQueryValue(udid) + "&app=" + encodeQueryValue(app);

            DefaultHttpClient httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());
            HttpPost postRequest = new HttpPost(url);

            HttpResponse response;
            InputStream stream = null;

            try {
                // The login goes in the POST body, so the URL carries no password
                postRequest.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("username", username),
                        new BasicNameValuePair("password", password)), "UTF-8"));
                // Status codes are checked before the body is read: 401 gives 2, 400 gives 4, and
                // any other non-200 code gives 3.
                response = httpClient.execute(postRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 401) { // 401 Unauthorized
                    return 2;
                } else if (statusCode == 400) { // 400 Bad Request
                    return 4;
                } else if (statusCode != 200) { // 200 OK
                    return 3;
                }

                stream = response.getEntity().getContent();

                // Credentials are saved only after a 200 response, and only when the preferences
                // don't already report a logged-in schedule sync, so stored values are not
                // overwritten.
                if(!PreferencesFactory.getActiveAppPreferences().isScheduleSyncLoggedIn()){
                    PreferencesFactory.getActiveAppPreferences().setScheduleSyncUsername(username);
                    PreferencesFactory.getActiveAppPreferences().setScheduleSyncPassword(password);
                }

            } catch (ConnectTimeoutException e) {
                Log.e(LOG_TAG, "Connection timeout", e);
            } catch (SocketTimeoutException e) {
                Log.e(LOG_TAG, "Data timeout", e);
            } catch (IOException e) {
                Log.e(LOG_TAG, "IOException", e);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Unknown exception while downloading schedule sync", e);
            } finally {
                // When no stream was obtained, because of an early return or an exception, the
                // connection manager is shut down here; otherwise it is shut down after the body
                // has been read below.
                if (stream == null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }

            // Finished downloading content as an InputStream
            String content = Utils.streamToString(stream);
            Utils.closeStream(stream);
            httpClient.getConnectionManager().shutdown();
            try {
                JSONObject root = new JSONObject(content);
                // The body must be a JSON object whose "Result" is "OK" or "NONE", in any case;
                // any other value gives 3 before any event is scheduled.
                String result = root.getString("Result");

                if (!result.equalsIgnoreCase("OK") && !result.equalsIgnoreCase("NONE")) {
                    return 3;
                }

                JSONArray idArray = root.getJSONArray("UserEvents");
                // Each id in "UserEvents" is put on the schedule one at a time, so a parse error
                // partway through keeps the ids already added and returns 3.
                for (int i = 0; i < idArray.length(); ++i) {
                    long id = idArray.getLong(i);
                    ScheduledEvent scheduledEvent = new ScheduledEvent(id);
                    scheduledEvent.putOnScheduleFromSync();
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "JSONException", e);
                return 3;
            }

            return 1;
        }
    }

    @Override
    public DataSet load() {
        // A first load uses the same path as a reload, with no earlier set.
        return reload(null);
    }

    @Override
    public DataSet reload(DataSet old) {
        Database appDatabase = DatabaseFactory.getAppDatabase();
        // The ids come from the user database; an empty list still builds an empty set and marks
        // the schedule empty.
        List<Long> eventIds = ScheduledEvent.getScheduledEvents(DatabaseFactory.getUserDatabase());

        if (eventIds.isEmpty()) {
            scheduleEmpty = true;
        } else {
            scheduleEmpty = false;
        }

        EventsDataSet set = EventsDataSet.makeWithEventIds(eventIds, appDatabase);
        // Events are sorted by ascending start time so day and time separators fall in order.
        Collections.sort(set.eventList, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                return (int) (lhs.getStart() - rhs.getStart());
            }
        });

        // scheduleDays must be filled before the loop, because findScheduleDay searches it.
        scheduleDays = ScheduleDay.getDaysWithEvents();
        eventDays.clear();
        ScheduleDay day;

        for (Event event : set.eventList) {
            try {
                // Each event maps to one day, and a day is added only once. If scheduleDays is
                // empty, findScheduleDay throws, and the catch prints the error and skips that
                // event.
                day = findScheduleDay(event.getStart());

                if (!eventDays.contains(day)) {
                    eventDays.add(day);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Days are sorted by start so their order matches the order of the events, which
        // getPositionOnDate and mScheduleDayArrayIndex both rely on.
        Collections.sort(eventDays, new Comparator<ScheduleDay>() {
            @Override
            public int compare(ScheduleDay lhs, ScheduleDay rhs) {

                return Long.compare(lhs.getStart(), rhs.getStart());
            }
        });

        return set;
    }


    @Override
    public void process(DataSet model, Object o) {

    }

    @Override
    public void onReady(DataSet dataSet) {
        // The set may arrive after the fragment has left its activity; nothing is built in that
        // case.
        if (getActivity() == null) {
            return;
        }

        EventsDataSet set = (EventsDataSet) dataSet;

        // The old adapter is paused before it is replaced, and the new one is resumed, keeping the
        // pause and resume calls paired.
        if (eventsAdapter != null) {
            eventsAdapter.onPause();
        }
        eventsAdapter = new EventsAdapter(set);
        eventsAdapter.onResume();

        List separators = new ArrayList<>();
        EventDaySeparatorFactory dayFactory = new EventDaySeparatorFactory(getActivity());
        EventTimeSeparatorFactory timeFactory = new EventTimeSeparatorFactory(getActivity());

        // The day separator factory is added before the time factory.
        separators.add(dayFactory);
        separators.add(timeFactory);

        mSeparatorAdapter = new SeparatorAdapter<>(eventsAdapter, separators);
        mScheduleDayArrayIndex.clear();

        // Records each position where the item at i and the item at i + 1 are both null. These
        // positions are used as the scroll targets for days.
        for (int i = 0; i < mSeparatorAdapter.getCount(); i++) {
            if (mSeparatorAdapter.getItem(i) == null && mSeparatorAdapter.getItem(i + 1) == null) {
                mScheduleDayArrayIndex.add(i);
            }
        }

        setListAdapter(new SeparatorAdapter<>(eventsAdapter, separators));

        // getPositionOnDate returns an index into eventDays. Index 0 means either the first day or
        // no match, so no scroll happens in that case; otherwise the list jumps to that day's
        // recorded position, shifted past the header rows.
        int index  = getPositionOnDate(TimeUtils.getCurrentCalendar());
        if (index != 0) {
            getListView().setSelection(mScheduleDayArrayIndex.get(index) + getListView().getHeaderViewsCount());
        }

        updateLoginFlipper();
    }

    public void syncFacebook(){
        // The device id is the only argument passed to the task; the Facebook id and token are
        // read inside it.
        Utils.executeSafely(new FacebookSyncTask(), new String[]{PreferencesFactory.getGlobalPreferences().getDeviceId()});
        String toastSyncing = getString(R.string.toast_facebook_sync);
        Toast.makeText(getActivity(), toastSyncing, Toast.LENGTH_LONG).show();
    }

    protected void syncApp() {
        // Only FACEBOOK and DO_STUFF lead to the schedule login; these modes also mark the sync
        // prompt as shown, so onClickSync can later skip its dialog.
        switch(PreferencesFactory.getGlobalPreferences().getSyncMode()) {
            case FACEBOOK:
            case DO_STUFF:
                PreferencesFactory.getGlobalPreferences().setSyncPromptShown(true);
                showScheduleLoginDialog();
                break;
        }
    }

    /**
     * Pulls the user's event ids using the Facebook id and token, then reloads the list on the
     * main thread.
     */
    private final class FacebookSyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected final Void doInBackground(String... params) {
            return syncScheduleFromServer(params);
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The reload runs whether or not the download or the parsing worked.
            ModelCore.getCore().requestDataSet("MySchedule", MyScheduleFragment.this);
        }

        private Void syncScheduleFromServer(String... params) {
            String fbId = getFacebookId();
            String fbToken = getFacebookToken();
            String udid = params[0];

            // Creating a connection
            String app = String.valueOf(PreferencesFactory.getGlobalPreferences().getActiveAppId());
            // Each value is encoded; a missing profile yields a null id, which encodeQueryValue
            // sends as the text "null".
            String url = PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Schedule.svc/DoStuffSync?fbid=" + encodeQueryValue(fbId) +
                    "&fbtoken=" + encodeQueryValue(fbToken) + "&udid=" + encodeQueryValue(udid) + "&app=" + encodeQueryValue(app);

            // A null stream means the download failed, so nothing is scheduled and the method
            // returns at once.
            InputStream stream = Utils.download(url);
            if (stream == null) {
                Log.e(LOG_TAG, "Download failed");
                return null;
            }

            // Finished downloading content as an InputStream
            String content = Utils.streamToString(stream);
            Utils.closeStream(stream);

            // Ids are collected first and scheduled after parsing, so a JSONException partway
            // through still schedules the ids read before it.
            ArrayList<Long> ids = new ArrayList<>();
            try {
                JSONObject root = new JSONObject(content);
                JSONArray idArray = root.getJSONArray("UserEvents");
                for (int i = 0; i < idArray.length(); ++i) {
                    long id = idArray.getLong(i);
                    ids.add(id);
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Exception", e);
            }

            for (long id : ids) {
                ScheduledEvent scheduledEvent = new ScheduledEvent(id);
                scheduledEvent.putOnScheduleFromSync();
            }

            return null;
        }
    }

    public String getFacebookId() {
        Profile profile = Profile.getCurrentProfile();

        // Returns null when no Facebook profile is loaded.
        if(profile != null){
            return profile.getId();
        } else {
            return null;
        }
    }

    private static String encodeQueryValue(String value) {
        try {
            // String.valueOf turns null into "null" before encoding; for example "a b&c" becomes
            // "a+b%26c". UTF-8 is a charset every Java runtime must support, so the catch only
            // wraps the checked exception.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getFacebookToken() {
        // Reads the token from the current Facebook access token.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken.getToken();
    }

    /**
     * Returns the index of the first event day whose day of the year, in the fixed time zone, is
     * on or after the given calendar's day. Example: day starts falling on days 150, 151 and 152
     * with today at 151 give 1; if today is after all of them, it returns 0.
     */
    public int getPositionOnDate(Calendar calendar) {
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        for (int i = 0; i < eventDays.size(); i++) {
            ScheduleDay day = eventDays.get(i);
            // The parameter is reused for each day's start, so currentDay must be read before the
            // loop.
            calendar = Calendar.getInstance(timeZone);
            // Day starts are stored in seconds, so they are scaled to milliseconds here.
            calendar.setTimeInMillis(day.getStart() * 1000L);
            if (currentDay <= calendar.get(Calendar.DAY_OF_YEAR)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the first day whose start and end, both inclusive, contain the time. Example: with
     * days 100 to 199 and 200 to 299, a start of 250 gives the second day.
     */
    private ScheduleDay findScheduleDay(long start) {
        for (ScheduleDay day : scheduleDays) {
            if (day.getStart() <= start && start <= day.getEnd()) {
                return day;
            }
        }

        // A time outside every day falls back to the first day, so such events group under it; an
        // empty scheduleDays throws here.
        return scheduleDays.get(0);
    }
}

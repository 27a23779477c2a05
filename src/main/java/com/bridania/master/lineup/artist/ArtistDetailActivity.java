/*
 * Hosts an artist profile fragment and turns the fragment's tap callbacks into screens for stages,
 * maps, event types, participants, reviews, audio players and web pages. The static factories put
 * the artist id, an optional event id and an optional event-type filter into intent extras.
 * createProfileFragment reads those extras back, passes them to the fragment, and keeps the filter
 * in eventTypeFilteringManager. onClickStage and onClickParticipants later forward that same
 * filter to the next screen, so they rely on createProfileFragment having run first.
 */
package com.bridania.master.lineup.artist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventReviewActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.participant.ParticipantsActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.web.WebActivity;

public class ArtistDetailActivity extends ProfileActivity implements ArtistDetailFragment.Callback {

    private static final String LOG_TAG = ArtistDetailActivity.class.getSimpleName();

    protected static final String EXTRA_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";
    protected static final String EXTRA_SPECIFIC_EVENT_REQUEST = "SHOW_SPECIFIC_EVENT";
    /**
     * Fallback used when an intent carries no artist or event id, so the fragment can tell an
     * absent value from a real id.
     */
    public static final long NO_ID = -1;

    /**
     * Created in createProfileFragment and null before that; onClickStage and onClickParticipants
     * read it to pass the current filter on.
     */
    private EventTypeFilteringManager eventTypeFilteringManager;

    @Override
    public ProfileFragment createProfileFragment() {
        Bundle extras = getIntent().getExtras();

        // NO_ID is passed as the fallback for both ids, so intents from createArtistIntent come
        // through with specificEventId equal to NO_ID.
        long startingArtistId = BundleChecker.getExtra(EXTRA_OPEN_ARTIST_REQUEST, NO_ID, extras);
        long specificEventId = BundleChecker.getExtra(EXTRA_SPECIFIC_EVENT_REQUEST, NO_ID, extras);
        // These plain string keys match the ones the four- and five-argument factories write; when
        // they are absent, Bundle returns null for both values.
        long[] eventTypeIds = extras.getLongArray("event_type_filter_ids");
        String eventFilterType = extras.getString("event_filter_type");

        // Kept on the activity so later taps forward exactly the filter this screen was opened
        // with.
        eventTypeFilteringManager = new EventTypeFilteringManager(eventTypeIds, eventFilterType);

        return ArtistDetailFragment.newInstance(startingArtistId, specificEventId, eventTypeIds, eventFilterType);
    }

    public static Intent createArtistIntent(Context c, long artistId) {
        // The target class comes from LaunchManager for the given context rather than being fixed
        // to this class; every factory below does the same.
        Intent intent = new Intent(c, LaunchManager.getArtistDetailClass(c));
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        return intent;
    }

    public static Intent createArtistIntent(Context c, long artistId, long[] eventTypeFilterIds, String eventFilterType) {
        Intent intent = new Intent(c, LaunchManager.getArtistDetailClass(c));
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        intent.putExtra("event_type_filter_ids", eventTypeFilterIds);
        intent.putExtra("event_filter_type", eventFilterType);
        return intent;
    }

    public static Intent createEventIntent(Context c, long artistId, long eventId) {
        Intent intent = new Intent(c, LaunchManager.getArtistDetailClass(c));
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        intent.putExtra(EXTRA_SPECIFIC_EVENT_REQUEST, eventId);
        return intent;
    }

    public static Intent createEventIntent(Context c, long artistId, long eventId, long[] eventTypeFilterIds, String eventFilterType) {
        Intent intent = new Intent(c, LaunchManager.getArtistDetailClass(c));
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        intent.putExtra(EXTRA_SPECIFIC_EVENT_REQUEST, eventId);
        intent.putExtra("event_type_filter_ids", eventTypeFilterIds);
        intent.putExtra("event_filter_type", eventFilterType);
        return intent;
    }

    /**
     * Deliberately has an empty body, so schedule taps have no effect in this activity.
     */
    @Override
    public void onClickSchedule(long eventId, long artistId, boolean inSchedule) {}

    @Override
    public void onClickStage(long stageId) {

        Intent stageIntent = null;

        // When the profile map preference is on, a map or geo intent is built from the stage's
        // stored address; otherwise StageActivity opens with the current filter.
        if (PreferencesFactory.getActiveAppPreferences().shouldProfileShowMap()) {
            try {
                stageIntent = new Intent();
                // Any exception from this lookup or from the address query is caught below, and
                // the method returns without starting anything.
                Stage stage = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, stageId);

                StageAddress stageAddress = ModelQueries.getStageAddressFromStageId(DatabaseFactory.getAppDatabase(), stage.getId());

                if (stageAddress != null) {
                    String formattedAddress = stageAddress.createAddressLine1() + ", " + stageAddress.createAddressLine2();
                    Stage.Coordinates coordinates = stage.getCoordinates(stageAddress);

                    // A single active ProFest configuration is enough to prefer the in-app map, so
                    // the loop stops at the first one.
                    boolean hasProfestMap = false;
                    for (MapConfiguration config : MapConfiguration.LOADER.loadAllActive()) {
                        if (config.getConfigurationType() == MapConfiguration.ConfigurationType.ProFest) {
                            hasProfestMap = true;
                            break;
                        }
                    }

                    // Order of choice: a ProFest map with valid coordinates opens MapTabActivity,
                    // and invalid coordinates open nothing; without one, a non-empty address opens
                    // a geo URI queried by address, then valid coordinates open a geo URI labelled
                    // with the stage name, and otherwise nothing opens.
                    if (hasProfestMap) {
                        if (coordinates.areValid()) {
                            stageIntent.setClass(this, MapTabActivity.class);
                            stageIntent.putExtra("ModelType", "Stage");
                            stageIntent.putExtra("ModelId", stage.getId());
                            stageIntent.putExtra("show_location", true);
                            stageIntent.putExtra("disable_main_menu", true);
                        } else {
                            return;
                        }
                    } else if (!TextUtils.isEmpty(formattedAddress)) {
                        // With coordinates 52.5 and 13.4 the URI becomes geo:52.5,13.4?q= followed
                        // by the address text, with spaces and commas escaped by Uri.encode.
                        stageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinates.lat + "," + coordinates.lon + "?q=" + Uri.encode(stageAddress.toString())));
                    } else if (coordinates.areValid()) {
                        // With coordinates 52.5 and 13.4 and a stage named Main Stage this yields
                        // geo:52.5,13.4?q=52.5,13.4(Main Stage), so the map pin carries the stage
                        // name.
                        stageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinates.lat + "," + coordinates.lon + "?q=" + coordinates.lat + "," + coordinates.lon +  "(" + stage.getName() + ")"));
                    } else {
                        return;
                    }
                } else {
                    // Without a stored address there is nothing to show, so no activity is started.
                    return;
                }
            } catch (Exception exception) {
                // Stack trace is printed and no activity is started, so a failed lookup leaves the
                // user on this screen.
                stageIntent = null;
                exception.printStackTrace();
                return;
            }

        } else {
            // The stage id and the remembered filter go to StageActivity, so it shows the same
            // subset of event types.
            stageIntent = new Intent(this, StageActivity.class);
            stageIntent.putExtra("StageId", stageId);
            stageIntent.putExtra("event_type_filter_ids", eventTypeFilteringManager.getEventTypeIds());
            stageIntent.putExtra("event_filter_type", eventTypeFilteringManager.getEventFilterType());
        }

        // stageIntent is non-null here, because every branch that does not set it returns earlier.
        startActivity(stageIntent);
    }

    @Override
    public void onClickEventType(long requestEventTypeId) {
        Intent intent = EventTypeListActivity.createIntent(this, requestEventTypeId);
        startActivity(intent);
    }

    @Override
    public void onClickParticipants(long eventId) {
        Intent intent = ParticipantsActivity.createParticipantsIntent(this, eventId, eventTypeFilteringManager.getEventTypeIds(), eventTypeFilteringManager.getEventFilterType());
        startActivity(intent);
    }

    @Override
    public void onClickReviews(long eventId) {
        Intent intent = new Intent(this, EventReviewActivity.class);
        intent.putExtra("event_id", eventId);
        startActivity(intent);
    }

    @Override
    public void onClickSoundCloud(String userName) {
        Intent i = new Intent(this, AudioPlayerActivity.class);
        Bundle bundle = new Bundle();
        // Type 1 here and type 0 in onClickSpotify are the only difference between the two audio
        // intents, so AudioPlayerActivity can tell which callback sent the user name.
        bundle.putInt("type", 1);
        bundle.putString("data", userName);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void onClickSpotify(String userName) {
        Intent i = new Intent(this, AudioPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putString("data", userName);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void onClickInstagram(String instagramUsername) {
        // The value is passed through unchanged and loaded as a URL in WebActivity;
        // onClickFacebook does the same, while onClickTwitter builds a full URL first.
        onClickWebsite(instagramUsername);
    }

    @Override
    public void onClickVideo(String url) {
        // Uses ACTION_VIEW, so the system picks an outside app instead of the in-app WebActivity.
        Intent videoByIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(videoByIntent);
    }

    @Override
    public void onClickWebsite(String url) {
        Intent websiteIntent = new Intent(this, WebActivity.class);
        websiteIntent.putExtra("webview_url", url);
        startActivity(websiteIntent);
    }

    @Override
    public void onClickFacebook(String facebookUser) {
        onClickWebsite(facebookUser);
    }

    @Override
    public void onClickRegister(String eventRegisterUrl) {

        Intent registrationWebIntent = new Intent(this, WebActivity.class);
        registrationWebIntent.putExtra("webview_url", eventRegisterUrl);
        // Same as onClickWebsite except for the added title extra taken from a string resource.
        registrationWebIntent.putExtra("title_string", getString(R.string.onboarding_register));

        startActivity(registrationWebIntent);
    }

    @Override
    public void onClickWriteReview(long eventId) {

        Event event;

        // If the event lookup throws, the stack trace is printed and neither dialog is shown.
        try {
            event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        long startTimeInUtc = event.getUTCStart();
        long currentTimeInUtc = TimeUtils.getCurrentUserTime();

        // A start time of 1000 with a current time of 900 shows the come-back alert; at 1000 or
        // later the review dialog opens instead.
        if (currentTimeInUtc < startTimeInUtc) {
            AlertDialog.Builder alert = new AlertDialog.Builder(ArtistDetailActivity.this);
            alert.setMessage(R.string.artist_detail_come_back_review);
            alert.setPositiveButton(getString(R.string.camera_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        } else {
            ReviewDialogFragment dialog = ReviewDialogFragment.newEventInstance(event);
            // Shown with a null tag, so it cannot be found again by tag from the fragment manager.
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onClickTickets(String ticketsUrl) {

        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("webview_url", ticketsUrl);
        startActivity(i);
    }

    @Override
    public void onClickTwitter(String twitterUsername) {
        String url = "https://www.twitter.com/" + twitterUsername;
        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("webview_url", url);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Treats the toolbar home arrow like the back button and consumes the event.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

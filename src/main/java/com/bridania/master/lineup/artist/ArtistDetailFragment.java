/*
 * Shows one artist's profile: a header, a schedule tab listing the artist's events, and an about
 * tab with the bio and social links. newInstance packs the arguments, and onViewCreated reads
 * them, builds the event-type filter and asks ModelCore for a data set with this fragment as its
 * loader. load gathers the artist, the stage map and the filtered, start-sorted events into an
 * ArtistDetailDataSet, and onReady stores it and binds the header, the about panel and the
 * schedule rows, in that order. Clicks on rows and links reach onClick, which reads the payload
 * from the view's tag and forwards it to the host's Callback. The fields mArtist, mEvent,
 * isEventRequest and eventTypeColor are shared across the binding methods and the click handlers.
 */
package com.bridania.master.lineup.artist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.eventalert.Alert;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.share.Share;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Extends ProfileFragment for the header, tabs and layout helpers, and implements
 * DataSet.DataSetLoader so that it builds its own data set in load and receives it in onReady.
 */
public class ArtistDetailFragment extends ProfileFragment implements DataSet.DataSetLoader {
    private static final String LOG_TAG = "ArtistDetailFragment";

    /**
     * Built in onViewCreated before the data set is requested, because load consults it to drop
     * events whose type is not included.
     */
    private EventTypeFilteringManager eventTypeFilteringManager;

    /*
     *  Arguments used to open this fragment
     */
    public static final String ARG_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";
    /**
     * Optional argument; when it is absent or -1, the artist's whole schedule is listed instead of
     * a single event.
     */
    public static final String ARG_SPECIFIC_EVENT_REQUEST = "SHOW_SPECIFIC_EVENT";
    public static final String EXTRA_ALERT_EVENT_ID = "alert_event_id";

    /*
     * Modeling and filtering helpers
     */
    protected Callback mCallback;
    /**
     * Stays null until onReady delivers a data set, which is why onClickLike checks it first.
     */
    protected ArtistDetailDataSet mData;
    /**
     * Copied from mData.artist in bindHeaderData; the analytics calls in onClick and onClickAdd
     * dereference it, so they rely on a bind having already run.
     */
    protected Artist mArtist;
    /**
     * The event named in the arguments. When set, it drives the single-event schedule view, the
     * "view less" link, and the choice of show info over the artist bio in the about panel.
     */
    protected Event mEvent;

    /**
     * Sentinel for "no id", compared against the ids read from the arguments.
     */
    protected final long NO_ID = -1;
    protected long mArtistRequestId = NO_ID;
    /**
     * Starts as the requested event id, and the alert click handler in bindScheduleItemData later
     * overwrites it; getEventId returns it.
     */
    protected long mSpecificEventRequestId = NO_ID;
    protected String eventTypeColor; //color to tint schedule bar, null if none found
    /**
     * Starts true and is cleared by bindAboutData once a bio or any link is shown; onClick passes
     * it to onClickReadMore.
     */
    private boolean aboutEmpty = true;

    /**
     * The two filter keys are plain strings that onViewCreated reads back, so both places must use
     * the same text. Pass -1 as eventId to list the whole schedule rather than one event.
     */
    public static ArtistDetailFragment newInstance(long artistId, long eventId, long[] eventTypeFilterIds, String eventFilterType) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_OPEN_ARTIST_REQUEST, artistId);
        args.putLong(ARG_SPECIFIC_EVENT_REQUEST, eventId);
        args.putLongArray("event_type_filter_ids", eventTypeFilterIds);
        args.putString("event_filter_type", eventFilterType);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     *
     * Life cycle
     *
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every Callback call in onClick, onClickAdd and the row listeners goes through this
        // reference taken from the host activity.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The filter is created here, ahead of requestDataSet, because load reads
        // eventTypeFilteringManager.
        long[] eventTypeIds = getArguments().getLongArray("event_type_filter_ids");
        String eventFilterType = getArguments().getString("event_filter_type");
        eventTypeFilteringManager = new EventTypeFilteringManager(eventTypeIds, eventFilterType);

        // The artist id is the only required argument; an explicit -1 makes the host activity
        // finish.
        mArtistRequestId = BundleChecker.getExtraOrThrow(ARG_OPEN_ARTIST_REQUEST, Long.class, getArguments());
        if (mArtistRequestId == NO_ID) {
            getActivity().finish();
        }

        // The key embeds the artist id, so each artist gets its own data set entry. This fragment
        // is passed as the loader whose load and onReady methods supply and receive it.
        ModelCore.getCore().requestDataSet("ArtistDetail" + mArtistRequestId, this);

        // A missing event argument falls back to NO_ID, which leaves the fragment in
        // whole-schedule mode.
        mSpecificEventRequestId = BundleChecker.getExtra(ARG_SPECIFIC_EVENT_REQUEST, NO_ID, getArguments());
        if (mSpecificEventRequestId != NO_ID) {
            try {
                mEvent = (Event)ModelCore.getCore().requestModel(Model.ModelType.EVENT, mSpecificEventRequestId);
            } catch (Exception e) {
                e.printStackTrace();
                // If the event can't be loaded, mEvent stays null, getEventId() reports -1 from
                // here on and the artist's whole schedule is shown.
                mSpecificEventRequestId = NO_ID;
            }

            // isEventRequest is inherited. It is set here only when an event id was given, and
            // true only if that event actually loaded.
            isEventRequest = mEvent != null;
        }

        // Logs both ids so they accompany any crash report from this screen.
        Crashlytics.log("ArtistId: "+mArtistRequestId);
        Crashlytics.log("EventId: "+mSpecificEventRequestId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The sponsor item is inflated only when the active preferences ask for it; the parent
        // then adds its own items.
        if (PreferencesFactory.getActiveAppPreferences().getShouldShowSponsorMenuItem()) {
            inflater.inflate(R.menu.sponsor_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View v) {
        // Each branch matches a container id registered in createScheduleView or bindAboutData.
        // The tag on the clicked view carries the payload: a URL string for the social links and
        // tickets, and a Long id for stage, event type, reviews and write review. Ids not matched
        // here fall through to the parent.
        int id = v.getId();
        if (id == R.id.artist_detail_about_read_container) {
            onClickReadMore(aboutEmpty);
        } else if (id == R.id.artist_detail_about_soundcloud_container) {
            // Each social branch records the network name against the artist name before handing
            // the tag's URL to the callback.
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_artist_social), mArtist.getName(), "Soundcloud");
            mCallback.onClickSoundCloud((String)v.getTag());
        } else if (id == R.id.artist_detail_about_spotify_container) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_artist_social), mArtist.getName(), "Spotify");
            mCallback.onClickSpotify((String)v.getTag());
        } else if (id == R.id.artist_detail_about_instagram_container) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_artist_social), mArtist.getName(), "Instagram");
            mCallback.onClickInstagram((String)v.getTag());
        } else if (id == R.id.artist_detail_about_video_container) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_artist_social), mArtist.getName(), "Video");
            mCallback.onClickVideo((String)v.getTag());
        } else if (id == R.id.artist_detail_about_twitter_container) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_artist_social), mArtist.getName(), "Twitter");
            mCallback.onClickTwitter((String)v.getTag());
        } else if (id == R.id.artist_detail_about_website_container) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_artist_social), mArtist.getName(), "Website");
            mCallback.onClickWebsite((String)v.getTag());
        } else if (id == R.id.artist_detail_about_facebook_container) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_artist_social), mArtist.getName(), "Facebook");
            mCallback.onClickFacebook((String)v.getTag());
        } else if (id == R.id.artist_detail_schedule_add_btn) {
            onClickAdd(v);
        } else if (id == R.id.artist_detail_schedule_stage_container) {
            mCallback.onClickStage((Long)v.getTag());
        } else if (id == R.id.artist_detail_schedule_event_type_container) {
            mCallback.onClickEventType((Long)v.getTag());
        } else if (id == R.id.artist_detail_schedule_multi_container) {
            // The multi container is tagged only when the event has participants. With no tag,
            // v.getTag() is null, the unboxing cast throws, the catch leaves eventId at -1, and
            // the toast is shown instead of opening participants.
            long eventId = -1;
            try {
                eventId = (Long)v.getTag();
            } catch (Exception e) {}

            if (eventId != -1) {
                mCallback.onClickParticipants(eventId);
            } else {
                Toast.makeText(getActivity(), "There are no artists associated with this event", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.artist_detail_schedule_reviews_container) {
            mCallback.onClickReviews((Long)v.getTag());
        } else if (id == R.id.artist_detail_schedule_tickets_container) {

            // Without a deep-link package configured, the ticketing URL goes to the callback. With
            // one configured, an installed package gets the URL through an ACTION_VIEW intent;
            // otherwise the Play Store page for that package id is opened.
            if (!PreferencesFactory.getActiveAppPreferences().hasBuyTicketsDeepLink()) {
                mCallback.onClickTickets((String) v.getTag());
            } else {
                String deepLinkPackageName = PreferencesFactory.getActiveAppPreferences().getBuyTicketsDeepLink();
                String ticketingUrl = (String) v.getTag();
                Boolean isPackageInstalled = isPackageInstalled(deepLinkPackageName, ContextHelper.getApplicationContext());

                if (isPackageInstalled) {
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ticketingUrl)));
                } else {
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + deepLinkPackageName)));
                }
            }

        } else if (id == R.id.artist_detail_schedule_write_review_container) {
            mCallback.onClickWriteReview((Long)v.getTag());
        } else {
            super.onClick(v);
        }
    }

    /**
     * Returns true when getPackageInfo finds the package; the NameNotFoundException it throws for
     * an unknown package maps to false. GET_ACTIVITIES only widens the info returned and does not
     * change the outcome.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean canLike() {
        // Likes and sharing are both switched by the active app preferences, through these
        // overrides of ProfileFragment.
        return PreferencesFactory.getActiveAppPreferences().hasLikesEnabled();
    }

    @Override
    public boolean canShare() {
        return PreferencesFactory.getActiveAppPreferences().isArtistSharingEnabled();
    }

    /**
     * The schedule tab is always added; the about tab is added only when the requested event has
     * show info or the artist has a bio or one of the checked links. Each tab carries a sort order
     * from preferences, sortTabs orders them, and the names are handed to setupProfileTabs in that
     * order.
     */
    public void setTabs(Artist artist) {

        // Let's first get all the tabs we're throwing in
        ArrayList<TabDataSet> tabs = new ArrayList<>();

        tabs.add(new TabDataSet(PROFILE_SCHEDULE, mProfileSchedule, getSortOrder(AppPreferences.ProfileTab.ARTIST_SCHEDULE)));

        if (eventHasAboutSection(mEvent) || artistHasAboutSection(artist))
            tabs.add(new TabDataSet(PROFILE_ABOUT, mProfileAbout, getSortOrder(AppPreferences.ProfileTab.ARTIST_ABOUT)));

        sortTabs(tabs);

        // Collect the tab names in sorted order
        ArrayList<String> tabNames = new ArrayList<>();
        for (TabDataSet tabSet : tabs)
            tabNames.add(tabSet.name);

        setupProfileTabs(tabNames);
    }

    /**
     * Null-safe, so it returns false when no specific event was requested.
     */
    protected boolean eventHasAboutSection(Event event) {
        return (event != null && event.getShowInfo() != null && !event.getShowInfo().equals(""));
    }

    /**
     * Expects a non-null artist. True when the bio is non-empty or any of six link checks passes.
     */
    protected boolean artistHasAboutSection(Artist artist) {
        return ( (artist.getBio() != null && !artist.getBio().equals("")) ||
                 artist.hasWebsite() || artist.hasTwitter() || artist.hasFacebook() ||
                 artist.hasSoundcloud() || artist.hasSpotify() || artist.hasVideo());
    }

    @Override
    public void onClickLike() {
        // Does nothing until a data set has arrived and the header has set mArtist.
        if (mData != null && mArtist != null) {

            trackArtistLike(mData.artist.getId());

            ArtistLike newLike = new ArtistLike(mData.artist.getId());
            // The like state is toggled through ArtistLike. The header then gets the new liked
            // flag, but the scheduled flag and like count come from mArtist as loaded.
            newLike.toggleLike();

            boolean bScheduled = mArtist.isScheduled();
            long likeCount = mArtist.getLikes();
            boolean isLiked = newLike.isLiked();

            refreshHeader(bScheduled, likeCount, isLiked);
        }
    }

    /**
     * The tag is the event id that bindScheduleItemData set on the add button. With
     * handleAddToScheduleInArtist on, the event is toggled here and the button redrawn in both
     * directions. Otherwise only removal happens here, while adding is handed to the callback with
     * inSchedule true and the button is left unchanged.
     */
    protected void onClickAdd(View v) {
        long eventId = (Long)v.getTag();
        ScheduledEvent scheduledEvent = new ScheduledEvent(eventId);

        if(PreferencesFactory.getGlobalPreferences().handleAddToScheduleInArtist()) {

            scheduledEvent.toggleScheduledEvent();
            setScheduleBtnBackground(v, scheduledEvent);

            //Track the addition or removal to an event.
            if (scheduledEvent.isScheduled()) {
                // The analytics value records the direction of the toggle: 1 for added, 0 for
                // removed.
                AnalyticsManagerVersion4.trackEvent(getActivity().getApplicationContext(), getString(R.string.analytics_category_artist_schedule), getString(R.string.analytics_action_artist_schedule), mArtist.getName(), 1L);
            } else {
                AnalyticsManagerVersion4.trackEvent(getActivity().getApplicationContext(), getString(R.string.analytics_category_artist_schedule), getString(R.string.analytics_action_artist_schedule), mArtist.getName(), 0L);
            }

            FestImageView img = (FestImageView) v.findViewById(R.id.artist_detail_schedule_add_img);
            img.setImageResource(scheduledEvent.isScheduled() ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);

            TextView txt = (TextView)v.findViewById(R.id.artist_detail_schedule_add_txt);
            txt.setText(scheduledEvent.isScheduled() ? R.string.my_schedule_added : R.string.my_schedule_add);

        } else {

            // In callback mode, an already scheduled event is removed locally and the callback is
            // told with inSchedule false.
            if (scheduledEvent.isScheduled()) {
                scheduledEvent.toggleScheduledEvent();
                setScheduleBtnBackground(v, scheduledEvent);
                mCallback.onClickSchedule(eventId, mArtist.getId(), false);

                ImageView img = (ImageView) v.findViewById(R.id.artist_detail_schedule_add_img);
                img.setImageResource(scheduledEvent.isScheduled() ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);

                TextView txt = (TextView) v.findViewById(R.id.artist_detail_schedule_add_txt);
                txt.setText(scheduledEvent.isScheduled() ? R.string.my_schedule_added : R.string.my_schedule_add);
            } else {
                /* Adding is left to the callback; the event is not toggled here */

                mCallback.onClickSchedule(eventId, mArtist.getId(), true);
            }

        }

        // Called in both modes; it is an empty hook in this class.
        trackScheduledEvent(eventId);
    }

    /*
     *
     * Binds and views
     *
     */
    protected void bindData() {
        // The header must bind first because it assigns mArtist, which bindAboutData and the
        // schedule rows read.
        bindHeaderData(false);
        bindAboutData();
        bindScheduleListData(isEventRequest, false);
    }
    
    /**
     * With refreshOnly false, the tabs are built, the opening tab is chosen from an integer
     * resource, and the full header is set up. With true, only the scheduled flag, like count and
     * liked state are refreshed.
     */
    protected void bindHeaderData(boolean refreshOnly) {

        mArtist = mData.artist;

        ImageLoader.loadImageWithPlaceholder(getActivity(),
                mArtist.getBigImageUrl(),
                getProfileImageView(),
                R.drawable.profile_default_header_bg);
        
        // A screen view is recorded on every call, including refreshes.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_artist_detail), mArtist.getName());

        ArtistLike newLike = new ArtistLike(mArtist.getId());

        if (!refreshOnly) {
            setTabs(mArtist);
            chooseTab(getResources().getInteger(R.integer.AP_ARTIST_DETAIL_OPENING_TAB));

            setupHeader(mArtist.getName(), mArtist.isScheduled(), "", mArtist.getLikes(), newLike.isLiked(), mArtist.getBigImageUrl());
        } else {
            refreshHeader(mArtist.isScheduled(), mArtist.getLikes(), newLike.isLiked());
        }
    }

    /**
     * Inflates one schedule row and makes this fragment the click listener for its containers. The
     * row's ScheduleViewHolder is stored as its tag so bindScheduleListData can fetch it back with
     * getChildAt(i).getTag(). The alert and register containers are not in the list; they get
     * their own listeners in bindScheduleItemData.
     */
    protected View createScheduleView() {
        View out = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_schedule, null);

        registerForClickListener(this, out, new int[]{
                R.id.artist_detail_schedule_add_btn,
                R.id.artist_detail_schedule_stage_container,
                R.id.artist_detail_schedule_multi_container,
                R.id.artist_detail_schedule_reviews_container,
                R.id.artist_detail_schedule_tickets_container,
                R.id.artist_detail_schedule_write_review_container,
                R.id.artist_detail_schedule_event_type_container});

        out.setTag(new ScheduleViewHolder(out));

        return out;
    }

    /**
     * The mode comes from the isEventRequest field. In event mode, only mEvent is drawn, plus a
     * link to the other events. In list mode, one row is drawn per event, plus a link back to the
     * single event.
     */
    protected void bindScheduleListData(boolean specificEventRequest, boolean forceRebind) {
        List<Event> events = mData.eventList;

        if (isEventRequest) {

            // The layout is cleared first so that the requested event is its only row.
            getScheduleLayout().removeAllViews();

            View view = createScheduleView();
            ScheduleViewHolder holder = new ScheduleViewHolder(view);

            bindScheduleItemData(mEvent, holder);
            addScheduleItem(view);

            // Offer to show the artist's other events
            if (events.size() > 1) {
                View viewMore = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_view_more, null);
                viewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getScheduleLayout().removeAllViews();
                        // The assignment inside the call flips the shared field to list mode
                        // before rebinding, and that field is what bindScheduleListData and the
                        // participant text read.
                        bindScheduleListData(isEventRequest = false, false);
                    }
                });

                String viewLabel = getString(R.string.artist_detail_view);
                String viewMoreText = events.size() == 2
                        ? viewLabel + " 1 " + getString(R.string.artist_detail_other_event)
                        : viewLabel + " " + (events.size() - 1) + " " + getString(R.string.artist_detail_other_events);
                ((TextView) viewMore.findViewById(R.id.artist_detail_view_more_text)).setText(viewMoreText);
                addScheduleItem(viewMore);
            }

        } else {

            if (events.size() != 0) {
                // When forceRebind is false, one fresh row is appended per event. The binding loop
                // then pairs child i with event i, which holds only while the layout contains
                // exactly these rows in order from index 0.
                if (!forceRebind)
                    for (int i = 0; i < events.size(); i++) {
                        addScheduleItem(createScheduleView());
                    }

                for (int i = 0; i < events.size(); i++) {
                    ScheduleViewHolder holder = (ScheduleViewHolder)getScheduleLayout().getChildAt(i).getTag();

                    // Rows for events with stage id 0 stay as inflated and are not bound.
                    if (events.get(i).getStageId() != 0) {
                        bindScheduleItemData(events.get(i), holder);
                    }
                }

                // Offer to go back to the requested event only
                if (mEvent != null && events.size() > 1) {
                    View viewLess = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_view_more, null);
                    viewLess.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getScheduleLayout().removeAllViews();
                            // Switches the field back to event mode so the single requested event
                            // is redrawn.
                            bindScheduleListData(isEventRequest = true, false);
                        }
                    });

                    ((TextView) viewLess.findViewById(R.id.artist_detail_view_more_text))
                            .setText(getString(R.string.artist_detail_view_less));
                    addScheduleItem(viewLess);
                }

            } else if (getScheduleLayout().getChildCount() == 0) {
                // An empty event list shows the placeholder only when nothing is in the layout
                // yet, so it is added at most once.
                addScheduleItem(LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_empty, null));
            }
        }
    }

    /**
     * Fills one row from one event and throws when the holder or event is null. It overwrites the
     * shared eventTypeColor, which the rating tint and setScheduleBtnBackground read later in this
     * call. After a full list binds, the field holds the color of the last bound row.
     */
    protected void bindScheduleItemData(final Event event, final ScheduleViewHolder holder) {
        if (holder != null && event != null) {


            long eventId = event.getId();

            Database db = DatabaseFactory.getAppDatabase();
            // The returned string goes to Color.parseColor, which throws IllegalArgumentException
            // for text it cannot parse, such as a color without a leading '#'.
            eventTypeColor = ModelQueries.getEventTypeColor(db, event.getEventTypeId());

            if (eventTypeColor != null && !eventTypeColor.isEmpty() && !PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {

                holder.type.setTextColor(Color.parseColor(eventTypeColor));
                holder.type.setText(ModelQueries.getEventTypeName(db, event.getEventTypeId()));

                // Index 0 is the left compound drawable. The type label must define one, because
                // it is tinted and set back as the only drawable.
                Drawable[] compoundDrawables = holder.type.getCompoundDrawables();

                Drawable drawableLeft = compoundDrawables[0];
                drawableLeft.setColorFilter(Color.parseColor(eventTypeColor), PorterDuff.Mode.SRC_ATOP);
                holder.type.setCompoundDrawables(drawableLeft, null, null, null);

                holder.sideColor.setBackgroundColor(Color.parseColor(eventTypeColor));
                // onClick reads this tag to pass the event type id to the callback.
                holder.eventTypeLayout.setTag(event.getEventTypeId());
            } else {
                // Both views are null-checked here because the holder may not find them in the
                // inflated layout.
                if (holder.eventTypeLayout != null){
                    holder.eventTypeLayout.setVisibility(View.GONE);
                }

                if (holder.sideColor != null){
                    holder.sideColor.setVisibility(View.INVISIBLE);
                }
            }

            ScheduledEvent scheduledEvent = new ScheduledEvent(eventId);

            boolean shouldRemoveMySchedule = PreferencesFactory.getActiveAppPreferences().getShouldRemoveMySchedule();
            // When My Schedule is removed, the add button is hidden. Otherwise it is tagged with
            // the event id that onClickAdd reads.
            if (shouldRemoveMySchedule) {
                holder.schedule.setVisibility(View.GONE);
            } else {
                holder.schedule.setTag(event.getId());
            }

            holder.alert.setTag(eventId);
            // The alert click records this event as mSpecificEventRequestId, so getEventId reports
            // it afterwards. The callback refreshes the label with the id that Alert passes back.
            holder.alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long eventId = (Long)v.getTag();
                    mSpecificEventRequestId = eventId;

                    Alert alertHandler = new Alert(getActivity());
                    alertHandler.setAlert(event, mArtist, new Alert.OnAlertSetCallback() {
                        @Override
                        public void onAlertSet(long alertId) {
                            refreshAlertText(holder.alertText, alertId);
                        }
                    });
                }
            });

            // The initial label depends on whether an EventAlert exists for this event id.
            refreshAlertText(holder.alertText, event.getId());

            // With TBD events enabled, both formats collapse to "TBD". Otherwise the range is
            // start–end, and the global 24-hour preference picks which string is shown.
            String tbdStatus = PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled() ? "TBD" : Utils.getHhMmXM(event.getStart()) + " - " + Utils.getHhMmXM(event.getEnd());
            String tbd24Status = PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled() ? "TBD" : Utils.getHhMm(event.getStart()) + " - " + Utils.getHhMm(event.getEnd());
            if (!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()) {
                holder.time.setText(tbdStatus);
            } else {
                holder.time.setText(tbd24Status);
            }

            // A schedule day with a non-empty title replaces the weekday and hides the date.
            // Otherwise the weekday is upper-cased with Locale.US, so the result does not depend
            // on the device locale, and the date uses the artist_detail_event_day pattern.
            ScheduleDay day = ScheduleDay.getScheduleDayForEvent(event.getStart(), event.getEnd());
            if (day != null && day.getTitle() != null && !day.getTitle().isEmpty()) {
                holder.day.setText(day.getTitle());
                holder.date.setVisibility(View.GONE);

            } else {
                holder.day.setText(Utils.getDayOfWeek(event.getStart()).toUpperCase(Locale.US));
                holder.date.setText(Utils.getDateFormat(event.getStart(), getString(R.string.artist_detail_event_day)));
            }

            // The multi-artist row shows only when the event actually has participants, and its
            // tag lets onClick open them. Full names are shown in single-event mode or when
            // preferences ask for them; otherwise the default text or the event title is shown.
            if (event.isMultiArtist()) {

                if (Event.LOADER.getParticipants(DatabaseFactory.getAppDatabase(), event).size() > 0) {

                    holder.multiLayout.setVisibility(View.VISIBLE);
                    holder.multiLayout.setTag(event.getId());

                    String participantsText = "";
                    if (isEventRequest || PreferencesFactory.getActiveAppPreferences().getAlwaysShowParticipantNames()) {
                        participantsText = getParticipantsString(event);
                    } else {
                        boolean shouldUseDefaultText = PreferencesFactory.getActiveAppPreferences().shouldUseDefaultMultiArtistText();
                        participantsText = shouldUseDefaultText ? getString(R.string.artist_detail_multi_artist_default_text) : event.getTitle();
                    }

                    holder.participants.setText(participantsText);

                } else {
                    holder.multiLayout.setVisibility(View.GONE);
                }
            } else {
                holder.multiLayout.setVisibility(View.GONE);
            }

            //tickets
            if (event.getTicketingUrl() != null && !event.getTicketingUrl().equals("null")) {
                holder.ticketsLayout.setVisibility(View.VISIBLE);
                holder.ticketsLayout.setTag(event.getTicketingUrl());
            } else {
                holder.ticketsLayout.setVisibility(View.GONE);
            }

            if (event.getAlertMessage() != null && !event.getAlertMessage().equals("")) {
                holder.eventAlertLayout.setVisibility(View.VISIBLE);
                holder.eventAlertText.setText(event.getAlertMessage());
            } else {
                holder.eventAlertLayout.setVisibility(View.GONE);
            }

            // A non-empty registration URL shows the register row and wires its own listener to
            // the callback.
            boolean eventHasRegistrationInfo = (event.getRegistrationUrl() != null) && (!TextUtils.isEmpty(event.getRegistrationUrl()));

            if(eventHasRegistrationInfo) {
                holder.registerLayout.setVisibility(View.VISIBLE);
            }

            holder.registerLayout.setVisibility(eventHasRegistrationInfo ? View.VISIBLE : View.GONE);
            if(eventHasRegistrationInfo) {
                holder.registerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.onClickRegister(event.getRegistrationUrl());
                    }
                });
            }

            // The stage id tag is set before the lookup. A stage missing from stageMap makes get
            // return null and getName throw, and the catch hides the stage row.
            holder.stageLayout.setTag(event.getStageId());
            try {
                holder.stage.setText(mData.stageMap.get(event.getStageId()).getName());
            } catch (NullPointerException e) { // stage may be missing from the map
                Log.e(LOG_TAG, "NPE when setting stage text. EventId: "+event.getId());
                holder.stageLayout.setVisibility(View.GONE);
            }

            // The label is singular only for exactly one review. The average is rounded half up by
            // adding 0.5 and truncating: 3.5 becomes 4 and 3.49 becomes 3. The stars take the
            // event type color under the same condition as the type label.
            if (PreferencesFactory.getActiveAppPreferences().getEventReviewsEnabled()) {

                long rTotal = event.getReviewCount();
                final String reviewLabel = rTotal == 1 ? getString(R.string.review_label) : getString(R.string.reviews_label);
                double rAvg = event.getAvgRating();

                // Should we tint the rating stars?
                if (eventTypeColor != null && !eventTypeColor.isEmpty() && !PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
                    holder.rating.setRating((int) (rAvg + 0.5), eventTypeColor);
                } else {
                    holder.rating.setRating((int) (rAvg + 0.5));
                }

                holder.ratingText.setText(event.getReviewCount() + " " + reviewLabel);

                holder.reviewLayout.setTag(eventId);
                holder.writeReviewLayout.setTag(eventId);
            } else {
                holder.reviewLayout.setVisibility(View.GONE);
            }

            // The tickets-remaining label is always hidden here.
            holder.tixRemainingTxt.setVisibility(View.GONE);

            // The add button's text, icon and background reflect whether this event is currently
            // scheduled.
            holder.scheduleTxt.setText(scheduledEvent.isScheduled() ? R.string.my_schedule_added : R.string.my_schedule_add);
            holder.scheduleImg.setImageResource(scheduledEvent.isScheduled() ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);

            setScheduleBtnBackground(holder.schedule, scheduledEvent);
        } else {
          throw new NullPointerException("Null item holder not allowed");
        }
    }

    /**
     * Builds a new about panel, wires its link containers to onClick, and appends it with
     * addAboutItem. Show info from the requested event wins over the artist bio. Each link is
     * tagged with the value onClick hands to the callback, or hidden when the artist lacks it; any
     * shown item clears aboutEmpty.
     */
    protected void bindAboutData() {
        LinearLayout aboutLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_about, null);
        registerForClickListener(this, aboutLayout, new int[]{
                R.id.artist_detail_about_read_container,
                R.id.artist_detail_about_soundcloud_container,
                R.id.artist_detail_about_instagram_container,
                R.id.artist_detail_about_spotify_container,
                R.id.artist_detail_about_video_container,
                R.id.artist_detail_about_twitter_container,
                R.id.artist_detail_about_website_container,
                R.id.artist_detail_about_facebook_container});

        AboutViewHolder aboutViewHolder =  new AboutViewHolder(aboutLayout);
        aboutViewHolder.readContainer.setOnClickListener(this);

        String bio = mArtist.getBio();

        if (eventHasAboutSection(mEvent)) {
            bio = mEvent.getShowInfo();

            // eventHasAboutSection already rules out null and empty, so only a one-character show
            // info reaches the "no description" text.
            if (bio == null || bio.length() <= 1) {
                aboutViewHolder.webviewSel.loadData(getString(R.string.profile_no_description), "text/html", null);
                aboutEmpty = true;
            } else {
                // White font tags are turned black, the content is escaped, and an XML declaration
                // is prefixed before it is loaded as UTF-8 HTML.
                bio = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + Utils.escapeHtmlContent(bio.replace("<font color=\"white\">", "<font color=\"black\">"));
                aboutViewHolder.webviewSel.loadDataWithBaseURL(null, bio, "text/html", "UTF-8", null);
                aboutEmpty = false;
            }
        } else {
            // An empty bio or a single space hides the read container instead of loading anything.
            if (bio != null && !bio.equals("") && !bio.equals(" ")) {
                bio = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + Utils.escapeHtmlContent(bio.replace("<font color=\"white\">", "<font color=\"black\">")) + "</div>";
                aboutViewHolder.webviewSel.loadDataWithBaseURL(null, bio, "text/html", "UTF-8", null);
                aboutEmpty = false;
            } else {
                aboutViewHolder.readContainer.setVisibility(View.GONE);
            }
        }

        if (mArtist.hasTwitter()) {
            aboutViewHolder.twitterLayout.setTag(mArtist.getTwitter());
            aboutViewHolder.twitterTxt.setText("@" + mArtist.getTwitter());
            aboutEmpty = false;
        } else {
            aboutViewHolder.twitterLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasSoundcloud()) {
            aboutViewHolder.soundcloudLayout.setTag(mArtist.getSoundcloud());
            aboutViewHolder.soundcloudTxt.setText(R.string.artist_profile_about_play_soundcloud_button);
            aboutEmpty = false;
        } else {
            aboutViewHolder.soundcloudLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasSpotify()) {
            aboutViewHolder.spotifyLayout.setTag(mArtist.getSpotify());
            aboutEmpty = false;

            aboutViewHolder.spotifyLayout.setVisibility(View.VISIBLE);
        } else {
            aboutViewHolder.spotifyLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasInstagram()) {
            aboutViewHolder.instagramLayout.setTag(mArtist.getInstagram());
            aboutEmpty = false;
        } else {
            aboutViewHolder.instagramLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasVideo()) {
            // The stored video value is appended to a YouTube watch URL, which becomes the tag
            // passed to onClickVideo.
            aboutViewHolder.videoLayout.setTag("http://www.youtube.com/watch?v=" + mArtist.getVideo());
            aboutEmpty = false;
        } else {
            aboutViewHolder.videoLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasFacebook()) {
            aboutViewHolder.facebookLayout.setTag(mArtist.getFacebook());
            aboutViewHolder.facebookTxt.setText("Facebook");
            aboutEmpty = false;
        } else {
            aboutViewHolder.facebookLayout.setVisibility(View.GONE);
        }

        if (mArtist.hasWebsite()) {
            aboutViewHolder.websiteLayout.setTag(mArtist.getWebsite());
            aboutEmpty = false;
        } else {
            aboutViewHolder.websiteLayout.setVisibility(View.GONE);
        }

        // The empty-state layout appears only when no bio and no link was shown.
        if (aboutEmpty) {
            aboutViewHolder.emptyLayout.setVisibility(View.VISIBLE);
        }

        setupAboutDescription(aboutViewHolder);
        addAboutItem(aboutLayout);
        aboutLayout.invalidate();
    }

    /**
     * Joins participant names with " | " only between entries: A, B, C gives "A | B | C", one name
     * gives just that name, and no participants gives "".
     */
    protected String getParticipantsString(Event event) {
        List<Artist> participants = Event.LOADER.getParticipants(DatabaseFactory.getAppDatabase(), event);

        String s = "";

        for (int j = 0; j < participants.size(); j++) {
            s += participants.get(j).getName();

            if (j < participants.size() - 1) {
                s += " | ";
            }
        }

        return s;
    }

    /*
     *
     * Model APIs
     *
     */
    @Override
    public void onReady(DataSet dataSet) {
        // A detached fragment or a failed load returns early. load returns null when the artist
        // cannot be fetched.
        if (getActivity() == null || dataSet == null) return;

        // mData is stored before the isRemoving check, so it is kept even when binding is skipped.
        mData = (ArtistDetailDataSet) dataSet;

        if (isRemoving()) return;

        bindData();
        // Called after binding so the minimum scroll height accounts for the content just added.
        setMinScrollHeight();
    }

    @Override
    public DataSet load() {
        ArtistDetailDataSet data = new ArtistDetailDataSet();

        try {
            data.artist = (Artist)ModelCore.getCore().requestModel(Model.ModelType.ARTIST, mArtistRequestId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        data.stageMap = Stage.getStageMap();
        data.eventList = new ArrayList<Event>();
        data.eventMap = new HashMap<Long, Event>();

        for (long eventId : ModelQueries.getArtistEvents(DatabaseFactory.getAppDatabase(), mArtistRequestId)) {
            try {
                Event event = (Event)ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);

                if (eventTypeFilteringManager.isFiltering()) {
                    if (!eventTypeFilteringManager.isEventTypeIncluded(event.getEventTypeId()))
                        continue;
                }

                data.eventMap.put(eventId, event);
                data.eventList.add(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sorted by ascending start time: starts 2000 and 1000 compare as positive, so the 1000
        // event comes first.
        Collections.sort(data.eventList, new Comparator<Event>() {
            @Override
            public int compare(Event e1, Event e2) {
                return (int)(e1.getStart()-e2.getStart());
            }
        });

        return data;
    }

    @Override
    public void process(DataSet dataSet, Object o) {}

    @Override
    public DataSet reload(DataSet dataSet) {
        return dataSet;
    }

    /*
     * 
     * Helpers
     * 
     */
    protected void refreshAlertText(TextView tvAlert, long eventId) {
        // An existing alert gets the gradient-start color and the "alert is set" text; otherwise
        // the text is a fixed gray prompt to set one.
        if (EventAlert.getEventAlertFromId(eventId)!= null) {
            tvAlert.setTextColor(getResources().getColor(R.color.profile_main_gradient_start));
            tvAlert.setText(getString(R.string.artist_alert_is_set));
        } else {
            tvAlert.setTextColor(Color.parseColor("#4f4f4f"));
            tvAlert.setText(getString(R.string.artist_set_alert));
        }
    }

    /**
     * Returns the requested event id, -1 when none was given or it failed to load, or the last
     * event whose alert was tapped.
     */
    public long getEventId() {
        return mSpecificEventRequestId;
    }

    /**
     * A scheduled event gets a gray MULTIPLY tint. An unscheduled one takes the current
     * eventTypeColor with SRC_ATOP when it is usable and not hidden, or the accent color with
     * MULTIPLY otherwise. From onClickAdd this reads whatever color the last bound row left in the
     * field.
     */
    protected void setScheduleBtnBackground(View view, ScheduledEvent event) {
        Drawable scheduleBgDrawable = null;
        
        if (event.isScheduled()) {
            scheduleBgDrawable = getResources().getDrawable(R.drawable.prim_btn_blank);
            scheduleBgDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            scheduleBgDrawable = getResources().getDrawable(R.drawable.prim_btn_blank);

            if (eventTypeColor != null && !eventTypeColor.isEmpty() && !PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
                scheduleBgDrawable.setColorFilter(Color.parseColor(eventTypeColor), PorterDuff.Mode.SRC_ATOP);
            } else {
                scheduleBgDrawable.setColorFilter(PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.MULTIPLY);
            }
        }

        Utils.setBackground(view, scheduleBgDrawable);
    }

    @Override
    public void onClickShare() {
        // Shares the current artist and records a native-share event under the artist's name.
        new Share(getActivity()).shareModel(mArtist);
        AnalyticsManagerVersion4.trackEvent(
                getActivity(),
                getString(R.string.analytics_category_artist_sharing),
                getString(R.string.analytics_action_native_share),
                mArtist.getName()
        );
    }
    /*
     * 
     * Inner classes and interfaces
     * 
     */
    protected static class ScheduleViewHolder {
        /**
         * The inflated row. Every lookup in the constructor is done against it, and
         * createScheduleView stores the holder as its tag.
         */
        public View holderView;
        public View schedule; // whole thing
        public ImageView scheduleImg; // little plus/check icon
        public TextView scheduleTxt; // add/added text

        /* Schedule labels */
        public TextView time;
        public TextView stage;

        public TextView tixRemainingTxt;
        public TextView day;
        public TextView date;

        /**
         * Can be null when the layout lacks the container, which bindScheduleItemData checks
         * before hiding it.
         */
        public RelativeLayout eventTypeLayout;

        public RelativeLayout stageLayout;
        public ViewGroup multiLayout;
        public TextView participants;

        public ViewGroup alert;
        public TextView alertText;

        public ViewGroup ticketsLayout;

        public ViewGroup eventAlertLayout;
        public TextView eventAlertText;

        public RelativeLayout registerLayout;

        /* Reviews */
        public ViewGroup reviewLayout;
        public ViewGroup writeReviewLayout;
        public RatingHolder rating;
        public TextView ratingText;

        /* Side model color */
        public View sideColor;

        public TextView type;
        
        /**
         * Each field is one findViewById on the row. An id the layout lacks leaves its field null,
         * and among these only eventTypeLayout and sideColor are null-checked during binding.
         */
        public ScheduleViewHolder(View view) {
            holderView = view;

            schedule = view.findViewById(R.id.artist_detail_schedule_add_btn);
            scheduleImg = (ImageView)view.findViewById(R.id.artist_detail_schedule_add_img);
            scheduleTxt = (TextView)view.findViewById(R.id.artist_detail_schedule_add_txt);

            time = (TextView)holderView.findViewById(R.id.artist_detail_schedule_time);

            stage = (TextView)holderView.findViewById(R.id.artist_detail_schedule_event_stage);
            stageLayout = (RelativeLayout)holderView.findViewById(R.id.artist_detail_schedule_stage_container);

            participants = (TextView)holderView.findViewById(R.id.artist_detail_schedule_multi_participants);
            multiLayout = (ViewGroup)holderView.findViewById(R.id.artist_detail_schedule_multi_container);

            alert = (ViewGroup)holderView.findViewById(R.id.artist_detail_schedule_alert_container);
            alertText = (TextView)holderView.findViewById(R.id.artist_detail_schedule_alert_text);

            ticketsLayout = (ViewGroup)holderView.findViewById(R.id.artist_detail_schedule_tickets_container);

            day = (TextView)holderView.findViewById(R.id.artist_detail_schedule_day);
            date = (TextView)holderView.findViewById(R.id.artist_detail_schedule_date);

            eventAlertLayout = (ViewGroup)holderView.findViewById(R.id.artist_detail_schedule_alert_message_container);
            eventAlertText = (TextView)holderView.findViewById(R.id.artist_detail_schedule_alert_message_txt);

            reviewLayout = (ViewGroup) holderView.findViewById(R.id.artist_detail_schedule_reviews_container);
            writeReviewLayout = (ViewGroup)holderView.findViewById(R.id.artist_detail_schedule_write_review_container);

            rating = (RatingHolder) holderView.findViewById(R.id.artist_detail_rating);
            ratingText = (TextView)holderView.findViewById(R.id.artist_detail_reviews);

            tixRemainingTxt = (TextView)holderView.findViewById(R.id.artist_detail_schedule_tickets_remaining);

            sideColor = holderView.findViewById(R.id.event_type_side_color);
            type = (TextView) holderView.findViewById(R.id.event_list_item_type);

            eventTypeLayout = (RelativeLayout) holderView.findViewById(R.id.artist_detail_schedule_event_type_container);

            registerLayout = (RelativeLayout) holderView.findViewById(R.id.artist_detail_schedule_register_container);
        }
    }

    /**
     * Implemented by the host activity. The URL methods get the tag strings set during binding,
     * and the id methods get the Long tags.
     */
    public interface Callback {
        public void onClickSoundCloud(String url);
        public void onClickSpotify(String url);
        public void onClickInstagram(String url);
        public void onClickVideo(String url);
        public void onClickTwitter(String url);
        public void onClickWebsite(String url);
        public void onClickFacebook(String url);
        /**
         * inSchedule is true when onClickAdd asks the host to add the event, and false after it
         * has just removed it itself.
         */
        public void onClickSchedule(long eventId, long artistId, boolean inSchedule);
        public void onClickEventType(long eventTypeId);
        public void onClickStage(long stageId);
        public void onClickParticipants(long eventId);
        public void onClickReviews(long eventId);
        public void onClickWriteReview(long eventId);
        public void onClickTickets(String url);
        public void onClickRegister(String url);
    }

    /**
     * Analytics helper methods
     */
    protected void trackArtistLike(long artistId) {
    }

    /**
     * Empty in this class. It is called after every add-button tap in onClickAdd, as
     * trackArtistLike is in onClickLike.
     */
    protected void trackScheduledEvent(long eventId) {
    }

    @Override
    public String getAnalyticModelName() {
        // The model name this fragment reports for analytics.
        return "Artist";
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        // Returns false; the screen view is recorded by hand in bindHeaderData.
        return false;
    }
}

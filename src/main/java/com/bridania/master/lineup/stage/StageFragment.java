/*
 * Shows a stage profile with a header, an about text and a schedule of the stage's events, plus a
 * day spinner and an optional map action in the options menu. onAttach looks up the stage address
 * and builds an event-type filter from the arguments. onViewCreated shows a blocking progress
 * dialog, binds the header and about sections, and asks ModelCore for a data set keyed by the
 * stage and the filter, with this fragment as the loader. load runs the matching event query, and
 * onReady wraps the result in an EventsAdapter, sets up tabs and fills the schedule, which
 * dismisses the dialog. Choosing a day in the spinner re-filters the adapter and rebuilds the
 * schedule.
 */
package com.bridania.master.lineup.stage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.whenwhere.DaysAdapter;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.share.Share;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads its own event list as a DataSet.DataSetLoader. Nothing is queried unless a stage was set
 * through newInstance or setStage before the fragment attaches.
 */
public class StageFragment extends ProfileFragment implements DataSet.DataSetLoader {
	private static final String TAG = "StageFragment";

	/**
	 * Created in onViewCreated; dismissed by populateSchedule, by onDestroy, or at once when state
	 * is being restored.
	 */
	protected ProgressDialog mDialog;
	/**
	 * Static, so it is shared by all instances: it is true between onResume and onPause, and
	 * isInFront() reports it.
	 */
	protected static boolean isInFront;

	protected TextView detailText;

	protected List<ScheduleDay> mDays;
	protected Stage mStage;
	protected StageAddress mStageAddress;
	protected EventsAdapter mAdapter;
	private EventTypeFilteringManager eventTypeFilter;

	/**
	 * Set to false only when bindAboutData finds a bio; passed to onClickReadMore.
	 */
	protected boolean aboutIsEmpty = true;

	protected Callback mCallback;

	public static StageFragment newInstance(Stage stage) {
		StageFragment fragment = new StageFragment();
		fragment.setStage(stage);
		return fragment;
	}

	/**
	 * onAttach reads the filter ids and type from these arguments; either value may be null.
	 */
	public static StageFragment newInstance(Stage stage, long[] eventTypeFilterIds, String eventFilterType) {
		StageFragment fragment = newInstance(stage);
		Bundle arguments = new Bundle();
		arguments.putLongArray("event_type_filter_ids", eventTypeFilterIds);
		arguments.putString("event_filter_type", eventFilterType);
		fragment.setArguments(arguments);
		return fragment;
	}

	public interface Callback {
		void displayMap(String name, String address, Stage.Coordinates coordinates);
		void displayMapV2();
		void onClickTickets(String url);
		void displayArtistDetails(long artistId, long selectedEventId);
	}

	/**
	 * The stage is held only in this field and is not written into the arguments bundle.
	 */
	public void setStage(Stage stage) {
		mStage = stage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mCallback = castActivity(Callback.class);

		if (mStage != null) {
			// Looked up again on every attach. A null address later yields empty address lines and
			// an empty map address.
			mStageAddress = ModelQueries.getStageAddressFromStageId(DatabaseFactory.getAppDatabase(), mStage.getId());
		} else {
			mStageAddress = null;
		}

		long[] eventTypeFilterIds = getArguments().getLongArray("event_type_filter_ids");
		String eventTypeFilterType = getArguments().getString("event_filter_type");

		// Built even when both values are null; its isFiltering, isIncluding and id list then
		// decide the query and the data set key.
		eventTypeFilter = new EventTypeFilteringManager(eventTypeFilterIds, eventTypeFilterType);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The non-cancelable dialog stays up until populateSchedule (or onDestroy) dismisses it. On
		// recreation it is dismissed at once.
		mDialog = new ProgressDialog(getActivity());
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(false);
		mDialog.setMessage(getString(R.string.stage_loading_events));
		mDialog.show();

		if (savedInstanceState != null) {
			mDialog.dismiss();
		}

		detailText = (TextView) view.findViewById(R.id.prof_hdr_details);

		setMinScrollHeight();
		bindAllData();

		if (mStage != null) {
			AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_stage_detail), mStage.getName());
			// The key is "Stage" plus the id, with the filter's id list string appended when
			// filtering. Stage 42 unfiltered uses "Stage42", so filtered and unfiltered lists get
			// different keys.
			if (!eventTypeFilter.isFiltering()) {
				ModelCore.getCore().requestDataSet("Stage" + mStage.getId(), this);
			} else {
				ModelCore.getCore().requestDataSet("Stage" + mStage.getId() + eventTypeFilter.getIdListString(), this);
			}
		}
	}

	@Override
	public void onPause() {
		// The adapter is paused and the static flag cleared before the superclass pause.
		if (mAdapter != null) {
			mAdapter.onPause();
		}
		isInFront = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		isInFront = true;
		// detailText is found in onViewCreated, and its colour is forced back to white on every
		// resume.
		if (null != detailText) {
			detailText.setTextColor(Color.WHITE);
		}
	}

	@Override
	public void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The map item and then the day spinner are added before the superclass adds its own
		// items.
		setupMapOptions(menu, inflater);
		setupDaysSpinner(menu, inflater);
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void setupMapOptions(Menu menu, MenuInflater inflater) {
		try {
			// Any exception here, for example when no stage is set, is logged and leaves the menu
			// without the map item.
			Stage.Coordinates coordinates = mStage.getCoordinates(mStageAddress);

			if (coordinates.areValid()) {
				boolean containsProFest = false;

				// This uses the same ProFest check as StageActivity.displayMap. The map item
				// appears only with valid coordinates and a ProFest configuration, which are the
				// only conditions under which displayMap opens the in-app map tab.
				for (MapConfiguration configuration : MapConfiguration.LOADER.loadAllActive()) {
					if (configuration.getConfigurationType() == MapConfiguration.ConfigurationType.ProFest) {
						containsProFest = true;
						break;
					}
				}

				if (containsProFest) {
					inflater.inflate(R.menu.poi_detail_menu, menu);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "NPE at setupMapOptions" , e);
		}
	}

	public void setupDaysSpinner(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.spinner_menu, menu);
		if (mStage != null) {
			// mDays is null without a stage. The adapter adds an "all days" entry at position 0
			// ahead of the real days.
			mDays = ScheduleDay.getDaysWithEventsAtStage(mStage.getId());
		} else {
			mDays = null;
		}
		final DaysAdapter daysAdapter = new DaysAdapter(getActivity(), mDays);
		daysAdapter.setHasAllDays(true);

		final MenuItem spinnerItem = menu.findItem(R.id.menu_spinner);
		final Spinner spinner = (Spinner) MenuItemCompat.getActionView(spinnerItem);
		ViewUtils.setSpinnerColor(spinner, getResources());
		spinner.setAdapter(daysAdapter);

		//Wait for the current UI action to complete before attaching the selection listener
		spinner.post(new Runnable() {
			@Override
			public void run() {

				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						daysAdapter.onDaySelected(position);
						// Position 0 with the all-days entry filters with null for both day
						// bounds. Any other position uses its ScheduleDay as both bounds, so only
						// that day is shown.
						if (daysAdapter.hasAllDays() && position == 0 && mStage != null && mAdapter != null) {
							mAdapter.filter(mStage.getId(), null, null);
							// The rows are built from the adapter, so the schedule must be rebuilt
							// after each filter change.
							populateSchedule();
						} else {
							ScheduleDay day = (ScheduleDay) parent.getItemAtPosition(position);
							if (mAdapter != null && mStage != null) {
								mAdapter.filter(mStage.getId(), day, day);
								populateSchedule();
							} else {
								Log.e(TAG, "Stage or mAdapter is null!");
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		});

	}




	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		// Only the map item is handled here; every other item goes to the superclass.
		if (itemId == R.id.menu_map) {
			onClickMap();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean canShare() {
		// Sharing is offered only when the active app preferences enable stage sharing.
		AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();
		return prefs.isStageSharingEnabled();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.artist_detail_about_read_container) {
			onClickReadMore(aboutIsEmpty);
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onClickMap() {
		// The address is "line1, line2" when one exists. An empty string makes displayMap fall
		// back to the coordinates.
		String address = "";
		if (mStageAddress != null) {
			address = mStageAddress.createAddressLine1() + ", " + mStageAddress.createAddressLine2();
		}
		if (mStage != null) {
			mCallback.displayMap(mStage.getName(), address, mStage.getCoordinates(mStageAddress));
		}
	}

	/**
	 * Screen views are reported by the explicit trackScreenView call in onViewCreated.
	 */
	@Override
	public boolean isAutomaticTrackingEnabled() {
		return false;
	}

	public void setTabs(Stage stage) {
		ArrayList<TabDataSet> tabs = new ArrayList<TabDataSet>();
		// The schedule tab is always added. The about tab is added only for a non-null bio that is
		// not equal, ignoring case, to the empty string. sortTabs then orders the tabs by their
		// configured sort order.
		tabs.add(new TabDataSet(PROFILE_SCHEDULE, mProfileSchedule, getSortOrder(AppPreferences.ProfileTab.STAGE_SCHEDULE)));

		if (stage.getBio() != null && !stage.getBio().equalsIgnoreCase("")) {
			tabs.add(new TabDataSet(PROFILE_ABOUT, mProfileAbout, getSortOrder(AppPreferences.ProfileTab.STAGE_ABOUT)));
		}

		sortTabs(tabs);

		ArrayList<String> tabNames = new ArrayList<String>();
		for (TabDataSet tabDataSet : tabs) {
			tabNames.add(tabDataSet.name);
		}

		setupProfileTabs(tabNames);
	}

	public static boolean isInFront() {
		return isInFront;
	}

	protected void bindAllData() {
		bindHeaderData();
		bindAboutData();
	}

	protected void bindHeaderData() {
		String addressLine1 = "";
		String addressLine2 = "";
		// Without an address both lines stay empty, but the header is still set up as long as a
		// stage exists.
		if (mStageAddress != null) {
			addressLine1 = mStageAddress.createAddressLine1();
			addressLine2 = mStageAddress.createAddressLine2();
		}

		if (mStage != null) {
			setupHeader(mStage.getName(), addressLine1, addressLine2);
			ImageLoader.loadImageWithPlaceholder(getActivity(), mStage.getBigImageUrl(), getProfileImageView(), R.drawable.profile_default_header_bg);
		}
	}

	protected void bindAboutData() {
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		final LinearLayout aboutItem = (LinearLayout) inflater.inflate(R.layout.profile_detail_about, null);

		final AboutViewHolder holder = new AboutViewHolder(aboutItem);
		String bio = null;
		if (mStage != null) {
			bio = mStage.getBio();
		}

		// A null, empty or single-space bio counts as missing and shows the no-description string.
		if (bio == null || bio.equals("") || bio.equals(" ")) {
			holder.webviewSel.loadData(getString(R.string.profile_no_description), "text/html", null);
		} else {
			// White font tags are turned black. The escaped content is prefixed with a UTF-8 XML
			// declaration and loaded with an explicit UTF-8 encoding.
			bio = bio.replace("<font color=\"white\">", "<font color=\"black\">");
			bio = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + Utils.escapeHtmlContent(bio);
			holder.webviewSel.loadDataWithBaseURL(null, bio, "text/html", "UTF-8", null);
			// This is the only place the flag changes, and this class never sets it back to true.
			aboutIsEmpty = false;
		}

		// All social and link rows are hidden for stages; the empty layout is shown only when no
		// bio was found.
		holder.twitterLayout.setVisibility(View.GONE);
		holder.soundcloudLayout.setVisibility(View.GONE);
		holder.videoLayout.setVisibility(View.GONE);
		holder.facebookLayout.setVisibility(View.GONE);
		holder.websiteLayout.setVisibility(View.GONE);
		holder.instagramLayout.setVisibility(View.GONE);
		if (aboutIsEmpty) {
			holder.emptyLayout.setVisibility(View.VISIBLE);
		}
		// Taps on the read-more container reach onClick, which passes aboutIsEmpty to
		// onClickReadMore.
		registerForClickListener(this, aboutItem, new int[]{R.id.artist_detail_about_read_container});
		setupAboutDescription(holder);
		addAboutItem(aboutItem);

		aboutItem.invalidate();
	}

	@Override
	public DataSet load() {
		Database database = DatabaseFactory.getAppDatabase();
		EventsDataSet dataSet = null;
		if (mStage != null) {
			// There are three queries: all events at the stage, only events of the filtered types
			// (including), or events not of those types. Without a stage, the data set is built
			// from a null id list.
			if (!eventTypeFilter.isFiltering()) {
				dataSet = EventsDataSet.makeWithEventIds(
					ModelQueries.getEventsByStage(database, mStage.getId()),
					database);
			} else if (eventTypeFilter.isIncluding()) {
				dataSet = EventsDataSet.makeWithEventIds(
					ModelQueries.getEventsByStageAndWithType(database, mStage.getId(), eventTypeFilter.getIdListString()),
					database);
			} else {
				dataSet = EventsDataSet.makeWithEventIds(
					ModelQueries.getEventsByStageAndNotWithType(database, mStage.getId(), eventTypeFilter.getIdListString()),
					database);
			}
		} else {
			dataSet = EventsDataSet.makeWithEventIds(null, database);
		}
		return dataSet;
	}

	@Override
	public DataSet reload(DataSet old) {
		// An existing data set is reused as it is; load runs only when there is none.
		return old == null ? load() : old;
	}

	@Override
	public void onReady(DataSet dataSet) {

		// Results that arrive after the fragment has detached are dropped.
		if (getActivity() == null) {
			return;
		}

		EventsDataSet data = (EventsDataSet) dataSet;
		if (mAdapter != null) {
			// The previous adapter is paused before it is replaced.
			mAdapter.onPause();
		}
		mAdapter = new EventsAdapter(data);
		// This listener opens detail screens directly, using the filter from eventTypeFilter. The
		// rows built in populateSchedule set their own click listeners, which go through mCallback
		// instead.
		mAdapter.setOnEventClickListener(new EventsAdapter.OnEventClickListener() {
			@Override
			public void onEventItemClicked(long selectedEventId, long artistId) {
				GlobalPreferences mGlobalPreferences = PreferencesFactory.getGlobalPreferences();

				if (mGlobalPreferences.getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
					Intent tourIntent = TourEventDetailActivity.createEventIntent(getActivity(), artistId, selectedEventId);
					startActivity(tourIntent);
				} else {
					Intent intent = ArtistDetailActivity.createEventIntent(getActivity(), artistId, selectedEventId, eventTypeFilter.getEventTypeIds(), eventTypeFilter.getEventFilterType());
					startActivity(intent);
				}
			}
		});
		mAdapter.notifyDataSetChanged();
		mAdapter.onResume();

		if(mStage != null){
			setTabs(mStage);
		}
		// The opening tab comes from an integer resource, chosen after the tabs are set up.
		chooseTab(getResources().getInteger(R.integer.AP_STAGE_DETAIL_OPENING_TAB));
		populateSchedule();
	}

	private void populateSchedule() {

		// The schedule is cleared first, so repeated calls from the spinner do not stack rows.
		getScheduleLayout().removeAllViews();
		EventDaySeparatorFactory dayFactory = new EventDaySeparatorFactory(getActivity());
		EventTimeSeparatorFactory timeFactory = new EventTimeSeparatorFactory(getActivity());
		final int cnt = mAdapter.getData().eventList.size();
		// With no events, a single "empty" view is added in place of rows.
		if (cnt == 0) {
			if (getScheduleLayout().getChildCount() == 0) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view = inflater.inflate(R.layout.profile_detail_empty, null);
				addScheduleItem(view);
			}
		} else {
			Event last = null;
			for (int i = 0; i < cnt; i++) {

				Event event = mAdapter.getItem(i);
				View view = mAdapter.getView(i, null, getScheduleLayout());
				// The tag holds the event id. On click, the artist id is looked up in the database
				// and both ids go to the host's displayArtistDetails.
				view.setTag(mAdapter.getItemId(i));

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long eventId = (Long) v.getTag();
						long artistId = ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), eventId);

						mCallback.displayArtistDetails(artistId, eventId);
					}
				});
				// A day separator comes first when one is needed, followed by a time separator if
				// one is also needed. Otherwise only a time separator may be added.
				if (dayFactory.needsSeparator(last, event)) {
					addScheduleItem(dayFactory.makeSeparator(event, null));
					if (timeFactory.needsSeparator(last, event)) {
						addScheduleItem(timeFactory.makeSeparator(event, null));
					}
				} else if (timeFactory.needsSeparator(last, event)) {
					addScheduleItem(timeFactory.makeSeparator(event, null));
				}
				addScheduleItem(view);
				// last is the previous event, and each separator check compares against it.
				last = event;
			}
		}
		// This also runs after spinner changes, when the dialog has already been dismissed.
		mDialog.dismiss();
	}

	@Override
	public void onClickShare() {
		// The stage is shared natively, and the share is recorded under the stage sharing category
		// with the stage name.
		Share share = new Share(getActivity());
		share.shareModel(mStage);
		AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_stage_sharing), getString(R.string.analytics_action_native_share), mStage.getName());
	}

	@Override
	public boolean canLike() {
		// Liking is turned off for stages.
		return false;
	}

	@Override
	public String getAnalyticModelName() {
		return "Stage";
	}

	@Override
	public void process(DataSet data, Object dataHolder) {
	}
}

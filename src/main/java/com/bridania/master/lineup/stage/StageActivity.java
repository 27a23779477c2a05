/*
 * Shows one stage's profile screen. It reads the required stage id and an optional event-type
 * filter from the launching intent, loads the stage from ModelCore, and passes both to a
 * StageFragment. It then serves that fragment's callbacks by opening an external or in-app map, a
 * web page, or an event or artist detail screen. The filter values are kept in fields so that
 * displayArtistDetails can forward them later, which relies on createProfileFragment having run
 * first.
 */
package com.bridania.master.lineup.stage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.web.WebActivity;
import com.crashlytics.android.Crashlytics;

public class StageActivity extends ProfileActivity implements StageFragment.Callback {

	public static final String EXTRA_STAGE_ID = "StageId";

	protected long mStageId;
	private long[] eventTypeFilterIds;
	private String eventFilterType;

	@Override
	public ProfileFragment createProfileFragment() {
		Bundle extras = getIntent().getExtras();
		// The stage id must be present. The two filter extras may be missing, and Bundle then
		// returns null for them, so a null filter reaches both the fragment and
		// displayArtistDetails.
		mStageId = BundleChecker.getExtraOrThrow(EXTRA_STAGE_ID, Long.class, extras);
		eventTypeFilterIds = extras.getLongArray("event_type_filter_ids");
		eventFilterType = extras.getString("event_filter_type");


		Crashlytics.log("Stage Id: " + mStageId);

		// If the model lookup or the fragment creation throws, the trace is printed, the activity
		// asks to finish, and this method returns null instead of a fragment.
		try {
			Stage stage = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, mStageId);
			return StageFragment.newInstance(stage, eventTypeFilterIds, eventFilterType);
		} catch (Exception e) {
			e.printStackTrace();
			finish();

		}

		return null;
	}

	@Override
	public void displayMap(String name, String address, Stage.Coordinates coordinates) {

		Intent intent = new Intent();
		boolean containsProFest = false;

		// If any active map configuration is of the ProFest type, the stage opens in the in-app
		// map tab; otherwise an external geo: intent is built.
		for (MapConfiguration configuration : MapConfiguration.LOADER.loadAllActive()) {
			if (configuration.getConfigurationType() == MapConfiguration.ConfigurationType.ProFest) {
				containsProFest = true;
				break;
			}
		}

		if (containsProFest == false) {
			// A non-empty address wins, giving "geo:<lat>,<lon>?q=<URI-encoded address>"; in this
			// branch the coordinates are not checked with areValid().
			if (!TextUtils.isEmpty(address)) {
				intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("geo:" + coordinates.lat + "," + coordinates.lon + "?q=" + Uri.encode(address)));
			} else if (coordinates.areValid()) {
				// With no address but valid coordinates, the query repeats the coordinates and
				// adds the stage name in parentheses, for example
				// "geo:<lat>,<lon>?q=<lat>,<lon>(Main Stage)".
				intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("geo:" + coordinates.lat + "," + coordinates.lon + "?q=" + coordinates.lat + "," + coordinates.lon + "(" + name + ")"));
			} else {
				// With no address and no valid coordinates, nothing is launched.
				return;
			}
		} else {
			if (coordinates.areValid()) {
				// The map tab receives the model type "Stage", this activity's stage id and the
				// show_location flag; invalid coordinates stop it from launching.
				intent.setClass(this, MapTabActivity.class);
				intent.putExtra("ModelType", "Stage");
				intent.putExtra("ModelId", mStageId);
				intent.putExtra("show_location", true);
			} else {
				return;
			}
		}
		startActivity(intent);
	}

	@Override
	public void displayMapV2() {
		Intent intent = new Intent(this, MapTabActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClickTickets(String url) {
		Intent intent = new Intent(StageActivity.this, WebActivity.class);
		intent.putExtra("webview_url", url);
		startActivity(intent);
	}

	@Override
	public void displayArtistDetails(long artistId, long selectedEventId) {
		GlobalPreferences mGlobalPreferences = PreferencesFactory.getGlobalPreferences();

		// In FEST_TOUR mode the tour event screen opens without the filter; in every other mode
		// the artist detail screen receives the filter read in createProfileFragment.
		if (mGlobalPreferences.getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
			Intent tourIntent = TourEventDetailActivity.createEventIntent(this, artistId, selectedEventId);
			startActivity(tourIntent);
		} else {
			Intent intent = ArtistDetailActivity.createEventIntent(this, artistId, selectedEventId, eventTypeFilterIds, eventFilterType);
			startActivity(intent);
		}
	}
}

/*
 * Shows the detail screen for one point of interest. An intent from createPOIIntent carries the
 * id, and createProfileFragment loads the POI and its map pin type through ModelCore and builds
 * the detail fragment from them. The fragment's callbacks then open web pages or the map. If
 * either model lookup throws, the activity finishes and no fragment is returned.
 */
package com.bridania.master.retail.poi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.web.WebActivity;
import com.crashlytics.android.Crashlytics;

public class POIDetailActivity extends ProfileActivity implements POIDetailFragment.Callback {

    public static final String EXTRA_POI_ID = "poi_id";
    public static final String EXTRA_POI_MY_MENU = "poi_my_menu";
    public static final String EXTRA_POI_MY_VENDOR_MENU = "poi_my_vendro_menu";

    @Override
    public ProfileFragment createProfileFragment() {

        final Bundle extras = getIntent().getExtras();

        final POI poi;
        final MapPinTypes mapPinType;

        // The id extra is required, and the lookup goes through BundleChecker rather than a plain
        // Bundle get.
        long poiId = BundleChecker.getExtraOrThrow(EXTRA_POI_ID, Long.class, extras);
        try {
            //get model poi with details
            if (PreferencesFactory.getGlobalPreferences().isPOIFavoritingEnabled()) {
                poi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, poiId, false);
            } else {
                poi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, poiId);
            }
        } catch (Exception e) {
            // The failing id is logged before finishing, and the exception itself is not rethrown.
            Crashlytics.log("PoiId: " + poiId);
            finish();
            return null;
        }
        // The pin type id is read from the app database by POI id, not taken from the loaded POI.
        long poiTypeId = ModelQueries.getPOITypeIdFromPOIId(DatabaseFactory.getAppDatabase(), poiId);
        try {
            //get model map pin type with details
            mapPinType = (MapPinTypes) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_TYPE, poiTypeId);
        } catch (Exception e) {
            Crashlytics.log("MapPinTypeId: " + poiTypeId);
            finish();
            return null;
        }

        // The vendor flag is read only when the my-menu key is present; Bundle.getBoolean yields
        // false if the vendor key is absent.
        if (extras.containsKey(EXTRA_POI_MY_MENU)) {
            return POIDetailFragment.newInstance(poi, mapPinType, extras.getBoolean(EXTRA_POI_MY_MENU), extras.getBoolean(EXTRA_POI_MY_VENDOR_MENU));
        }
        return POIDetailFragment.newInstance(poi, mapPinType);
    }

    /**
     * Only the id is set, so activities started this way take the two-argument fragment path.
     */
    public static Intent createPOIIntent(Context context, long poiId) {

        Intent intent = new Intent(context, POIDetailActivity.class);
        intent.putExtra(EXTRA_POI_ID, poiId);
        return intent;
    }

    @Override
    public void onClickTwitter(String twitterHandle) {
        String url = "https://www.twitter.com/" + twitterHandle;
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }



    @Override
    public void onClickWebsite(String url) {

        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }

    @Override
    public void onClickMap(long poiId, double lat, double longi) {

        // A zero in either coordinate counts as no location, so, for example, lat 0 with longi
        // 12.5 opens nothing.
        if (lat == 0 || longi == 0) {
            return;
        }

        // The map opens only when the retail header is configured as clickable.
        if (!PreferencesFactory.getGlobalPreferences().hasClickableRetailHeader()) {
            return;
        }

        // The map screen is told to show the location of model type "POI" with this id.
        Intent intent = new Intent(this, MapTabActivity.class);
        intent.putExtra("show_location", true);
        intent.putExtra("ModelType", "POI");
        intent.putExtra("ModelId", poiId);
        startActivity(intent);
    }
}

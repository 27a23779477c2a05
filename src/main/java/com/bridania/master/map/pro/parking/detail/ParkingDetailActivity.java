/*
 * Hosts the parking profile screen. createProfileFragment reads the "ModelId" extra, loads that
 * Parking through ModelCore and wraps it in a ParkingDetailFragment. The fragment's Callback calls
 * are handled here: map taps open MapTabActivity, and review requests show a
 * ReviewPOIDialogFragment.
 */
package com.bridania.master.map.pro.parking.detail;

import android.content.Intent;

import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.Parking;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.poi.ReviewPOIDialogFragment;
import com.bridania.master.util.BundleChecker;
import com.crashlytics.android.Crashlytics;

public class ParkingDetailActivity extends ProfileActivity implements ParkingDetailFragment.Callback {

    @Override
    public ProfileFragment createProfileFragment() {
        long parkingId = BundleChecker.getExtraOrThrow("ModelId", Long.class, getIntent().getExtras());
        Crashlytics.log("ParkingId: " + parkingId);

        Parking parking = null;
        // If the model request fails, null is returned instead of a fragment.
        try {
            parking = (Parking) ModelCore.getCore().requestModel(Model.ModelType.PARKING, parkingId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return ParkingDetailFragment.newInstance(parking);
    }

    @Override
    public void onClickMap() {
        Intent mapIntent = new Intent(this, MapTabActivity.class);
        startActivity(mapIntent);
    }

    @Override
    public void onClickMapLayout(double lat, double lng) {
        Intent mapIntent = new Intent(this, MapTabActivity.class);
        mapIntent.putExtra("ModelId", BundleChecker.getExtraOrThrow("ModelId", Long.class, getIntent().getExtras()));
        mapIntent.putExtra("show_parking_map", true);
        startActivity(mapIntent);
    }

    @Override
    public void onClickWriteReview(long poiId) {
        ReviewPOIDialogFragment newFrag = ReviewPOIDialogFragment.newInstance(poiId);
        newFrag.show(getSupportFragmentManager(), null);
    }
}

/*
 * Reuses the review dialog for a POI. It is created with a POI id, stores the review as a
 * VendorReviews row with the current time, then tells its target fragment.
 */
package com.bridania.master.retail.poi;

import android.content.ContentValues;
import android.os.Bundle;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.TimeUtils;

/**
 * Asks for a review of a POI (a vendor) and stores it as a row of the VendorReviews table. A
 * target fragment that implements OnReviewSavedListener hears of it.
 */
public class ReviewPOIDialogFragment extends ReviewDialogFragment {
    private static final String ARG_POI_ID = "poi_id";

    /**
     * Only the POI id is put in the arguments, so the base class's event-id key is never set.
     */
    public static ReviewPOIDialogFragment newInstance(long poiId) {
        ReviewPOIDialogFragment fragment = new ReviewPOIDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_POI_ID, poiId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void saveReview(String title, String text, float rating) {
        long poiId = getArguments().getLong(ARG_POI_ID);
        ContentValues values = new ContentValues();
        values.put("PoiId", poiId);
        values.put("Title", title);
        values.put("ReviewText", text);
        values.put("Rating", rating);
        values.put("ReviewDateTime", TimeUtils.getCurrentTime());
        ModelCore.getCore().persistData(DatabaseFactory.getAppDatabase(), "VendorReviews", "VendorReviewId", values);

        // POIDetailFragment sets itself as the target before showing this dialog. A dialog shown
        // without a target tells no one.
        if (getTargetFragment() instanceof OnReviewSavedListener) {
            ((OnReviewSavedListener) getTargetFragment()).onReviewSaved(poiId);
        }
    }
}

/*
 * Opens POIDetailActivity on the loaded sample festival and checks what its ProfileFragment shows.
 * The first test reaches the activity from a map pin through MapTabActivityTest's helpers, then
 * follows the Twitter, website and map links. The second reads the review list, writes a review
 * through the dialog and checks that both the list and the header count grow. The third opens a
 * POI whose type has no rating and checks that ratings, links and the review button are hidden.
 */
package com.bridania.master.retail.poi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.TestSupport;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.web.WebActivity;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.bridania.master.map.MapTabActivityTest.mapOf;
import static com.bridania.master.map.MapTabActivityTest.marker;
import static com.bridania.master.map.MapTabActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class POIDetailActivityTest {

    @Before
    public void loadFestival() throws Exception {
        // Each test opens POIs by id (1 and 4), so the festival must be loaded before any activity
        // is built.
        TestSupport.loadFestival();
    }

    private static POIDetailActivity open(Intent intent) {
        return Robolectric.buildActivity(POIDetailActivity.class, intent).setup().get();
    }

    private static ProfileFragment fragment(POIDetailActivity activity) {
        // The cast holds only while the content frame holds the ProfileFragment that
        // POIDetailActivity puts there.
        return (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity consumes the intent, so calling this after each click reads that
     * click's URL in turn.
     */
    private static String nextUrl(POIDetailActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("webview_url");
    }

    @Test
    public void poiPinOpensTheVendorPageWithItsLinks() throws Exception {
        MapTabActivity map = start(new Intent(RuntimeEnvironment.getApplication(), MapTabActivity.class));
        GoogleMap googleMap = mapOf(map);
        map.onInfoWindowClick(marker(googleMap, "Salt & Smoke"));
        Intent intent = shadowOf(map).getNextStartedActivity();
        // The info-window click must carry POI id 1. The -1 default makes a missing extra fail the
        // assertion instead of passing.
        assertEquals(1L, intent.getLongExtra(POIDetailActivity.EXTRA_POI_ID, -1));

        POIDetailActivity activity = open(intent);
        View root = activity.getWindow().getDecorView();
        assertEquals("Salt & Smoke", text(root, R.id.toolbar_title));
        assertEquals("Food", text(root, R.id.prof_hdr_details));
        // The header count must agree with the review list in the next test: two reviews here,
        // three once one is written.
        assertEquals("2 Reviews", text(root, R.id.prof_hdr_rating_lbl));
        assertEquals("@saltsmoke", text(root, R.id.artist_detail_about_twitter_txt));

        root.findViewById(R.id.artist_detail_about_twitter_container).performClick();
        assertEquals("https://www.twitter.com/saltsmoke", nextUrl(activity));
        root.findViewById(R.id.artist_detail_about_website_container).performClick();
        assertEquals("https://saltsmoke.example", nextUrl(activity));

        root.findViewById(R.id.artist_detail_about_map_container).performClick();
        // The map link must open MapTabActivity on this POI's location: model type "POI", model id
        // 1 and show_location set.
        Intent mapIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapTabActivity.class.getName(), mapIntent.getComponent().getClassName());
        assertEquals("POI", mapIntent.getStringExtra("ModelType"));
        assertEquals(1L, mapIntent.getLongExtra("ModelId", -1));
        assertTrue(mapIntent.getBooleanExtra("show_location", false));
    }

    @Test
    public void reviewsShowNewestFirstAndAWrittenReviewJoinsThem() throws Exception {
        // The same POI as the pin test, opened directly with the intent built by the activity's
        // factory method.
        POIDetailActivity activity = open(POIDetailActivity.createPOIIntent(RuntimeEnvironment.getApplication(), 1));
        ViewGroup reviews = fragment(activity).getReviewLayout();
        // the write-review button, then the reviews
        assertEquals(3, reviews.getChildCount());
        assertEquals("Long queue but worth it.", text(reviews.getChildAt(1), R.id.reviewed_text));
        // This review has no title, so its title view must be GONE rather than showing empty text.
        assertEquals(View.GONE, reviews.getChildAt(1).findViewById(R.id.reviewed_title).getVisibility());
        assertEquals("Best fish", text(reviews.getChildAt(2), R.id.reviewed_title));

        // The dialog appears only after posted main-thread work, so the looper is idled before the
        // latest dialog is read.
        reviews.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.review_title)).setText("Great");
        ((EditText) dialog.findViewById(R.id.review_text)).setText("Fresh and fast.");
        ((RatingBar) dialog.findViewById(R.id.review_rating)).setRating(3);
        // Submitting with the positive button adds the review. Idling again lets the list and
        // header refresh before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Four children are expected: the button, the two earlier reviews and the new one.
        assertEquals(4, reviews.getChildCount());
        boolean shown = false;
        // Only rows after the button are searched, and the new review may be in any of them; its
        // position is not asserted.
        for (int i = 1; i < reviews.getChildCount(); i++) {
            shown |= "Fresh and fast.".equals(text(reviews.getChildAt(i), R.id.reviewed_text));
        }
        assertTrue(shown);
        assertEquals("3 Reviews", text(activity.getWindow().getDecorView(), R.id.prof_hdr_rating_lbl));
    }

    @Test
    public void aTypeThatIsNotReviewableHasNoRatingNorReviewButton() throws Exception {
        // POI 4 is the first-aid point used as the type without ratings; it also has no Twitter or
        // website set.
        POIDetailActivity activity = open(POIDetailActivity.createPOIIntent(RuntimeEnvironment.getApplication(), 4));
        View root = activity.getWindow().getDecorView();
        assertEquals("First aid", text(root, R.id.prof_hdr_details));
        assertEquals(View.GONE, root.findViewById(R.id.prof_hdr_ratings_container).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.artist_detail_about_twitter_container).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.artist_detail_about_website_container).getVisibility());
        ViewGroup reviews = fragment(activity).getReviewLayout();
        // Without reviews or a write button, the only child is a plain TextView holding the empty
        // message.
        assertEquals(1, reviews.getChildCount());
        assertEquals("No reviews yet.", ((TextView) reviews.getChildAt(0)).getText().toString());
    }
}

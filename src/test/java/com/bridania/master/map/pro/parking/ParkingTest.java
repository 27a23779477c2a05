/*
 * Robolectric tests of parking lots from the loaded festival data: their map pins, the detail
 * screen a pin opens, sharing a lot, and the way back from a lot's address to the map. Each test
 * drives MapTabActivity or ParkingDetailActivity through intents that carry the lot's id under
 * "ModelId". It then checks what the screens render or which activity they start next, reading
 * that intent from the activity's shadow without launching it. Pins are found by title and the
 * camera is read through helpers imported from MapTabActivityTest.
 */
package com.bridania.master.map.pro.parking;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.TestSupport;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.pro.parking.detail.ParkingDetailActivity;
import com.bridania.master.model.Parking;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static com.bridania.master.map.MapTabActivityTest.mapOf;
import static com.bridania.master.map.MapTabActivityTest.marker;
import static com.bridania.master.map.MapTabActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode gives Bitmaps real pixels, which the colour checks on pin icons read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParkingTest {

    /**
     * Runs before every test; the tests rely on the lots with ids 1, 2 and 3 and their names being
     * present afterwards.
     */
    @Before
    public void loadFestival() throws Exception {
        TestSupport.loadFestival();
    }

    private static Intent mapIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MapTabActivity.class);
    }

    /**
     * Returns only once the profile fragment's about section has children, because setup() returns
     * before the lot's content is filled in and earlier assertions would see empty views.
     */
    private static ParkingDetailActivity openLot(long id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkingDetailActivity.class).putExtra("ModelId", id);
        ParkingDetailActivity activity = Robolectric.buildActivity(ParkingDetailActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> fragment(activity).getAboutLayout().getChildCount() > 0);
        return activity;
    }

    /**
     * The cast assumes a ProfileFragment sits in content_frame; any other fragment there throws
     * ClassCastException.
     */
    private static ProfileFragment fragment(ParkingDetailActivity activity) {
        return (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Samples one pixel at fractions of the icon's size: for a 40×60 icon, x = 0.5 and y = 0.1
     * read pixel (20, 6). The cast truncates, so a fraction of 1.0 would address one past the last
     * pixel; keep fractions below 1.
     */
    private static int color(Marker marker, float x, float y) {
        Bitmap icon = marker.getIcon().getBitmap();
        return icon.getPixel((int) (icon.getWidth() * x), (int) (icon.getHeight() * y));
    }

    @Test
    public void parkingPinsTakeTheirTypesColourAndStatusBadgeAndOpenTheLot() throws Exception {
        MapTabActivity activity = start(mapIntent());
        GoogleMap map = mapOf(activity);

        Marker lotA = marker(map, "Lot A - Quay");
        Marker lotB = marker(map, "Lot B - Dunes");
        assertTrue(lotA.isVisible());
        // General parking's colour around the badge, the badge in the middle: open, then full
        assertEquals(Color.parseColor("#3B7DD8"), color(lotA, 0.5f, 0.1f));
        assertEquals(Color.parseColor("#3B7DD8"), color(lotB, 0.5f, 0.1f));
        assertEquals(Color.parseColor("#2E7D32"), color(lotA, 0.5f, 0.5f));
        assertEquals(Color.parseColor("#F57C00"), color(lotB, 0.5f, 0.5f));

        // Clicking the info window, not the pin itself, must start the detail screen with lot A's
        // id, which is 1.
        activity.onInfoWindowClick(lotA);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParkingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1L, detail.getLongExtra("ModelId", -1));
    }

    @Test
    public void lotDetailShowsNameAddressAndDescriptionAndItsAddressLeadsToTheLotOnTheMap() throws Exception {
        ParkingDetailActivity activity = openLot(1);
        View root = activity.getWindow().getDecorView();
        assertEquals("Lot A - Quay", text(root, R.id.toolbar_title));
        assertEquals("Quay Road 5, Port Brid", text(root, R.id.prof_hdr_details));
        assertEquals("Paved lot, 400 places, open from 9:00.", text(root, R.id.artist_detail_about_poi_txt));
        assertEquals("Quay Road 5, Port Brid", text(root, R.id.artist_detail_about_map_txt));
        // The detail layout is shared with artists, and a lot must leave the Spotify row GONE.
        assertEquals(View.GONE, root.findViewById(R.id.artist_detail_about_spotify_container).getVisibility());

        // The address row starts the map with show_parking_map set; starting that intent must
        // centre the camera on lot A's coordinates and open its info window.
        root.findViewById(R.id.artist_detail_about_map_container).performClick();
        Intent mapIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapTabActivity.class.getName(), mapIntent.getComponent().getClassName());
        assertTrue(mapIntent.getBooleanExtra("show_parking_map", false));

        GoogleMap map = mapOf(start(mapIntent));
        assertEquals(new LatLng(51.905, 4.48), map.getCameraPosition().target);
        assertTrue(marker(map, "Lot A - Quay").isInfoWindowShown());
    }

    @Test
    public void lotDetailShowsTheLotAgainAfterTheScreenIsRecreated() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkingDetailActivity.class).putExtra("ModelId", 2L);
        ActivityController<ParkingDetailActivity> controller = Robolectric.buildActivity(ParkingDetailActivity.class, intent).setup();
        // recreate() tears the activity down and builds it again, so the lot must come back from
        // the intent or saved state; the wait is repeated because the new fragment fills its
        // content in afresh.
        controller.recreate();
        ParkingDetailActivity activity = controller.get();
        TestSupport.waitUntil(() -> fragment(activity).getAboutLayout().getChildCount() > 0);
        assertEquals("Lot B - Dunes", text(activity.getWindow().getDecorView(), R.id.toolbar_title));
    }

    @Test
    public void shareSendsTheLotWithAShortLink() throws Exception {
        ParkingDetailActivity activity = openLot(2);
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // The chooser is started only after some delay, so the test polls with
        // peekNextStartedActivity, which leaves the intent queued for getNextStartedActivity
        // below. The share text is in the chooser's inner EXTRA_INTENT and must contain a "/s/"
        // path.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Check out Lot B - Dunes at Bridania Fest"));
        assertTrue(text, text.contains("/s/"));
    }

    @Test
    public void lotWithoutCoordinatesHasNoPinAndLeavesTheMapWhereItWas() throws Exception {
        // Lot 3 is read straight from the model core: its status maps to the closed pin drawable
        // even though the lot gets no pin on the map.
        Parking camperField = (Parking) ModelCore.getCore().requestModel(Model.ModelType.PARKING, 3);
        assertEquals(R.drawable.closed_pin_ic, ProParkingMapPinManager.getParkingIconDrawableForStatus(camperField));

        ParkingDetailActivity activity = openLot(3);
        activity.getWindow().getDecorView().findViewById(R.id.artist_detail_about_map_container).performClick();
        GoogleMap map = mapOf(start(shadowOf(activity).getNextStartedActivity()));

        assertNull(marker(map, "Camper field"));
        // the festival map's centre at its initial zoom
        assertEquals(51.9025, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(4.485, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(16f, map.getCameraPosition().zoom, 0);
        // No pin may have its info window open, since the map was asked for a lot it cannot place.
        for (Marker marker : map.getMarkers()) {
            assertFalse(marker.getTitle(), marker.isInfoWindowShown());
        }
    }
}

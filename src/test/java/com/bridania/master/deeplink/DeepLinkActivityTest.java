/*
 * Starts DeepLinkActivity with a VIEW intent for each link and reads the next activity it started,
 * checking which screen each kind of link opens and which id extra it passes: the web page,
 * artist, stage and parking screens, and the launcher for a link whose kind has no screen.
 */
package com.bridania.master.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.bridania.master.MainMenuActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.pro.parking.detail.ParkingDetailActivity;
import com.bridania.master.StubbedFestApplication;
import com.bridania.master.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedFestApplication.class)
public class DeepLinkActivityTest {

    /**
     * setup creates, starts and resumes the activity so its routing runs, and the shadow then
     * gives the intent it launched.
     */
    private static Intent screenOf(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void webLinkOpensTheWebPageAndALinkWithNoScreenTheLauncher() {
        Intent web = screenOf("https://fest.example/faq");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://fest.example/faq", web.getStringExtra(WebActivity.EXTRA_URL));

        // A weather link has no screen of its own, so it falls back to MainMenuActivity.
        assertEquals(MainMenuActivity.class.getName(), screenOf("bridaniafest://app/1/weather/3").getComponent().getClassName());
    }

    @Test
    public void modelLinksOpenTheirScreens() {
        Intent artist = screenOf("bridaniafest://app/1/artist/6");
        assertEquals(ArtistDetailActivity.class.getName(), artist.getComponent().getClassName());
        // The -1 default makes a missing extra fail the comparison rather than read as a valid id.
        assertEquals(6L, artist.getLongExtra("OPEN_ARTIST_BY_ID", -1));

        Intent stage = screenOf("bridaniafest://app/1/stage/2");
        assertEquals(StageActivity.class.getName(), stage.getComponent().getClassName());
        assertEquals(2L, stage.getLongExtra(StageActivity.EXTRA_STAGE_ID, -1));

        Intent parking = screenOf("bridaniafest://app/1/parking/2");
        assertEquals(ParkingDetailActivity.class.getName(), parking.getComponent().getClassName());
        assertEquals(2L, parking.getLongExtra("ModelId", -1));
    }
}

/*
 * Opens the participants screen for event 108 with an include filter on event type 1. It reads the
 * performer names from the grid's children and checks that a tap on a performer opens their artist
 * screen, passing on the event and the same filter. The main menu must start and the model must
 * load first, and the main looper is idled after setup, so the grid has its items before it is
 * read.
 */
package com.bridania.master.lineup.participant;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bridania.master.MainMenuActivity;
import com.bridania.master.R;
import com.bridania.master.TestSupport;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParticipantsActivityTest {

    @Test
    public void participantsOfAMultiArtistEventAreListedAndATapOpensTheArtist() throws Exception {
        TestSupport.useStubServer();
        MainMenuActivity main = Robolectric.setupActivity(MainMenuActivity.class);
        TestSupport.waitUntil(() -> ModelCore.getCore().requestModel(Model.ModelType.STAGE, 1, false) != null);

        // The same array is checked again in the last assertion, to confirm the filter is passed
        // on with the same contents.
        long[] filter = {1};
        ParticipantsActivity activity = Robolectric.buildActivity(ParticipantsActivity.class,
                ParticipantsActivity.createParticipantsIntent(main, 108, filter, "include")).setup().get();
        // Idling runs pending main-looper work, so the grid's children exist before the loop reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Harbour Session", activity.getTitle().toString());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.participants_grid);
        List<String> names = new ArrayList<>();
        // Reads the child views, so only items the RecyclerView has laid out are seen; all three
        // expected names are among them here.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.performer_name)).getText().toString());
        }
        assertEquals(Arrays.asList("The Tidewaters", "Mira Solenne", "Brass Harbour"), names);

        // The third child, Brass Harbour, leads to artist 4 together with event 108.
        grid.getChildAt(2).findViewById(R.id.performer).performClick();
        Intent artist = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.bridania.master.lineup.artist.ArtistDetailActivity", artist.getComponent().getClassName());
        assertEquals(4L, artist.getLongExtra("OPEN_ARTIST_BY_ID", -1));
        assertEquals(108L, artist.getLongExtra("SHOW_SPECIFIC_EVENT", -1));
        assertArrayEquals(filter, artist.getLongArrayExtra("event_type_filter_ids"));
    }
}

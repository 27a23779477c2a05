/*
 * Rotates the sponsor images from the app database across banners: each setup queries the list
 * again, and a static counter shared by all callers picks the next image.
 */
package com.bridania.master.lineup.sponsor;

import android.content.Context;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.util.ImageLoader;

import java.util.List;

/**
 * The festival's sponsors in turn: each banner shows the next sponsor's image.
 */
public class SponsorsCache {
    /**
     * The index of the next image, kept for the life of the process.
     */
    private static int next = 0;

    private static List<String> sponsorImages() {
        return DatabaseFactory.getAppDatabase().queryForStrings("SELECT SponsorImage FROM Sponsors ORDER BY SortOrder");
    }

    public static boolean hasSponsors() {
        return !sponsorImages().isEmpty();
    }

    public static void setupNextSponsor(ImageView view, Context context) {
        List<String> images = sponsorImages();
        if (images.isEmpty()) {
            return;
        }
        // With three images, successive calls use indexes 0, 1, 2, 0 and so on.
        String image = images.get(next++ % images.size());
        ImageLoader.loadImageWithPlaceholder(context, image, view, R.drawable.sponsor_placeholder);
    }
}

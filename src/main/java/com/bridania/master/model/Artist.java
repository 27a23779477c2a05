/*
 * Holds one row of the Artists table as an Artist for profile and discover screens. The nested
 * ArtistLoader declares the table's columns, turns each cursor row into an Artist in loadModel and
 * offers queries for featured, most liked or all artists; LOADER is its single instance. The has
 * checks treat empty text and the literal text "null" alike as a missing link, and isScheduled
 * walks the artist's events in the app database looking for one the user has scheduled.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableLoader;
import com.bridania.master.profile.ProfileModel;
import com.bridania.master.userdb.ScheduledEvent;

import java.util.ArrayList;

/**
 * A performer of the lineup, with its social links.
 */
public class Artist extends Model implements ProfileModel, DiscoverModel {

    /**
     * The only ArtistLoader, as its constructor is private; callers query artists through it.
     */
    public static final ArtistLoader LOADER = new ArtistLoader();

    private long id;
    private String name, bio, bigImageUrl, smallImageUrl;
    private String twitter, soundcloud, spotify, instagram, video, facebook, website;
    private long likes;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.ARTIST;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDiscoverTitle() {
        return name;
    }

    @Override
    public String getDiscoverImageUrl() {
        return smallImageUrl;
    }

    public String getBio() {
        return bio;
    }

    @Override
    public String getAbout() {
        return bio;
    }

    /**
     * Artists carry no address, so profile screens get null here.
     */
    @Override
    public String getAddress() {
        return null;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    @Override
    public String getTwitter() {
        return twitter;
    }

    @Override
    public String getSoundcloud() {
        return soundcloud;
    }

    @Override
    public String getSpotify() {
        return spotify;
    }

    @Override
    public String getInstagram() {
        return instagram;
    }

    @Override
    public String getVideo() {
        return video;
    }

    @Override
    public String getFacebook() {
        return facebook;
    }

    @Override
    public String getWebsite() {
        return website;
    }

    public long getLikes() {
        return likes;
    }

    public boolean hasWebsite() {
        return has(website);
    }

    public boolean hasTwitter() {
        return has(twitter);
    }

    public boolean hasFacebook() {
        return has(facebook);
    }

    public boolean hasSoundcloud() {
        return has(soundcloud);
    }

    public boolean hasSpotify() {
        return has(spotify);
    }

    public boolean hasVideo() {
        return has(video);
    }

    public boolean hasInstagram() {
        return has(instagram);
    }

    /**
     * A link counts only when it is non-empty and not the text "null" in any letter case: "",
     * "NULL" and "Null" all give false, so a null stored as text is never offered as a link.
     */
    private static boolean has(String value) {
        return !TextUtils.isEmpty(value) && !value.equalsIgnoreCase("null");
    }

    /**
     * Whether any of the artist's events is on the user's schedule.
     */
    public boolean isScheduled() {
        // Returns at the first scheduled event; an artist with no events, or none scheduled, gives
        // false. Each check builds a ScheduledEvent for the event id.
        for (long eventId : ModelQueries.getArtistEvents(DatabaseFactory.getAppDatabase(), id)) {
            if (new ScheduledEvent(eventId).isScheduled()) {
                return true;
            }
        }
        return false;
    }

    public static class ArtistLoader extends TableLoader {
        private ArtistLoader() {
            // Names the table and its columns; IsFeatured and FeaturedSortOrder are not read by
            // loadModel but are what the featured query filters and sorts on.
            super(ModelType.ARTIST, "Artists", "ArtistId INTEGER PRIMARY KEY,ArtistName TEXT,Bio TEXT,"
                    + "BigImageUrl TEXT,SmallImageUrl TEXT,Twitter TEXT,Soundcloud TEXT,Spotify TEXT,Video TEXT,"
                    + "Website TEXT,Likes INTEGER,FacebookUrl TEXT,IsFeatured BOOLEAN,FeaturedSortOrder INTEGER,"
                    + "SpotifyTrackUri TEXT,InstagramUrl TEXT");
        }

        /**
         * The featured artists, in their featured order or, with random, a random pick of them.
         */
        public ArrayList<Artist> loadDiscoverFeaturedArtists(String limit, boolean useLimit, boolean random) {
            // With random the order comes from SQLite's RANDOM(), so under a limit each call may
            // draw a different set of featured artists; limit and useLimit pass straight to
            // loadModels.
            return loadModels("SELECT * FROM Artists WHERE IsFeatured = 1 ORDER BY "
                    + (random ? "RANDOM()" : "FeaturedSortOrder"), limit, useLimit);
        }

        public ArrayList<Artist> loadDiscoverMostLiked(String limit, boolean useLimit) {
            // Most liked first; ties keep whatever order the database returns.
            return loadModels("SELECT * FROM Artists ORDER BY Likes DESC", limit, useLimit);
        }

        /**
         * The whole lineup by name.
         */
        public ArrayList<Artist> loadAll() {
            // No limit is applied, so every row of the table is loaded.
            return loadModels("SELECT * FROM Artists ORDER BY ArtistName", null, false);
        }

        @Override
        public Model loadModel(Cursor c) {
            // Columns are read by name, so their position in the schema does not matter here.
            Artist artist = new Artist();
            artist.id = readLong(c, "ArtistId");
            artist.name = readString(c, "ArtistName");
            artist.bio = readString(c, "Bio");
            artist.bigImageUrl = readString(c, "BigImageUrl");
            artist.smallImageUrl = readString(c, "SmallImageUrl");
            artist.twitter = readString(c, "Twitter");
            artist.soundcloud = readString(c, "Soundcloud");
            artist.spotify = readString(c, "Spotify");
            artist.video = readString(c, "Video");
            artist.website = readString(c, "Website");
            artist.likes = readLong(c, "Likes");
            artist.facebook = readString(c, "FacebookUrl");
            artist.instagram = readString(c, "InstagramUrl");
            return artist;
        }
    }
}

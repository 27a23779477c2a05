/*
 * Fetches data from the Spotify Web API with Volley and maps the JSON into app models.
 * getPlaylistTracks chooses the URL and the parsing by the second segment of a spotify: URI,
 * either an artist's top tracks or a user playlist, and delivers a Playlist. getSpotifyUserInfo
 * reads the current user's profile and saves it in user preferences. Both methods build URLs from
 * the API base in global preferences, queue requests on the shared DataFetcher queue only when a
 * network is available, and report failures through onError with the HTTP status or 0. parseTrack
 * is shared by both playlist paths and drops tracks marked unplayable.
 */
package com.bridania.master.radio.spotify;

import android.content.Context;

import com.bridania.master.api.DataFetcher;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.Playlist;
import com.bridania.master.radio.Track;
import com.bridania.master.util.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpotifyApiClient {
    public static final String TAG = SpotifyApiClient.class.getSimpleName();

    /**
     * Gets a Spotify playlist from the Spotify api given a Spotify uri
     */
    public static void getPlaylistTracks(Context context, String spotifyUri, final OnSpotifyPlaylistListener listener) {
        // A null URI or one without the spotify: prefix fails at once with code 0, and no request
        // is made.
        if (spotifyUri == null || !spotifyUri.startsWith("spotify:")) {
            listener.onError(0);
            return;
        }
        try {
            SpotifyJsonRequest playlistRequest = null;
            // Example: "spotify:artist:abc" splits into spotify, artist, abc, so parts[2] is the
            // artist id. "spotify:user:u:playlist:p" gives the user u at parts[2] and the playlist
            // p at parts[4]. A URI with too few segments throws here and the outer catch reports
            // 0.
            String[] parts = spotifyUri.split("[:]");
            String itemType = parts[1];
            // The country code is the one getSpotifyUserInfo stored, and it is sent as both
            // country and market.
            final String countryCode = PreferencesFactory.getFestUserPreferences().getSpotifyCountryCode();
            String url;
            // Spotify uri has 3 parts for an artist or 5 parts for a user playlist
            if (itemType.equals("artist")) {
                url = PreferencesFactory.getGlobalPreferences().getSpotifyApiUrl() + "v1/artists/" + parts[2] + "/top-tracks" + "?country=" + countryCode + "&market=" + countryCode;
                playlistRequest = new SpotifyJsonRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // A parse error is only logged, and the listener still gets a
                                // Playlist. On this path trackList is assigned only after every
                                // track parses, so an exception leaves the Playlist's own default
                                // list.
                                Playlist pl = new Playlist();
                                try {
                                    JSONArray tracks = response.getJSONArray("tracks");
                                    ArrayList<Track> trackList = new ArrayList<>();
                                    for (int i = 0; i < tracks.length(); i++) {
                                        Track t = parseTrack(tracks.getJSONObject(i));
                                        if ( t != null) {
                                            trackList.add(t);
                                        }
                                    }
                                    pl.trackList = trackList;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                listener.onFinished(pl);
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.d(TAG, "Error: " + error.getMessage());
                                // Uses the HTTP status when there is a response; failures without
                                // one, such as timeouts, report 0.
                                listener.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0);
                            }
                        });
            } else if (itemType.equals("user")) {
                url = PreferencesFactory.getGlobalPreferences().getSpotifyApiUrl() + "v1/users/" + parts[2] + "/playlists/" + parts[4] + "?market=" + countryCode;
                playlistRequest = new SpotifyJsonRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Playlist pl = new Playlist();
                                try {
                                    // Playlist items wrap each track in a "track" object, unlike
                                    // the artist response, which lists tracks directly.
                                    JSONArray tracks = response.getJSONObject("tracks").getJSONArray("items");
                                    for (int i = 0; i < tracks.length(); i++) {
                                        JSONObject trackObject = tracks.getJSONObject(i);
                                        JSONObject track = trackObject.getJSONObject("track");
                                        Track t = parseTrack(track);

                                        if (t != null) {
                                            // Tracks are added straight to the playlist, so those
                                            // parsed before a later exception are still delivered.
                                            pl.trackList.add(t);
                                        }
                                    }

                                    // The metadata is read after the tracks, so a missing field
                                    // here leaves the later fields unset but keeps every track
                                    // already added.
                                    pl.id = response.getString("id");
                                    pl.name = response.getString("name");
                                    pl.description = response.getString("description");
                                    // The first image in the list becomes the playlist image.
                                    pl.image = response.getJSONArray("images").getJSONObject(0).getString("url");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                listener.onFinished(pl);
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.d(TAG, "Error: " + error.getMessage());
                                listener.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0);
                            }
                        });
            }
            // The network is checked only after the request is built. When offline, onError(0) is
            // called and nothing is queued.
            if (Utils.hasNetwork(context.getApplicationContext())) {
                DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().add(playlistRequest);
            } else {
                listener.onError(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(0);
        }
    }

    /**
     * Parse a track from the Spotify api into our local model
     * @param track The track response object from the Spotify API
     * @return the parsed track, or null if it is not playable
     */
    private static Track parseTrack(JSONObject track) {
        // Returns null only when is_playable is false. Any other missing field stops filling at
        // that field and a partly filled Track is still returned; if is_playable itself is absent,
        // an empty Track comes back.
        Track t = new Track();
        try {
            if (!track.getBoolean("is_playable")) {
                return null;
            }

            t.id = track.getString("id");
            t.title = track.getString("name");
            t.duration = track.getLong("duration_ms");
            t.streamUrl = track.getString("preview_url");
            // A linked_from object means the track was relinked, so the URI of the track
            // originally requested is kept.
            if ( track.isNull("linked_from") ) {
                t.trackUri = track.getString("uri");
            } else { // Use the uri of the originally linked track
                t.trackUri = track.getJSONObject("linked_from").getString("uri");
            }
            JSONObject album = track.getJSONObject("album");
            t.album = album.getString("name");
            // Image index 1 is used as the thumbnail and index 0 as the album art. With fewer than
            // two images this throws, leaving album art and artist unset.
            t.thumbnail = album.getJSONArray("images").getJSONObject(1).getString("url");
            t.albumArt = album.getJSONArray("images").getJSONObject(0).getString("url");
            t.artist = track.getJSONArray("artists").getJSONObject(0).getString("name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Make a request to the Spotify APIs and get the current Spotify user's profile info
     */
    public static void getSpotifyUserInfo(Context context, final OnGetSpotifyUserInfoListener listener) {
        // v1/me returns the profile of the user who owns the stored token.
        String url = PreferencesFactory.getGlobalPreferences().getSpotifyApiUrl() + "v1/me/";
        SpotifyJsonRequest request = new SpotifyJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String name = response.getString("display_name");
                    String email = response.getString("email");
                    String id = response.getString("id");
                    // Premium is true only when product is exactly "premium".
                    boolean premium = response.getString("product").equals("premium");
                    String countryCode = response.getString("country");
                    // Preferences are written only after all five fields are read, so a missing
                    // field leaves the stored profile unchanged and reports onError(0).
                    PreferencesFactory.getFestUserPreferences().setSpotifyDisplayName(name);
                    PreferencesFactory.getFestUserPreferences().setSpotifyEmail(email);
                    PreferencesFactory.getFestUserPreferences().setSpotifyId(id);
                    PreferencesFactory.getFestUserPreferences().setSpotifyPremium(premium);
                    PreferencesFactory.getFestUserPreferences().setSpotifyCountryCode(countryCode);
                    listener.onFinished();
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                listener.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0);
            }
        });
        // When offline, the listener gets onError(0) at once and the request is never queued.
        if (Utils.hasNetwork(context.getApplicationContext())) {
            DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
        } else {
            listener.onError(0);
        }
    }

    /**
     * onError receives an HTTP status, or 0 for failures without one.
     */
    public interface OnSpotifyPlaylistListener {
        void onFinished(Playlist items);
        void onError(int error);
    }

    /**
     * onFinished carries no data; the profile is read back from user preferences.
     */
    public interface OnGetSpotifyUserInfoListener {
        void onFinished();
        void onError(int error);
    }
}

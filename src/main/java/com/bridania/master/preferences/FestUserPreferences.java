package com.bridania.master.preferences;

import android.content.Context;

/**
 * The festival-goer's own settings, the same in every festival app: the Spotify account signed in
 * to. A null token means no one is signed in.
 */
public class FestUserPreferences extends PreferencesManager {
    FestUserPreferences(Context context) {
        super(context, FestUserPreferences.class.getSimpleName());
    }

    public String getSpotifyToken() {
        return getString("FU_SPOTIFY_TOKEN", null);
    }

    public void setSpotifyToken(String token) {
        putString("FU_SPOTIFY_TOKEN", token);
    }

    public String getSpotifyCountryCode() {
        return getString("FU_SPOTIFY_COUNTRY", null);
    }

    public void setSpotifyCountryCode(String countryCode) {
        putString("FU_SPOTIFY_COUNTRY", countryCode);
    }

    public void setSpotifyDisplayName(String name) {
        putString("FU_SPOTIFY_DISPLAY_NAME", name);
    }

    public void setSpotifyEmail(String email) {
        putString("FU_SPOTIFY_EMAIL", email);
    }

    public void setSpotifyId(String id) {
        putString("FU_SPOTIFY_ID", id);
    }

    public void setSpotifyPremium(boolean premium) {
        putBoolean("FU_SPOTIFY_PREMIUM", premium);
    }
}

/*
 * Runs the Spotify token login and handles its result. loginToSpotify opens the SDK login activity
 * under request code 1138 and asks for a token with four scopes. The host activity passes its
 * onActivityResult values to setSpotifyToken, which ignores other request codes, saves the token,
 * then fetches and stores the user profile through SpotifyApiClient.getSpotifyUserInfo before
 * calling the listener. Failures reach the listener as 403 for an SDK error response, 405 for any
 * other response type, or the code from the profile request.
 */
package com.bridania.master.radio.spotify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bridania.master.preferences.PreferencesFactory;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

public class SpotifyUtils {
    public static final String TAG = "Spotify Utils";

    /**
     * Parse the response from the Spotify auth page and save the auth token if success
     */
    public static void setSpotifyToken(int requestCode, int resultCode, Intent data, Context context,
                                       final SpotifyApiClient.OnGetSpotifyUserInfoListener listener) {
        // Check if result comes from the Spotify login request
        if (requestCode == 1138) {
            // getResponse turns the activity result and intent into the SDK's response object.
            AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, data);
            switch (response.getType()) {
                // Response was successful and contains auth token
                case TOKEN:
                    // Handle successful response
                    String spotifyToken = response.getAccessToken();
                    // The token is saved before the profile request, so it stays stored even when
                    // that request fails.
                    PreferencesFactory.getFestUserPreferences().setSpotifyToken(spotifyToken);
                    // Request the user's profile info and store it
                    SpotifyApiClient.getSpotifyUserInfo(context, new SpotifyApiClient.OnGetSpotifyUserInfoListener() {
                        @Override
                        public void onFinished() {
                            listener.onFinished();
                        }

                        @Override
                        public void onError(int code) {
                            listener.onError(code);
                        }
                    });
                    break;

                // An error response from the SDK is reported as 403.
                case ERROR:
                    // Handle error response
                    listener.onError(403);
                    break;

                // Other response types
                default:
                    // Any response type other than a token or an error is reported as 405.
                    listener.onError(405);
            }
        }
    }

    /**
     * Trigger the Spotify auth page
     */
    public static void loginToSpotify(Activity activity) {
        String clientId =  PreferencesFactory.getActiveAppPreferences().getSpotifyClientId();
        String spotifyRedirectUri =  PreferencesFactory.getActiveAppPreferences().getSpotifyRedirectUri();
        // If the client id or redirect URI is missing, no login screen opens and no callback
        // follows.
        if (null != clientId && null != spotifyRedirectUri) {
            AuthenticationRequest request = new AuthenticationRequest.Builder(clientId,
                    AuthenticationResponse.Type.TOKEN,
                    spotifyRedirectUri)
                    .setScopes(new String[]{"user-read-private", "playlist-read-private", "streaming", "user-read-email"})
                    .build();

            AuthenticationClient.openLoginActivity(activity, 1138, request);
        }
    }
}

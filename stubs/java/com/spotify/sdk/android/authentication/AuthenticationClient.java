package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Spotify authentication SDK's client (com.spotify.sdk.android.authentication is
 * not served): opens the stand-in sign-in page for a result, and reads its answer.
 */
public class AuthenticationClient {
    static final String EXTRA_ACCESS_TOKEN = "access_token";

    public static void openLoginActivity(Activity activity, int requestCode, AuthenticationRequest request) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    /**
     * TOKEN when the sign-in page answered with a token, ERROR when it answered without one,
     * EMPTY when it was left (cancelled).
     */
    public static AuthenticationResponse getResponse(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null);
        }
        String token = data.getStringExtra(EXTRA_ACCESS_TOKEN);
        return new AuthenticationResponse(token == null ? AuthenticationResponse.Type.ERROR : AuthenticationResponse.Type.TOKEN, token);
    }
}

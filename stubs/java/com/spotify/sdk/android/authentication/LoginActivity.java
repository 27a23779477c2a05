package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Spotify authentication SDK's sign-in page (not served): a sign-in service with
 * one account, which answers every login with that account's access token.
 */
public class LoginActivity extends Activity {
    static final String ACCESS_TOKEN = "stand-in-account-token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(AuthenticationClient.EXTRA_ACCESS_TOKEN, ACCESS_TOKEN));
        finish();
    }
}

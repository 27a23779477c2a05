package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Facebook Login's sign-in page (the Facebook login SDK is not used here): a sign-in
 * service with one test user, which answers every login with that user's id, name and access
 * token.
 */
public class LoginActivity extends Activity {
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_NAME = "user_name";

    static final String USER_ID = "10001";
    static final String USER_NAME = "Robin Harbour";
    static final String ACCESS_TOKEN = "stand-in-facebook-token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, ACCESS_TOKEN)
                .putExtra(EXTRA_USER_ID, USER_ID).putExtra(EXTRA_USER_NAME, USER_NAME));
        finish();
    }
}

/*
 * getInstance starts the Facebook SDK if it is not running and returns the headless fragment,
 * adding it under TAG only the first time. loginWithCallback keeps the listener and starts
 * LoginActivity for a result, so the fragment must be attached to its activity by then.
 * onActivityResult handles only REQUEST_LOGIN while a listener is pending, and clears the listener
 * before calling it, so each login reports once. A result that is not OK means canceled, and a
 * missing token or user id means error. Otherwise the SDK's current AccessToken and Profile are
 * set, and then finished is reported.
 */
package com.bridania.master.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bridania.master.R;
import com.bridania.master.util.ContextHelper;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginActivity;

/**
 * A fragment without a view that logs the user in to Facebook: the sign-in page answers with the
 * user's token, which the Facebook SDK's AccessToken and Profile then carry.
 */
public class FacebookFragment extends Fragment {
    private static final String TAG = FacebookFragment.class.getSimpleName();
    private static final int REQUEST_LOGIN = 0xFB;

    private FacebookCallbackListener callback;

    public interface FacebookCallbackListener {
        void onFinished();

        void onCanceled();

        void onError();
    }

    /**
     * The screen's Facebook fragment, added the first time; starts the Facebook SDK once.
     */
    public static FacebookFragment getInstance(FragmentManager manager) {
        if (!FacebookSdk.isInitialized()) {
            Context context = ContextHelper.getApplicationContext();
            // The application id must be set before sdkInitialize reads it.
            FacebookSdk.setApplicationId(context.getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(context);
        }
        FacebookFragment fragment = (FacebookFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new FacebookFragment();
            manager.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    public void loginWithCallback(FacebookCallbackListener callback) {
        this.callback = callback;
        startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_LOGIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and a result with no pending listener, go to the default handling.
        if (requestCode != REQUEST_LOGIN || callback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        FacebookCallbackListener listener = callback;
        callback = null;
        if (resultCode != Activity.RESULT_OK) {
            listener.onCanceled();
            return;
        }
        String token = data == null ? null : data.getStringExtra(LoginActivity.EXTRA_ACCESS_TOKEN);
        String userId = data == null ? null : data.getStringExtra(LoginActivity.EXTRA_USER_ID);
        if (token == null || userId == null) {
            listener.onError();
            return;
        }
        // Only the token, the application id and the user id are given; all other token fields are
        // null.
        AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), userId, null, null, null, null, null, null));
        // The profile carries just the id and the name from the result.
        Profile.setCurrentProfile(new Profile(userId, null, null, null, data.getStringExtra(LoginActivity.EXTRA_USER_NAME), null));
        listener.onFinished();
    }
}

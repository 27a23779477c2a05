/*
 * Shows the Spotify login screen with close, log-in and sign-up actions. Close hands off to the
 * host activity's back handling. Log-in records an analytics event and starts the Spotify auth
 * flow from the host activity, so the result comes back to that activity. Sign-up records an event
 * and opens the sign-up URL from global preferences in WebActivity. A screen view is logged each
 * time the fragment resumes.
 */
package com.bridania.master.radio.spotify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestButton;
import com.bridania.master.web.WebActivity;

public class SpotifyLoginFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.spotify_login_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must contain these three ids; a missing one gives null and fails when its
        // listener is set below.
        FestButton loginBtn = (FestButton) view.findViewById(R.id.spotify_login_btn);
        FestButton signupBtn = (FestButton) view.findViewById(R.id.spotify_signup_btn);
        ImageView exitBtn = (ImageView) view.findViewById(R.id.down);

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing is the same as pressing back in the host activity.
                getActivity().onBackPressed();
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_spotify),
                        getString(R.string.analytics_action_login), getString(R.string.analytics_label_click));
                // The host activity is passed so the auth result, under request code 1138, arrives
                // in that activity's onActivityResult; nothing opens if the client id or redirect
                // URI is not configured.
                SpotifyUtils.loginToSpotify(getActivity());
            }
        });

        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_spotify),
                        getString(R.string.analytics_action_sign_up), getString(R.string.analytics_label_click));
                startActivity(WebActivity.createIntent(getActivity(), PreferencesFactory.getGlobalPreferences().getSpotifySignupUrl(), null));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including a return from the login or sign-up screens.
        AnalyticsManagerVersion4.trackScreenView(getContext(), getClass());
    }
}

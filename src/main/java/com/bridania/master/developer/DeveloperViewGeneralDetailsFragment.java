/*
 * Shows a developer diagnostics screen that lists app, device, push, analytics and citizen-account
 * details, and lets the user email them. onViewCreated reads each value once from preferences,
 * DeviceInfo and CitizenManager, keeps most of them in fields, and copies them into the matching
 * TextViews. The send button goes through onClick to onClickSend, which builds a plain-text report
 * from the same values and starts a send intent that prefers a Gmail activity. The toolbar becomes
 * the activity's action bar, with a tinted up arrow.
 */
package com.bridania.master.developer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GCMPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.DeviceInfo;

import java.util.List;
import java.util.Locale;

public class DeveloperViewGeneralDetailsFragment extends BaseFragment {

    String tag = DeveloperViewGeneralDetailsFragment.class.getSimpleName();

    /**
     * These are filled in onViewCreated so that the emailed report matches what the screen shows.
     * They stay null until that method runs.
     */
    private String appId;
    private String appVersion;
    private String coreVersion;
    private String deviceId;
    private String gcmToken;
    private String gaKey;
    private String userToken;
    private String liveStoryUrl;

    private TextView appIdValueView;
    private TextView appVersionValueView;
    private TextView coreVersionValueView;
    private TextView deviceIdValueView;
    private TextView gcmTokenValueView;
    private TextView gaKeyValueView;
    private TextView userOauthValueView;
    private TextView baseUrlValueView;

    private TextView citizenPushValueView;
    private TextView citizenDeviceIdValueView;
    private TextView citizenAnonymousValueView;
    private TextView citizenVersionValueView;
    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.developer_view_general_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preferences are read once each time the view is created, so values that change later
        // appear only after the view is recreated.
        AppPreferences appPrefs = PreferencesFactory.getActiveAppPreferences();
        GlobalPreferences globalPrefs = PreferencesFactory.getGlobalPreferences();
        GCMPreferences gcmPrefs = PreferencesFactory.getGCMPreferences();
        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo();

        // String.valueOf turns the app id into text for both the TextView and the report.
        appId = String.valueOf(appPrefs.getAppId());
        appVersion = deviceInfo.appVersion;
        // This is fixed text, not read from preferences or DeviceInfo. The citizen version 1.0.1
        // below is also literal text, and it is repeated in onClickSend, so the two copies must be
        // changed together.
        coreVersion = "12.0.0";
        deviceId = globalPrefs.getDeviceId();
        gcmToken = gcmPrefs.getGCMRegistratinId();
        gaKey = globalPrefs.getGAKey();
        userToken = CitizenManager.getUserToken();
        liveStoryUrl = appPrefs.getLiveStoryUrl();

        // Each id must exist in the inflated developer_view_general_details_fragment layout. A
        // missing id makes findViewById return null, and the setText call below would then throw.
        appIdValueView = (TextView) view.findViewById(R.id.details_app_id_value_textview);
        appVersionValueView = (TextView) view.findViewById(R.id.app_version_value_textview);
        coreVersionValueView = (TextView) view.findViewById(R.id.core_version_value_textview);
        deviceIdValueView = (TextView) view.findViewById(R.id.device_id_value_textview);
        gcmTokenValueView = (TextView) view.findViewById(R.id.gcm_token_value_textview);
        gaKeyValueView = (TextView) view.findViewById(R.id.ga_key_value_textview);
        userOauthValueView = (TextView) view.findViewById(R.id.user_oauth_value_textview);
        baseUrlValueView = (TextView) view.findViewById(R.id.base_url_value_textview);

        citizenPushValueView = (TextView) view.findViewById(R.id.user_citizen_push_value_textview);
        citizenDeviceIdValueView = (TextView) view.findViewById(R.id.user_citizen_device_id_value_textview);
        citizenAnonymousValueView = (TextView) view.findViewById(R.id.user_citizen_is_anonymous_value_textview);
        citizenVersionValueView = (TextView) view.findViewById(R.id.citizen_version_value_textview);

        appIdValueView.setText(appId);
        appVersionValueView.setText(appVersion);
        coreVersionValueView.setText(coreVersion);
        deviceIdValueView.setText(deviceId);
        gcmTokenValueView.setText(gcmToken);
        gaKeyValueView.setText(gaKey);
        userOauthValueView.setText(userToken);
        baseUrlValueView.setText(liveStoryUrl);

        // These four citizen values are read straight from their sources instead of cached fields.
        // onClickSend reads them again, so the report can differ from the screen if they change in
        // between.
        citizenPushValueView.setText(String.valueOf(PreferencesFactory.getActiveAppPreferences().postedPushTokenToCitizen()));
        citizenDeviceIdValueView.setText(CitizenManager.getDeviceId());
        citizenAnonymousValueView.setText(String.valueOf(CitizenManager.isUserAnonymous()));
        citizenVersionValueView.setText("1.0.1");

        int [] buttonsToRegister = { R.id.general_details_send_button };
        // Registers the send button so that its taps arrive in onClick below, which matches on the
        // same id.
        registerForClickListener(buttonsToRegister);

        toolbar = (Toolbar) view.findViewById(R.id.developer_view_general_details_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The back arrow is tinted with the nav bar text color using SRC_ATOP, which keeps the
        // icon's shape and replaces its color.
        final Drawable arrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        arrow.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(arrow);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onClick(View view) {
        int controlId = view.getId();

        switch(controlId) {
            case R.id.general_details_send_button:
                onClickSend();
                break;
            // Any other id goes to the base class's handler.
            default:
                super.onClick(view);
        }

    }

    /**
     * This must run after onViewCreated, because the report uses the cached fields. Before then
     * they are null, and string concatenation writes them as the text null.
     */
    public void onClickSend() {

        // The body starts with two blank lines and a dashed separator, then one line per detail,
        // each made of a localized title followed by its value.
        String bodyText = "\n\n--------------------\n "
                + getResources().getString(R.string.developer_view_app_id_title) + appId
                + "\n" + getResources().getString(R.string.developer_view_app_version_number_title) + appVersion
                + "\n" + getResources().getString(R.string.developer_view_core_version_number_title) + coreVersion
                + "\n" + getResources().getString(R.string.developer_view_device_id_title) + deviceId
                + "\n" + getResources().getString(R.string.developer_view_gcm_token_title) + gcmToken
                + "\n" + getResources().getString(R.string.developer_view_ga_key_title) + gaKey
                + "\n" + getResources().getString(R.string.developer_view_user_oauth_title) + userToken
                + "\n" + getResources().getString(R.string.developer_view_base_url_title) + liveStoryUrl
                + "\n" + getResources().getString(R.string.developer_view_citizen_version_number_title) + "1.0.1"
                + "\n" + getResources().getString(R.string.developer_view_citizen_device_id_title) + CitizenManager.getDeviceId()
                + "\n" + getResources().getString(R.string.developer_view_citizen_is_anonymous_title) + CitizenManager.isUserAnonymous()
                + "\n" + getResources().getString(R.string.developer_view_citizen_push_title) + String.valueOf(PreferencesFactory.getActiveAppPreferences().postedPushTokenToCitizen());

        try {
            String subject = getString(R.string.developer_view_email_subject_start);
            String app = getString(R.string.homescreen_android_app);
            Intent intent = new Intent(Intent.ACTION_SEND);

            // EXTRA_EMAIL takes an array of addresses; here it holds only the feedback address
            // from global preferences.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {PreferencesFactory.getGlobalPreferences().getFeedbackEmailAddress()});
            // The subject joins three parts: the localized subject start, the festival name, then
            // a space and the localized app label.
            intent.putExtra(Intent.EXTRA_SUBJECT, subject + PreferencesFactory.getGlobalPreferences().getFestivalName() + " " + app);
            intent.putExtra(Intent.EXTRA_TEXT, bodyText);
            intent.setType("text/plain");

            PackageManager packageManager = getActivity().getPackageManager();
            // The query runs after the type is set to text/plain, so it lists only activities that
            // accept a plain-text ACTION_SEND.
            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, 0);

            // Prefer a Gmail activity when one is installed
            ResolveInfo best = null;
            // The loop has no break, so when several activities match, the last one in the list
            // wins. Locale.US keeps the lowercase check independent of the device language.
            for(final ResolveInfo info : resInfo) {
                if(info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase(Locale.US).contains("gmail")) {
                    best = info;
                }
            }

            // With no match the intent stays implicit, and the system chooses the handler or asks
            // the user.
            if(best != null) {
                intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }

            startActivity(intent);

        } catch(Exception e) {
            String noAppPackage = getString(R.string.toast_app_not_found);
            Toast.makeText(getActivity(), noAppPackage, Toast.LENGTH_LONG).show();
        }

    }

}

package com.bridania.master;

import android.app.Application;
import android.content.Intent;

import com.bridania.citizen.AppContext;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.push.gcm.RegistrationIntentService;
import com.bridania.master.util.ContextHelper;
import com.facebook.FacebookSdk;

/**
 * The app's start: hands the application context to the parts that need one, starts the Citizen
 * user accounts and logs the user in, then registers for push messages when they are on. When the
 * proximity framework is on, it starts the presence rules and resends the trigger logs that
 * failed to go out.
 */
public class FestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHelper.setApplicationContext(this);
        AppContext.context = this;
        // The login below reads the Facebook session, which needs the SDK started; this build does
        // not merge in the SDK's own start-up provider.
        FacebookSdk.sdkInitialize(this);
        startCitizen();
        if (ProximityManager.hasProximityFrameworkEnabled()) {
            ProximityManager.init(this);
            ProximityClient.postFailedLogs();
        }
    }

    /**
     * Push registration waits for the login, since it posts the push token for the user.
     */
    private void startCitizen() {
        CitizenManager.initialize(PreferencesFactory.getActiveAppPreferences().getCitizenAppId(),
                PreferencesFactory.getGCMPreferences().getGCMSender(), new CitizenManager.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
                            @Override
                            public void onComplete() {
                                registerForPush();
                            }

                            @Override
                            public void onError() {
                                registerForPush();
                            }
                        });
                    }
                });
    }

    private void registerForPush() {
        if (PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled()) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
    }
}

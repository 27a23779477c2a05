/*
 * Gets a GCM token for the stored sender id on a worker thread, saves it in the GCM preferences,
 * signals GCMUtils and posts the token through CitizenManager.
 */
package com.bridania.master.push.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.GCMPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    public static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            GCMPreferences mPrefs = PreferencesFactory.getGCMPreferences();
            String token = InstanceID.getInstance(this).getToken(mPrefs.getGCMSender(), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            mPrefs.putGCMRegistrationId(token);
            GCMUtils.onRegistrationIdSaved();
            CitizenManager.postPushToken(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

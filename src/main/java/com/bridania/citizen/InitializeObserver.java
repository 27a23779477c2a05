package com.bridania.citizen;

import com.bridania.citizen.api.client.CitizenApiClient;
import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Ends Citizen.initialize once the device info is gathered: stores the app id, points the API
 * client at that app's users and tells the listener.
 */
class InitializeObserver implements SingleObserver<String> {
    private final Citizen citizen;
    private final String citizenAppId;
    private final Citizen.OnCompleteListener listener;

    InitializeObserver(Citizen citizen, String citizenAppId, String fcmId, Citizen.OnCompleteListener listener) {
        this.citizen = citizen;
        this.citizenAppId = citizenAppId;
        this.listener = listener;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(String userAgent) {
        citizen.session.setAppId(citizenAppId);
        CitizenApiClient.initialize(citizen, PreferencesFactory.getGlobalPreferences().getCitizenApiUrl() + citizenAppId);
        listener.onComplete();
    }

    @Override
    public void onError(Throwable e) {
        listener.onError(e.getMessage());
    }
}

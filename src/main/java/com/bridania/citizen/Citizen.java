/*
 * Client-side entry point for a user-session service: one shared instance keeps a SessionStore
 * built from the app context, and each public call except getExpiration and saveTokenResponse
 * first checks isInitialized. That check sets up the API client from the stored app id and a base
 * URL taken from global preferences. initialize must run first; it ends a session tied to a
 * different app id and hands setup to InitializeObserver once device info is gathered. Network
 * calls run on a new thread and deliver on the main thread. The stored token, expiration and
 * anonymous flag are written by saveTokenResponse, read by getMe and postPushToken, and reset by
 * logout.
 */
package com.bridania.citizen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bridania.citizen.api.client.CitizenApiClient;
import com.bridania.citizen.models.AnonymousUser;
import com.bridania.citizen.models.CitizenPushToken;
import com.bridania.citizen.models.CitizenUser;
import com.bridania.citizen.models.FacebookUser;
import com.bridania.citizen.models.TokenResponse;
import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@SuppressLint("CheckResult")
public class Citizen {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile Citizen instance = null;
    /**
     * Holds the app id, token, device and ad ids; logout and saveTokenResponse also write its
     * preferences directly.
     */
    SessionStore session;

    private Citizen() {
        // The context held in AppContext.context at the first getInstance call is the one this
        // session keeps for the life of the process.
        session = new SessionStore(AppContext.context);
    }

    public static Citizen getInstance() {
        if (instance == null) {
            synchronized (Citizen.class) {
                // Second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new Citizen();
                }
            }
        }
        return instance;
    }

    public void initialize(@NonNull String citizenAppId, @NonNull String fcmId, @NonNull final OnCompleteListener onCompleteListener) {
        // Checked despite @NonNull because the annotation is not enforced at runtime; only the
        // token is cleared here, and any stored app id stays.
        if (citizenAppId == null || citizenAppId.isEmpty()) {
            session.setToken(null);
            Log.e("Citizen", "Citizen app id is empty.");
            onCompleteListener.onError("Citizen app id is null or empty.");
            return;
        }

        // A stored app id that differs from the new one ends the current session and is dropped,
        // so the setup below runs for the new one. On first run no app id is stored, so this is
        // skipped.
        if (session.getAppId() != null && !session.getAppId().equals(citizenAppId)) {
            Log.e("Citizen", "Citizen app id has changed. Logging out user.");
            logout();
            session.setToken(null);
            session.setAppId(null);
        }

        // Returns true whenever an app id is stored, so a repeat call with the same id completes
        // at once without running setup again.
        if (!isInitialized()) {
            // Device info is gathered off the main thread before the observer finishes setup.
            Context context = AppContext.context;
            Single.fromCallable(() -> {
                return DeviceInfo2.prepare(context);
            }).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new InitializeObserver(this, citizenAppId, fcmId, onCompleteListener));
        } else {
            onCompleteListener.onComplete();
        }
    }

    public void createAnonymousUser(final OnCompleteListener onCompleteListener) {
        if (!isInitialized()) {
            onCompleteListener.onError("You forgot to call Citizen.initialize(APP_ID).");
            return;
        }

        // Any stored token blocks this, anonymous or not, so an anonymous user cannot be replaced
        // by another anonymous user without logout.
        if (session.getToken() != null) {
            onCompleteListener.onError("You must call Citizen.logout() before creating another user.");
            return;
        }

        AnonymousUser anonymousUser = new AnonymousUser();
        anonymousUser.setSdk("android");
        anonymousUser.setDeviceId(session.getDeviceId());
        anonymousUser.setAdId(session.getAdId());
        anonymousUser.setUserAgent(DeviceInfo2.getUserAgent());

        CitizenApiClient.getCitizenApiClientService()
                .createAnonymousUser(anonymousUser)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new AnonymousUserObserver(this, onCompleteListener), error -> {
                            // Errors reach the listener only as message text, which can be null
                            // for some throwables.
                            onCompleteListener.onError(error.getMessage());
                        }
                );
    }

    public void loginWithFacebook(String accessToken, final OnCompleteListener onCompleteListener) {
        if (!isInitialized()) {
            onCompleteListener.onError("You forgot to call Citizen.initialize(APP_ID).");
            return;
        }

        // An anonymous session may be upgraded: with a token stored and isAnonymous true, this
        // check passes and the login proceeds.
        if (session.getToken() != null && !session.isAnonymous()) {
            onCompleteListener.onError("You must call Citizen.logout() before creating another user.");
            return;
        }

        FacebookUser facebookUser = new FacebookUser();
        facebookUser.setSdk("android");
        facebookUser.setAccessToken(accessToken);
        facebookUser.setDeviceId(session.getDeviceId());
        facebookUser.setAdId(session.getAdId());
        facebookUser.setUserAgent(DeviceInfo2.getUserAgent());

        CitizenApiClient.getCitizenApiClientService()
                .loginWithFacebook(facebookUser)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new FacebookLoginObserver(this, onCompleteListener), error -> {
                            onCompleteListener.onError(error.getMessage());
                        }
                );
    }

    public void getMe(final OnGetMeListener onGetMeListener) {
        if (!isInitialized()) {
            onGetMeListener.onError("You forgot to call Citizen.initialize(APP_ID).");
            return;
        }

        if (session.getToken() == null) {
            onGetMeListener.onError("Not logged in.");
            return;
        }

        CitizenApiClient.getCitizenApiClientService()
                .getMe(session.getToken())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        onGetMeListener::onComplete, error -> {
                            onGetMeListener.onError(error.getMessage());
                        }
                );
    }

    public void postPushToken(String pushToken, PushTokenType tokenType, final OnCompleteListener onCompleteListener) {
        if (!isInitialized()) {
            onCompleteListener.onError("You forgot to call Citizen.initialize(APP_ID).");
            return;
        }

        if (session.getToken() == null) {
            onCompleteListener.onError("You must create a user before posting your token.");
            return;
        }

        CitizenPushToken token = new CitizenPushToken();
        token.setPushToken(pushToken);
        token.setTokenType(tokenType);
        token.setDeviceId(session.getDeviceId());

        // The stored token is sent along with the device id captured in the request body.
        CitizenApiClient.getCitizenApiClientService()
                .postPushToken(session.getToken(), token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> {
                            onCompleteListener.onComplete();
                        }, error -> {
                            onCompleteListener.onError(error.getMessage());
                        }
                );
    }

    public void logout() {
        if (isInitialized()) {
            // Three separate edits, each applied asynchronously; the app id and device id are
            // kept, so isInitialized still holds after logout.
            session.preferences.edit().putString("citizen_token", null).apply();
            session.preferences.edit().putLong("citizen_expiration", 0L).apply();
            // Resetting the flag to true makes isUserAnonymous report true once logged out.
            session.preferences.edit().putBoolean("citizen_is_anonymous", true).apply();
        } else {
            Log.e("Citizen", "You forgot to call Citizen.initialize(APP_ID).");
        }
    }

    public String getUserToken() {
        return isInitialized() ? session.getToken() : null;
    }

    public String getDeviceId() {
        return isInitialized() ? session.getDeviceId() : null;
    }

    public boolean isUserAnonymous() {
        // Before setup a caller is treated as anonymous rather than told of an error.
        return isInitialized() ? session.isAnonymous() : true;
    }

    public long getExpiration() {
        // Reads without the initialization check; 0 means no token was saved or logout ran.
        return session.preferences.getLong("citizen_expiration", 0L);
    }

    // Lazily sets up the API client when an app id is stored but the client is missing.
    private boolean isInitialized() {
        if (session.getAppId() != null
                && instance != null
                && CitizenApiClient.getCitizenApiClientService() != null) {
            return true;
        } else if (session.getAppId() != null) {
            CitizenApiClient.initialize(this, PreferencesFactory.getGlobalPreferences().getCitizenApiUrl() + session.getAppId());
            return true;
        }
        // Reached only when no app id is stored.
        return false;
    }

    public void saveTokenResponse(TokenResponse tokenResponse) {
        // Writes the same three keys that logout resets, so the two stay symmetric.
        session.preferences.edit().putString("citizen_token", tokenResponse.getToken()).apply();
        session.preferences.edit().putLong("citizen_expiration", tokenResponse.getExpiration()).apply();
        session.preferences.edit().putBoolean("citizen_is_anonymous", tokenResponse.isAnonymous()).apply();
    }

    public interface OnGetMeListener {
        void onComplete(CitizenUser citizenUser);

        void onError(String errorMessage);
    }

    public interface OnCompleteListener {
        void onComplete();

        void onError(String errorMessage);
    }
}

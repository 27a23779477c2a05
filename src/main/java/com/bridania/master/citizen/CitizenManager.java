/*
 * Wraps the Citizen singleton in static calls that turn its callbacks, which carry an error
 * message, into this class's own listeners, which carry none. Each error is logged under TAG
 * before the caller hears of it. loginIfNeeded decides what happens: it creates an anonymous
 * session when there is no user token, links a current Facebook access token to an anonymous user,
 * or else reports success at once. postPushToken records in the active app preferences whether the
 * token reached Citizen.
 */
package com.bridania.master.citizen;

import android.util.Log;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.PushTokenType;
import com.bridania.master.preferences.PreferencesFactory;
import com.facebook.AccessToken;

/**
 * Holds no state besides TAG; every method reads or changes the state kept by
 * Citizen.getInstance().
 */
public class CitizenManager {
    public static final String TAG = "CitizenManager";

    /**
     * Both outcomes end in listener.onFinish(), so the caller goes on whether or not Citizen
     * initialized, and an error is only logged. The listener must not be null, since it is
     * dereferenced inside the callback.
     */
    public static void initialize(String citizenAppId, String fcmId, final OnFinishListener listener) {
        Citizen.getInstance().initialize(citizenAppId, fcmId, new Citizen.OnCompleteListener() {
            @Override
            public void onComplete() {
                listener.onFinish();
            }

            @Override
            public void onError(String detailedMessage) {
                Log.e(TAG, detailedMessage);
                listener.onFinish();
            }
        });
    }

    /**
     * Only one branch runs, checked in this order. With no user token, an anonymous user is
     * created. With a token, a Facebook access token and an anonymous user, the Facebook token is
     * linked. Otherwise onComplete fires synchronously before this method returns; for example, a
     * logged-in user who is not anonymous gets onComplete at once even when Facebook is logged in.
     */
    public static void loginIfNeeded(final OnCompleteListener listener) {
        // If no one is logged in, log in as an anonymous user
        if (getUserToken() == null) {
            createAnonymousUser(new OnCompleteListener() {
                @Override
                public void onComplete() {
                    listener.onComplete();
                }

                @Override
                public void onError() {
                    listener.onError();
                }
            });
        } else if (AccessToken.getCurrentAccessToken() != null && isUserAnonymous()){
            // If Facebook is logged in and Citizen is anonymous, add the session to Citizen
            loginWithFacebook(AccessToken.getCurrentAccessToken().getToken(), new OnCompleteListener() {
                @Override
                public void onComplete() {
                    listener.onComplete();
                }

                @Override
                public void onError() {
                    listener.onError();
                }
            });
        } else {
            listener.onComplete();
        }
    }

    /**
     * Logs the Citizen error message and then calls the message-less onError.
     */
    public static void createAnonymousUser(final OnCompleteListener listener) {
        Citizen.getInstance().createAnonymousUser(new Citizen.OnCompleteListener() {
            @Override
            public void onComplete() {
                listener.onComplete();
            }

            @Override
            public void onError(String detailedMessage) {
                Log.e(TAG, detailedMessage);
                listener.onError();
            }
        });
    }

    public static void loginWithFacebook(String fbAccessToken, final OnCompleteListener listener) {
        Citizen.getInstance().loginWithFacebook(fbAccessToken, new Citizen.OnCompleteListener() {
            @Override
            public void onComplete() {
                listener.onComplete();
            }

            @Override
            public void onError(String detailedMessage) {
                Log.e(TAG, detailedMessage);
                listener.onError();
            }
        });
    }

    /**
     * When there is no user token, or the token is null or empty, nothing is sent and the posted
     * flag keeps its old value. Otherwise the token is posted with type GCM, and the flag becomes
     * true on success or false on error.
     */
    public static void postPushToken(final String pushToken) {
        if (getUserToken() == null || pushToken == null || pushToken.isEmpty()) {
            Log.e(TAG, "Push token not posted!");
        } else {
            Citizen.getInstance().postPushToken(pushToken, PushTokenType.GCM, new Citizen.OnCompleteListener() {
                @Override
                public void onComplete() {
                    PreferencesFactory.getActiveAppPreferences().setPostedPushTokenToCitizen(true);
                }

                @Override
                public void onError(String detailedMessage) {
                    Log.e(TAG, detailedMessage);
                    PreferencesFactory.getActiveAppPreferences().setPostedPushTokenToCitizen(false);
                }
            });
        }
    }

    public static void logout() {
        Citizen.getInstance().logout();
    }

    public static String getUserToken() {
        return Citizen.getInstance().getUserToken();
    }

    public static String getDeviceId() {
        return Citizen.getInstance().getDeviceId();
    }

    public static boolean isUserAnonymous() {
        return Citizen.getInstance().isUserAnonymous();
    }

    public interface OnFinishListener {
        void onFinish();
    }

    public interface OnCompleteListener {
        void onComplete();
        void onError();
    }
}

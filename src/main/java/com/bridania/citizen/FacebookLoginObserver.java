package com.bridania.citizen;

import com.bridania.citizen.models.TokenResponse;

import io.reactivex.functions.Consumer;

/**
 * Stores the session of a user logged in with Facebook and tells the listener.
 */
class FacebookLoginObserver implements Consumer<TokenResponse> {
    private final Citizen citizen;
    private final Citizen.OnCompleteListener listener;

    FacebookLoginObserver(Citizen citizen, Citizen.OnCompleteListener listener) {
        this.citizen = citizen;
        this.listener = listener;
    }

    @Override
    public void accept(TokenResponse tokenResponse) {
        citizen.saveTokenResponse(tokenResponse);
        listener.onComplete();
    }
}

package com.bridania.citizen;

import com.bridania.citizen.models.TokenResponse;

import io.reactivex.functions.Consumer;

/**
 * Stores the session of a newly created anonymous user and tells the listener.
 */
class AnonymousUserObserver implements Consumer<TokenResponse> {
    private final Citizen citizen;
    private final Citizen.OnCompleteListener listener;

    AnonymousUserObserver(Citizen citizen, Citizen.OnCompleteListener listener) {
        this.citizen = citizen;
        this.listener = listener;
    }

    @Override
    public void accept(TokenResponse tokenResponse) {
        citizen.saveTokenResponse(tokenResponse);
        listener.onComplete();
    }
}

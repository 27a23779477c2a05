package com.bridania.citizen.models;

/**
 * Request body that logs this device's user in with a Facebook access token.
 */
public class FacebookUser extends AnonymousUser {
    private String accessToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}

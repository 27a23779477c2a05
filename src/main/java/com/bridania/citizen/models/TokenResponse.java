package com.bridania.citizen.models;

/**
 * A user's session as the API hands it out: its token, when it expires and whether the user is
 * anonymous.
 */
public class TokenResponse {
    private String token;
    private long expiration;
    private boolean anonymous;

    public String getToken() {
        return token;
    }

    public long getExpiration() {
        return expiration;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}

package com.spotify.sdk.android.authentication;

/**
 * Stand-in for the Spotify authentication SDK's response (not served): its type and, for TOKEN,
 * the access token.
 */
public class AuthenticationResponse {
    public enum Type {
        TOKEN, CODE, ERROR, EMPTY
    }

    private final Type type;
    private final String accessToken;

    AuthenticationResponse(Type type, String accessToken) {
        this.type = type;
        this.accessToken = accessToken;
    }

    public Type getType() {
        return type;
    }

    public String getAccessToken() {
        return accessToken;
    }
}

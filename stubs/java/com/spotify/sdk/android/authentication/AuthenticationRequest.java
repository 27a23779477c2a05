package com.spotify.sdk.android.authentication;

/**
 * Stand-in for the Spotify authentication SDK's request (not served); the stand-in sign-in page
 * needs none of its parts.
 */
public class AuthenticationRequest {

    public static class Builder {
        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
        }

        public Builder setScopes(String[] scopes) {
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest();
        }
    }
}

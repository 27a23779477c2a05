/*
 * Builds Volley JSON requests to the Spotify Web API that add the stored Spotify token as a bearer
 * Authorization header to the headers the base request already sends.
 */
package com.bridania.master.radio.spotify;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request to the Spotify Web API, signed with the stored Spotify token.
 */
public class SpotifyJsonRequest extends JsonObjectRequest {
    /**
     * Read once, when the request is built, so a token stored later reaches only requests built
     * after it.
     */
    private final String token;

    public SpotifyJsonRequest(int method, String url, JSONObject jsonRequest,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        token = PreferencesFactory.getFestUserPreferences().getSpotifyToken();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The base headers are copied into a new map so that the Authorization entry can be added
        // whatever kind of map the base class returns.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }
}

/*
 * Declares the Retrofit endpoints that CitizenApiClient builds into a service. Each call returns
 * an RxJava Single or Completable, and the request is made only when that result is subscribed to.
 */
package com.bridania.citizen.api.client;

import com.bridania.citizen.models.AnonymousUser;
import com.bridania.citizen.models.CitizenPushToken;
import com.bridania.citizen.models.CitizenUser;
import com.bridania.citizen.models.FacebookUser;
import com.bridania.citizen.models.TokenResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The Citizen API of one app's users; calls for a user carry its token in the Authorization header.
 */
public interface CitizenApiClientService {

    /**
     * Paths have no leading slash, so Retrofit resolves them under the app-specific base URL,
     * which CitizenApiClient always ends with a slash.
     */
    @POST("anonymous")
    Single<TokenResponse> createAnonymousUser(@Body AnonymousUser anonymousUser);

    @POST("facebook")
    Single<TokenResponse> loginWithFacebook(@Body FacebookUser facebookUser);

    @GET("me")
    Single<CitizenUser> getMe(@Header("Authorization") String token);

    @POST("push-tokens")
    Completable postPushToken(@Header("Authorization") String token, @Body CitizenPushToken pushToken);
}

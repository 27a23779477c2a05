/*
 * Declares the Retrofit endpoints that FestApiClient calls: one item fetched by model and id, a
 * package fetched by endpoint name and app id, and a form post to an arbitrary URL. Retrofit
 * leaves out a null token or loc query parameter.
 */
package com.bridania.master.api;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface FestApiClientService {

    @GET("{model}/{id}")
    Single<String> getFestItem(@Path("model") String model, @Path("id") long syncId);

    @GET("{packages}/{appId}")
    Single<Response<String>> downloadPackage(@Path("packages") String packages,
                                             @Path("appId") int appId,
                                             @Query("token") String token,
                                             @Query("loc") String loc);

    @POST
    Single<Response<String>> postForm(@Url String formUrl, @Body String json, @HeaderMap Map<String, String> headerMap);
}

package com.bridania.citizen.api.client;

import com.bridania.citizen.Citizen;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Citizen API service of the app id Citizen was initialized for; null before that. Bodies
 * are JSON with snake_case names.
 */
public class CitizenApiClient {
    private static volatile CitizenApiClientService service;

    public static CitizenApiClientService getCitizenApiClientService() {
        return service;
    }

    /**
     * Builds the service for the users of one app, at baseUrl ("/" is added when it lacks one).
     */
    public static void initialize(Citizen citizen, String baseUrl) {
        service = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
                .build()
                .create(CitizenApiClientService.class);
    }
}

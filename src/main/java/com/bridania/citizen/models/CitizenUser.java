package com.bridania.citizen.models;

/**
 * The logged-in user as the API describes it.
 */
public class CitizenUser {
    private String id;
    private boolean anonymous;

    public String getId() {
        return id;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}

package com.bridania.master.facebook;

/**
 * A Facebook user: id and name.
 */
public class FacebookAccount {
    public String id;
    public String name;
}

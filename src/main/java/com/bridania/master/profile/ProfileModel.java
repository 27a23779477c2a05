/*
 * Getter-only view of a profile: a numeric id plus text for name, about, address, website, video
 * and social links.
 */
package com.bridania.master.profile;

public interface ProfileModel {

    String getAbout();

    String getAddress();

    String getFacebook();

    long getId();

    String getInstagram();

    String getName();

    String getSoundcloud();

    String getSpotify();

    String getTwitter();

    String getVideo();

    String getWebsite();
}

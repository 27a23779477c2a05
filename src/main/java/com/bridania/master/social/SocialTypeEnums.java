package com.bridania.master.social;

/**
 * Where a shared message goes; each has its own wording.
 */
public enum SocialTypeEnums {
    DEFAULT, FACEBOOK, TWITTER, SMS
}

package com.bridania.citizen;

/**
 * The push service a token posted to Citizen belongs to.
 */
public enum PushTokenType {
    GCM
}

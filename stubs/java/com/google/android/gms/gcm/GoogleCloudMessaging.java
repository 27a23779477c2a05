package com.google.android.gms.gcm;

/**
 * Stand-in for Google Cloud Messaging's GoogleCloudMessaging (play-services-gcm is not served):
 * the token scope the app asks InstanceID for.
 */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}

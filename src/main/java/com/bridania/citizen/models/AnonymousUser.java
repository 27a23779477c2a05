package com.bridania.citizen.models;

/**
 * Request body that creates an anonymous user for this device.
 */
public class AnonymousUser {
    private String sdk, deviceId, adId, userAgent;

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}

package com.bridania.citizen.models;

import com.bridania.citizen.PushTokenType;

/**
 * Request body that registers a push token for the user on this device.
 */
public class CitizenPushToken {
    private String pushToken, deviceId;
    private PushTokenType tokenType;

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setTokenType(PushTokenType tokenType) {
        this.tokenType = tokenType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}

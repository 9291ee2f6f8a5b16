/*
 * Holds an advertising id together with its enabled flag; ServerCommunicater sends the id in every
 * log it builds.
 */
package com.linecorp.common.android.growthy;

public class AdvertisingInfo {
    private String advertisingId;
    private boolean isAdIdentifierEnabled;

    public AdvertisingInfo(String advertisingId, boolean isAdIdentifierEnabled) {
        setAdvertisingInfo(advertisingId, isAdIdentifierEnabled);
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean getIsAdIdentifierEnabled() {
        return isAdIdentifierEnabled;
    }

    /**
     * Replaces both values together; the constructor calls it too, so both ways of setting state
     * behave the same.
     */
    public void setAdvertisingInfo(String advertisingId, boolean isAdIdentifierEnabled) {
        this.advertisingId = advertisingId;
        this.isAdIdentifierEnabled = isAdIdentifierEnabled;
    }
}

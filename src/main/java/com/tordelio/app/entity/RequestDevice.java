/*
 * Plain holder of client-device values: screen size, platform, MAC address, client version, model,
 * carrier and two ad codes, all strings, set onto a request object. Every getter returns what its
 * setter stored, and every field starts as null.
 */
package com.tordelio.app.entity;

public class RequestDevice {
    private String screenSize;
    /**
     * RequestObjectMaker sets only this field, always to android; the rest stay null unless a
     * caller fills them, and a default Jackson ObjectMapper still writes those nulls into the
     * JSON.
     */
    private String platform;
    private String macAddress;
    private String clientVersion;
    private String mobileModel;
    private String carrier;
    private String adMainCode;
    private String adSubCode;

    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getAdMainCode() {
        return adMainCode;
    }

    public void setAdMainCode(String adMainCode) {
        this.adMainCode = adMainCode;
    }

    public String getAdSubCode() {
        return adSubCode;
    }

    public void setAdSubCode(String adSubCode) {
        this.adSubCode = adSubCode;
    }
}

/*
 * Builds request objects pre-filled with the app key and secret from Constants and a device whose
 * platform is android, with an optional session id, and serialises them to JSON with Jackson. A
 * request comes from one of the createRequestOjbect overloads and is turned into a string by
 * toJsonString.
 */
package com.tordelio.app.entity;

import com.tordelio.app.config.Constants;

import org.codehaus.jackson.map.ObjectMapper;

public class RequestObjectMaker {

    private static final String TAG = "RequestObjectMaker";

    public static ReqeustObject createRequestOjbect() {
        ReqeustObject reqeustObject = new ReqeustObject();
        reqeustObject.setAppKey(Constants.XDHIRE_APP_KEY);
        reqeustObject.setAppSecret(Constants.XDHIRE_APP_SECRET);
        RequestDevice device = new RequestDevice();
        device.setPlatform("android");
        reqeustObject.setDevice(device);
        return reqeustObject;
    }

    /**
     * Same setup as the no-argument overload, plus the session id; the two repeat the same steps,
     * so a change to the defaults must go into both.
     */
    public static ReqeustObject createRequestOjbect(String sessionId) {
        ReqeustObject reqeustObject = new ReqeustObject();
        reqeustObject.setSessionId(sessionId);
        reqeustObject.setAppKey(Constants.XDHIRE_APP_KEY);
        reqeustObject.setAppSecret(Constants.XDHIRE_APP_SECRET);
        RequestDevice device = new RequestDevice();
        device.setPlatform("android");
        reqeustObject.setDevice(device);
        return reqeustObject;
    }

    /**
     * Serialises with a new default ObjectMapper on each call; any failure is printed and the
     * method returns null, so callers must handle a null string.
     */
    public static String toJsonString(ReqeustObject reqeustObject) {
        String jsonStr = null;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            jsonStr = objectMapper.writeValueAsString(reqeustObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }
}

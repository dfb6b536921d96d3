/*
 * Request envelope sent to the server. It holds the app key and secret, the session id, the API
 * version, the bizType that names the operation, optional paging, device details and free-form
 * business parameters. Callers set the fixed fields through setters and add operation-specific
 * values with addPara.
 */
package com.tordelio.app.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 发往服务器的请求：应用标识、会话、业务类型、分页、设备和业务参数。
 */
public class ReqeustObject {

    private String appKey;
    private String appSecret;
    private String sessionId;
    private String apiVersion;
    private String bizType;
    /**
     * Boxed paging values stay null until set.
     */
    private Integer pageNo;
    private Integer pageSize;
    private RequestDevice device;
    /**
     * The map is created with each object, so addPara works without a prior setParas. setParas
     * replaces the whole map, and passing it null makes later addPara calls throw
     * NullPointerException.
     */
    private Map<String, String> paras = new HashMap<String, String>();

    /**
     * HashMap.put replaces an earlier value for the same key, so adding a key twice keeps only the
     * second value.
     */
    public void addPara(String key, String value) {
        paras.put(key, value);
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public RequestDevice getDevice() {
        return device;
    }

    public void setDevice(RequestDevice device) {
        this.device = device;
    }

    public Map<String, String> getParas() {
        return paras;
    }

    public void setParas(Map<String, String> paras) {
        this.paras = paras;
    }
}

/*
 * Reply envelope parsed from the server's JSON: a return code and message, up to three payload
 * strings, a total row count and a session id. JobsDetailActivity parses it with Jackson's
 * ObjectMapper and compares getRetCode() with "0" before acting on data.
 */
package com.tordelio.app.entity;

/**
 * 服务器的应答。retCode "0" 为成功；data、data2、data3 为 JSON 文本或普通值。
 */
public class ResponseObject {

    private String retCode;
    private String retMsg;
    /**
     * For the question-count request, data holds the bare number, which JobsDetailActivity puts
     * straight into the button label.
     */
    private String data;
    private String data2;
    private String data3;
    /**
     * Boxed, so it stays null when the reply has no total.
     */
    private Integer totalSize;
    private String sessionId;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getData3() {
        return data3;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }

    public Integer getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Integer totalSize) {
        this.totalSize = totalSize;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}

/*
 * Plain holder for the newest version reported by the server: its version number, description text
 * and update address. It has no logic, and each field stays null until set.
 */
package com.tordelio.app.entity;

/**
 * 服务器上的最新版本。
 */
public class AppVersion {

    private String versionNo;
    private String description;
    private String updateUrl;

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
}

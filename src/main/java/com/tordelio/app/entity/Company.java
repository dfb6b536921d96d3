/*
 * Mutable holder for the current user's company as carried in server replies, with plain getters
 * and setters and no validation. JobsDetailActivity reads it from AuthSessionHolder under
 * "currentCompany" to fill the job share mail. Every field is text, including the phone number and
 * the social and web addresses, so no format is checked here.
 */
package com.tordelio.app.entity;

/**
 * 当前用户所在的公司。
 */
public class Company {

    /**
     * The company name appears three times in the share mail built by JobsDetailActivity: as the
     * subject suffix, the sender field and a signature line.
     */
    private String cname;
    private String caddress;
    private String cphone;
    private String describes;
    private String industryName;
    private String locationName;
    private String logoUrl;
    private String microblog;
    private String weChat;
    private String website;

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCaddress() {
        return caddress;
    }

    public void setCaddress(String caddress) {
        this.caddress = caddress;
    }

    public String getCphone() {
        return cphone;
    }

    public void setCphone(String cphone) {
        this.cphone = cphone;
    }

    public String getDescribes() {
        return describes;
    }

    public void setDescribes(String describes) {
        this.describes = describes;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getMicroblog() {
        return microblog;
    }

    public void setMicroblog(String microblog) {
        this.microblog = microblog;
    }

    public String getWeChat() {
        return weChat;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}

/*
 * Holder for the logged-in user, kept in AuthSessionHolder under "currentUser". JobsDetailActivity
 * reads it to prefill the share mail, taking getUsername as the default recipient and getUserName
 * for the signature. Each linked social platform has its own group of fields, with access tokens
 * and expiry times stored as plain values. Apart from the getters and setters, the class has no
 * logic.
 */
package com.tordelio.app.entity;

import java.util.Date;

/**
 * 登录的员工。username 是登录邮箱，userName 是显示的姓名；authId 1 管理员、2 经理、3 员工。
 * sina/tx/linkedin 为绑定的社交账号及其令牌，到期时间以毫秒时间戳传输。
 */
public class User {

    private Long userId;
    private Long companyId;
    /**
     * The accessors getUsername and getUserName differ only in one capital letter, so a call that
     * uses the wrong one still compiles and returns the other value.
     */
    private String username;
    private String userName;
    /**
     * This is a Long here, while Employee keeps authId as String; matching an employee against the
     * current user needs a conversion on one side.
     */
    private Long authId;
    /**
     * This is an Integer here but a String in Employee.
     */
    private Integer status;
    private String jobTitle;
    private String telPhone;
    private String recruitEmail;
    private String remark;
    private String headPic;
    /**
     * The Sina group holds an account, a display name, a token and an expiry time.
     */
    private String sinaAccount;
    private String sinaName;
    /**
     * Underscore names carry over into the accessors, such as getSina_access_token, so any mapping
     * by bean property sees names that contain underscores.
     */
    private String sina_access_token;
    private Date sina_overtime;
    /**
     * The tx group has no account field. Besides its token it keeps an openid and an openkey,
     * which the other two platforms do not have.
     */
    private String txName;
    private String tx_access_token;
    private String tx_openid;
    private String tx_openkey;
    private Date tx_overtime;
    private String linkedinAccount;
    private String linkedinName;
    private String linkedin_access_token;
    /**
     * Only the LinkedIn group stores a token secret next to its token.
     */
    private String linkedin_access_tokenSecret;
    /**
     * All three expiry fields are Date objects, so each can be compared directly with the current
     * time.
     */
    private Date linkedin_overtime;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getAuthId() {
        return authId;
    }

    public void setAuthId(Long authId) {
        this.authId = authId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public String getRecruitEmail() {
        return recruitEmail;
    }

    public void setRecruitEmail(String recruitEmail) {
        this.recruitEmail = recruitEmail;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getSinaAccount() {
        return sinaAccount;
    }

    public void setSinaAccount(String sinaAccount) {
        this.sinaAccount = sinaAccount;
    }

    public String getSinaName() {
        return sinaName;
    }

    public void setSinaName(String sinaName) {
        this.sinaName = sinaName;
    }

    public String getSina_access_token() {
        return sina_access_token;
    }

    public void setSina_access_token(String sina_access_token) {
        this.sina_access_token = sina_access_token;
    }

    public Date getSina_overtime() {
        return sina_overtime;
    }

    public void setSina_overtime(Date sina_overtime) {
        this.sina_overtime = sina_overtime;
    }

    public String getTxName() {
        return txName;
    }

    public void setTxName(String txName) {
        this.txName = txName;
    }

    public String getTx_access_token() {
        return tx_access_token;
    }

    public void setTx_access_token(String tx_access_token) {
        this.tx_access_token = tx_access_token;
    }

    public String getTx_openid() {
        return tx_openid;
    }

    public void setTx_openid(String tx_openid) {
        this.tx_openid = tx_openid;
    }

    public String getTx_openkey() {
        return tx_openkey;
    }

    public void setTx_openkey(String tx_openkey) {
        this.tx_openkey = tx_openkey;
    }

    public Date getTx_overtime() {
        return tx_overtime;
    }

    public void setTx_overtime(Date tx_overtime) {
        this.tx_overtime = tx_overtime;
    }

    public String getLinkedinAccount() {
        return linkedinAccount;
    }

    public void setLinkedinAccount(String linkedinAccount) {
        this.linkedinAccount = linkedinAccount;
    }

    public String getLinkedinName() {
        return linkedinName;
    }

    public void setLinkedinName(String linkedinName) {
        this.linkedinName = linkedinName;
    }

    public String getLinkedin_access_token() {
        return linkedin_access_token;
    }

    public void setLinkedin_access_token(String linkedin_access_token) {
        this.linkedin_access_token = linkedin_access_token;
    }

    public String getLinkedin_access_tokenSecret() {
        return linkedin_access_tokenSecret;
    }

    public void setLinkedin_access_tokenSecret(String linkedin_access_tokenSecret) {
        this.linkedin_access_tokenSecret = linkedin_access_tokenSecret;
    }

    public Date getLinkedin_overtime() {
        return linkedin_overtime;
    }

    public void setLinkedin_overtime(Date linkedin_overtime) {
        this.linkedin_overtime = linkedin_overtime;
    }
}

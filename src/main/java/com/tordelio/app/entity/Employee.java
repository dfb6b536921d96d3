/*
 * Holder for one team member as returned by the server, with getters and setters only. User keeps
 * authId as a Long and status as an Integer, but this class keeps them as String, so moving values
 * between the two types needs explicit conversion, and tests against them must compare text such
 * as "1".
 */
package com.tordelio.app.entity;

/**
 * 团队中的一名员工。status、authId、consummate 以文本传输。
 */
public class Employee {

    /**
     * Boxed Long, so the id is null until set rather than 0.
     */
    private Long empId;
    private String empName;
    private String email;
    /**
     * User names its picture field headPic, so copying between the two types cannot rely on
     * matching property names.
     */
    private String headerPicPath;
    private String status;
    private String authId;
    private String consummate;
    private String jobTitle;
    private String telPhone;
    /**
     * Kept apart from email, so a member can have a recruiting address that differs from the
     * account address.
     */
    private String recruitEmail;
    private String remark;

    public Long getEmpId() {
        return empId;
    }

    public void setEmpId(Long empId) {
        this.empId = empId;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeaderPicPath() {
        return headerPicPath;
    }

    public void setHeaderPicPath(String headerPicPath) {
        this.headerPicPath = headerPicPath;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getConsummate() {
        return consummate;
    }

    public void setConsummate(String consummate) {
        this.consummate = consummate;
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
}

/*
 * Job record that moves between screens as a Parcelable. writeToParcel and the Parcel constructor
 * handle the fields as one fixed sequence, and CREATOR lets Android rebuild the object from a
 * Parcel. JobsDetailActivity reads it from the "data_0" extra and later changes its status in
 * place.
 */
package com.tordelio.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 职位。status "0" 草稿、"1" 开放、"2" 关闭；updateTime 为 yyyy-MM-dd。
 * 作为 Parcelable 以 "data_0" 在界面间传递，所有字段都随之传递。
 */
public class Job implements Parcelable {

    private Long jobId;
    private String jobNo;
    private String title;
    private String salary;
    private String description;
    private String jobType;
    private String location;
    private String industry;
    private String function;
    private String status;
    private String updateTime;
    /**
     * Boxed counts can be null; when they are concatenated into display text, a null appears as
     * the word null.
     */
    private Integer viewCounts;
    private Integer applyCounts;
    private String userName;

    /**
     * Android calls this factory to rebuild a Job from a Parcel or to allocate arrays of Job, so
     * it must stay public, static and named CREATOR.
     */
    public static final Creator<Job> CREATOR = new Creator<Job>() {
        @Override
        public Job createFromParcel(Parcel source) {
            return new Job(source);
        }

        @Override
        public Job[] newArray(int size) {
            return new Job[size];
        }
    };

    /**
     * Leaves every field null, so a caller can build a Job and fill it through the setters.
     */
    public Job() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. readValue returns null
     * where null was written, so absent numbers and text stay null. If a field is added to only
     * one of the two methods, every later field is read out of position.
     */
    public Job(Parcel in) {
        jobId = (Long) in.readValue(Long.class.getClassLoader());
        jobNo = (String) in.readValue(String.class.getClassLoader());
        title = (String) in.readValue(String.class.getClassLoader());
        salary = (String) in.readValue(String.class.getClassLoader());
        description = (String) in.readValue(String.class.getClassLoader());
        jobType = (String) in.readValue(String.class.getClassLoader());
        location = (String) in.readValue(String.class.getClassLoader());
        industry = (String) in.readValue(String.class.getClassLoader());
        function = (String) in.readValue(String.class.getClassLoader());
        status = (String) in.readValue(String.class.getClassLoader());
        updateTime = (String) in.readValue(String.class.getClassLoader());
        viewCounts = (Integer) in.readValue(Integer.class.getClassLoader());
        applyCounts = (Integer) in.readValue(Integer.class.getClassLoader());
        userName = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * writeValue tags each value with its type and accepts null, so the boxed fields need no
     * special handling. The write order must match the constructor's read order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(jobId);
        dest.writeValue(jobNo);
        dest.writeValue(title);
        dest.writeValue(salary);
        dest.writeValue(description);
        dest.writeValue(jobType);
        dest.writeValue(location);
        dest.writeValue(industry);
        dest.writeValue(function);
        dest.writeValue(status);
        dest.writeValue(updateTime);
        dest.writeValue(viewCounts);
        dest.writeValue(applyCounts);
        dest.writeValue(userName);
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public String getJobNo() {
        return jobNo;
    }

    public void setJobNo(String jobNo) {
        this.jobNo = jobNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getViewCounts() {
        return viewCounts;
    }

    public void setViewCounts(Integer viewCounts) {
        this.viewCounts = viewCounts;
    }

    public Integer getApplyCounts() {
        return applyCounts;
    }

    public void setApplyCounts(Integer applyCounts) {
        this.applyCounts = applyCounts;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

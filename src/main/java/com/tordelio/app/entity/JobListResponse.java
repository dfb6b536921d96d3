/*
 * Wraps one JobListEntity for a job-list response; the field shares its type's name, and the
 * setter assigns to that field.
 */
package com.tordelio.app.entity;

/**
 * Description: 职位列表 RESPONSE 基本entity
 */
public class JobListResponse {

    private JobListEntity JobListEntity;

    public JobListEntity getJobListEntity() {
        return JobListEntity;
    }

    public void setJobListEntity(JobListEntity jobListEntity) {
        JobListEntity = jobListEntity;
    }

}

/*
 * Holds only the id of the job that a saved-job record points to.
 */
package com.tordelio.app.entity;

/**
 * 收藏与职位的关联。
 */
public class CollectJob {

    private Long jobId;

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }
}

/*
 * Holder for a question that a job seeker asked about a job. It carries the asker's name and
 * email, the question text, the reply and a visibility flag, and has getters and setters only.
 */
package com.tordelio.app.entity;

import java.util.Date;

/**
 * 求职者对职位的提问及回复。isShow "yes" 公开，"no" 隐藏。
 */
public class Questions {

    private Long questionId;
    private String userName;
    private String email;
    private String content;
    private String answer;
    private String isShow;
    /**
     * Unlike Job.updateTime, which is text, the creation time is a Date object, so display code
     * must format it before showing it.
     */
    private Date createDate;

    public Long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}

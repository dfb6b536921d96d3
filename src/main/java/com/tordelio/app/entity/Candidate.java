/*
 * Holds one candidate's profile, latest resume and application data; its getters and setters take
 * part in Jackson JSON binding, and it can be flattened into an Android Parcel. writeToParcel
 * writes the fields, and the Parcel constructor, called through CREATOR, reads them back. Both
 * must walk the same fields in the same order, because a Parcel carries no field names. applyTime
 * and userId bind to JSON but are never written to the parcel.
 */
package com.tordelio.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties({ "stability" }) // Parcelable.getStability() is no field of the candidate JSON
public class Candidate implements Parcelable {

    private Long candidateId;
    private String candidateName;
    private String headerPicPath;
    //当前职位
    private String currentTitle;
    //当前公司
    private String currentCompany;
    //最新简历来源
    private String source;
    //最新简历类型
    private String resumeType;
    //简历ID
    private String cvBaseInfoId;
    //简历名称
    private String resumeFileName;
    //简历文件路径
    private String resumeFilePath;

    private String resumeTxt;

    //人才库应聘的职位
    private Long applyJobId;
    //人才库应聘的职位
    private String applyJobName;
    //应聘时间
    private Date applyTime;

    //用户ID
    private String userId;

    private String eqCollect;

    private String collectId;

    //微聊者ID
    private String viewUserId;

    public String getViewUserId() {
        return viewUserId;
    }

    public void setViewUserId(String viewUserId) {
        this.viewUserId = viewUserId;
    }

    public String getEqCollect() {
        return eqCollect;
    }

    public void setEqCollect(String eqCollect) {
        this.eqCollect = eqCollect;
    }

    public Long getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(Long candidateId) {
        this.candidateId = candidateId;
    }

    public String getCandidateName() {
        return candidateName;
    }

    public void setCandidateName(String candidateName) {
        this.candidateName = candidateName;
    }

    public String getResumeType() {
        return resumeType;
    }

    public void setResumeType(String resumeType) {
        this.resumeType = resumeType;
    }

    public String getResumeFileName() {
        return resumeFileName;
    }

    public void setResumeFileName(String resumeFileName) {
        this.resumeFileName = resumeFileName;
    }

    // Returns the single shared CREATOR instance rather than building a new one.
    public static Creator<Candidate> getCreator() {
        return CREATOR;
    }

    // Android finds this field by the name CREATOR when it rebuilds a Candidate from a Parcel, so
    // its name and its public static final modifiers must stay as they are.
    public static final Creator<Candidate> CREATOR = new Creator<Candidate>() {
        @Override
        public Candidate createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads the fields in the order
            // writeToParcel wrote them.
            return new Candidate(source);
        }

        @Override
        public Candidate[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for Parcel to fill.
            return new Candidate[size];
        }
    };

    public String getApplyJobName() {
        return applyJobName;
    }

    public void setApplyJobName(String applyJobName) {
        this.applyJobName = applyJobName;
    }

    public String getHeaderPicPath() {
        return headerPicPath;
    }

    public void setHeaderPicPath(String headerPicPath) {
        this.headerPicPath = headerPicPath;
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    public void setCurrentTitle(String currentTitle) {
        this.currentTitle = currentTitle;
    }

    public String getCurrentCompany() {
        return currentCompany;
    }

    public void setCurrentCompany(String currentCompany) {
        this.currentCompany = currentCompany;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getResumeFilePath() {
        return resumeFilePath;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setResumeFilePath(String resumeFilePath) {
        this.resumeFilePath = resumeFilePath;
    }

    public Long getApplyJobId() {
        return applyJobId;
    }

    public void setApplyJobId(Long applyJobId) {
        this.applyJobId = applyJobId;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public String getCvBaseInfoId() {
        return cvBaseInfoId;
    }

    public void setCvBaseInfoId(String cvBaseInfoId) {
        this.cvBaseInfoId = cvBaseInfoId;
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only longs, strings and a boxed value, never file
        // descriptors.
        return 0;
    }

    // No-argument constructor for JSON binding: Jackson creates the object with it and then fills
    // the fields through the setters.
    public Candidate() {
    }

    // Reads in exactly the order writeToParcel writes; if one read is out of step, every later
    // read lands on the wrong value. applyTime and userId are not in the parcel, so they stay null
    // on the rebuilt object.
    public Candidate(Parcel in) {
        // readLong always yields a value, so candidateId is never null after unparceling.
        candidateId = in.readLong();
        candidateName = in.readString();
        // readValue pairs with writeValue, which stores a type tag before the value, so a null
        // applyJobId comes back as null.
        applyJobId = (Long) in.readValue(Long.class.getClassLoader());
        applyJobName = in.readString();
        headerPicPath = in.readString();
        currentTitle = in.readString();
        currentCompany = in.readString();
        source = in.readString();
        resumeType = in.readString();
        cvBaseInfoId = in.readString();
        resumeFileName = in.readString();
        resumeFilePath = in.readString();
        resumeTxt = in.readString();
        eqCollect = in.readString();
        collectId = in.readString();
        viewUserId = in.readString();
    }

    /**
     * The write order here is the contract that Candidate(Parcel) reads back, so change both
     * together. candidateId is unboxed to a primitive long and must be non-null before writing;
     * applyJobId may be null (a candidate who applied to no job).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(candidateId);
        dest.writeString(candidateName);
        // Must stay writeValue to match the readValue in the Parcel constructor; writeLong would
        // unbox the Long and throw a NullPointerException on null.
        dest.writeValue(applyJobId);
        dest.writeString(applyJobName);
        dest.writeString(headerPicPath);
        dest.writeString(currentTitle);
        dest.writeString(currentCompany);
        dest.writeString(source);
        dest.writeString(resumeType);
        dest.writeString(cvBaseInfoId);
        dest.writeString(resumeFileName);
        dest.writeString(resumeFilePath);
        dest.writeString(resumeTxt);
        dest.writeString(eqCollect);
        dest.writeString(collectId);
        // viewUserId is written last; a field added after it must also be read last in the Parcel
        // constructor.
        dest.writeString(viewUserId);
    }

    public String getResumeTxt() {
        return resumeTxt;
    }

    public void setResumeTxt(String resumeTxt) {
        this.resumeTxt = resumeTxt;
    }

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }
}

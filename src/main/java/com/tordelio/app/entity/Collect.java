/*
 * Carries one record of user name, email, remark, link, ids, status and create/update dates, along
 * with three groups of social-profile fields prefixed linkedin_, sina_ and tx_. Most members are
 * plain get/set pairs. The display properties remarkView, userNameView, statusView, createDateSum
 * and createStringDate are computed in their getters from remark, userName, status and createDate,
 * and their setters store a value those getters never read. If the object is serialised through
 * its getters, the computed values are what appear, and getRemarkView and getUserNameView then
 * need remark and userName to be non-null.
 */
package com.tordelio.app.entity;

import com.tordelio.app.entity.base.BaseObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * Jackson's auto-detection of public accessors applies to this class, so each get/set pair below,
 * including the computed ones, forms a JSON property.
 */
@JsonAutoDetect
public class Collect extends BaseObject {

    // Fields

    private Long collectId;

    private String userName;

    private String email;

    private String remark;

    private Long userId;

    private Long applicationId;

    private Long typeId;

    private String url;
    /**
     * 微信openid
     */
    private String pid;

    /**
     * Stored and returned unchanged; unlike the other view properties, nothing derives it from
     * createDate.
     */
    private String createDateView;

    private String updateDateView;

    /**
     * Only the setter touches this field; getRemarkView rebuilds its result from remark on every
     * call.
     */
    private String remarkView;

    private String userNameView;

    public void setRemarkView(String remarkView) {
        this.remarkView = remarkView;
    }

    public Long getCollectId() {
        return collectId;
    }

    public void setCollectId(Long collectId) {
        this.collectId = collectId;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Long applicationId) {
        this.applicationId = applicationId;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void remarkView(String remarkView) {


    }

    /**
     * Shortens remark for display: at 25 characters or more it keeps the first 22 and appends
     * three dots, so the result is at most 25 characters. A 30-character remark becomes 22 + 3 =
     * 25 characters, and a 24-character one is returned as is. remark must be non-null, since
     * length() is called on it directly.
     */
    public String getRemarkView() {
        String str = remark;
        if (str.length() >= 25) {
            str = str.substring(0, 22) + "...";
        }
        return str;

    }

    /**
     * The stored value is not read back; getUserNameView recomputes its result from userName.
     */
    public void setUserNameView(String userNameView) {
        this.userNameView = userNameView;
    }

    /**
     * Shortens userName for display: at 12 characters or more it keeps the first 12 and appends
     * three dots, giving at most 15 characters, so a 20-character name becomes 12 + 3 = 15. The
     * stored userNameView is ignored, and userName must be non-null.
     */
    public String getUserNameView() {
        String str = userName;
        if (str.length() >= 12) {
            str = str.substring(0, 12) + "...";
        }
        return str;

    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    @Override
    public String toString() {

        return null;
    }

    @Override
    public boolean equals(Object obj) {

        return false;
    }

    @Override
    public int hashCode() {

        return 0;
    }

    /**
     * Written only by its setter; getCreateDateSum builds its result from createDate instead.
     */
    private String createDateSum;

    public void setCreateDateSum(String createDateSum) {
        this.createDateSum = createDateSum;
    }

    /**
     * Describes how long ago createDate was as a single count of the largest positive unit among
     * days, hours and minutes, with the unit suffixes marked on the lines below. An unset
     * createDate gives an empty string.
     */
    public String getCreateDateSum() {
        // Minute-precision pattern: formatting createDate with it and parsing the text back
        // truncates it to the start of its minute, so 10:15:42.300 becomes 10:15:00.000.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar cal = Calendar.getInstance();
        Calendar calCreate = Calendar.getInstance();
        String ccDate = "";

        if (createDate != null) {
            String sCreateDate = formatter.format(createDate);
            Date dCreateDate = null;
            try {
                dCreateDate = formatter.parse(sCreateDate);
            } catch (ParseException e) {

                e.printStackTrace();
            }
            calCreate.setTime(dCreateDate);
            // Both values are epoch milliseconds, so the difference below does not depend on time
            // zone.
            long creatCount = calCreate.getTimeInMillis();

            long nowCount = cal.getTimeInMillis();


            // Elapsed milliseconds from the truncated creation time to now; for example, 27 hours
            // 30 minutes ago gives 99,000,000 ms.
            long jg = nowCount - creatCount;
            int calDay, calHour, calMin;
            // Integer division truncates each unit: 99,000,000 ms gives 1 day, 27 % 24 = 3 hours
            // and 1650 % 60 = 30 minutes.
            calDay = (int) (jg / (24 * 60 * 60 * 1000));//天
            calHour = (int) ((jg / (60 * 60 * 1000)) % 24);//小时
            calMin = (int) ((jg / (60 * 1000)) % 60);//分
            // Only the first positive unit is emitted, so the example above yields just the day
            // count 1; an age of 2 hours 5 minutes yields only the hour count 2.
            if (calDay > 0) {
                ccDate += calDay + "天";

            } else if (calHour > 0) {
                ccDate += calHour + "小时";

            } else if (calMin > 0) {
                ccDate += calMin + "分钟";

            } else {
                ccDate += calMin + "分钟";
            }


        }

        return ccDate;
    }

    private String createStringDate;

    public void setCreateStringDate(String createStringDate) {
        this.createStringDate = createStringDate;
    }

    /**
     * Formats createDate as year-month-day in the device's default time zone, or returns an empty
     * string when createDate is unset; the stored createStringDate is not consulted.
     */
    public String getCreateStringDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String sCurrentDate = "";
        if (createDate != null) {
            sCurrentDate = formatter.format(createDate);
        }

        return sCurrentDate;
    }

    private String statusView;

    /**
     * Raw status code that getStatusView translates; it is protected rather than private, so
     * subclasses can read and set it directly.
     */
    protected java.lang.Integer status;


    public void setStatusView(String statusView) {
        this.statusView = statusView;
    }

    /**
     * Maps status to a fixed English label: 0 gives Active, 1 Disable and 9 Del, while null and
     * every other code, such as 2, give Unknown. The stored statusView is never returned.
     */
    public String getStatusView() {
        String str = "Unknown";
        if (status == null) {
            str = "Unknown";
        } else {
            switch (status) {
                case 0:
                    str = "Active";
                    break;
                case 1:
                    str = "Disable";
                    break;
                case 9:
                    str = "Del";
                    break;
                default:
                    str = "Unknown";
                    break;
            }
        }
        return str;
    }

    /**
     * Source for getCreateDateSum and getCreateStringDate; both treat null as no date and return
     * an empty string.
     */
    private Date createDate;

    private Date updateDate;

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setCreateDateView(String createDateView) {
        this.createDateView = createDateView;
    }

    public String getCreateDateView() {
        return createDateView;
    }

    public void setUpdateDateView(String updateDateView) {
        this.updateDateView = updateDateView;
    }

    public String getUpdateDateView() {
        return updateDateView;
    }

    //领英信息
    private String linkedin_id;

    private String linkedin_firstname;

    private String linkedin_lastName;

    private String linkedin_headline;

    private String linkedin_industry;

    private String linkedin_publicProfileUrl;

    private String linkedin_pictureUrl;

    private String linkedin_distance;

    public String getLinkedin_id() {
        return linkedin_id;
    }

    public void setLinkedin_id(String linkedin_id) {
        this.linkedin_id = linkedin_id;
    }

    public String getLinkedin_firstname() {
        return linkedin_firstname;
    }

    public void setLinkedin_firstname(String linkedin_firstname) {
        this.linkedin_firstname = linkedin_firstname;
    }

    public String getLinkedin_lastName() {
        return linkedin_lastName;
    }

    public void setLinkedin_lastName(String linkedin_lastName) {
        this.linkedin_lastName = linkedin_lastName;
    }

    public String getLinkedin_headline() {
        return linkedin_headline;
    }

    public void setLinkedin_headline(String linkedin_headline) {
        this.linkedin_headline = linkedin_headline;
    }

    public String getLinkedin_industry() {
        return linkedin_industry;
    }

    public void setLinkedin_industry(String linkedin_industry) {
        this.linkedin_industry = linkedin_industry;
    }

    public String getLinkedin_publicProfileUrl() {
        return linkedin_publicProfileUrl;
    }

    public void setLinkedin_publicProfileUrl(String linkedin_publicProfileUrl) {
        this.linkedin_publicProfileUrl = linkedin_publicProfileUrl;
    }

    public String getLinkedin_pictureUrl() {
        return linkedin_pictureUrl;
    }

    public void setLinkedin_pictureUrl(String linkedin_pictureUrl) {
        this.linkedin_pictureUrl = linkedin_pictureUrl;
    }

    public String getLinkedin_distance() {
        return linkedin_distance;
    }

    public void setLinkedin_distance(String linkedin_distance) {
        this.linkedin_distance = linkedin_distance;
    }

    //新浪微博信息
    private String sina_id;

    private String sina_screen_name;

    private String sina_name;

    private String sina_location;

    private String sina_description;

    private String sina_url;

    private String sina_profile_image_url;

    private String sina_gender;

    /**
     * The sina_ and tx_ counts and flags, such as this field, tx_fansnum or tx_isvip, are kept as
     * the strings received; nothing in this class parses or validates them.
     */
    private String sina_followers_count;

    private String sina_friends_count;

    private String sina_statuses_count;

    private String sina_favourites_count;

    private String sina_following;

    private String sina_follow_me;

    private String sina_created_at;

    public String getSina_id() {
        return sina_id;
    }

    public void setSina_id(String sina_id) {
        this.sina_id = sina_id;
    }

    public String getSina_screen_name() {
        return sina_screen_name;
    }

    public void setSina_screen_name(String sina_screen_name) {
        this.sina_screen_name = sina_screen_name;
    }

    public String getSina_name() {
        return sina_name;
    }

    public void setSina_name(String sina_name) {
        this.sina_name = sina_name;
    }

    public String getSina_location() {
        return sina_location;
    }

    public void setSina_location(String sina_location) {
        this.sina_location = sina_location;
    }

    public String getSina_description() {
        return sina_description;
    }

    public void setSina_description(String sina_description) {
        this.sina_description = sina_description;
    }

    public String getSina_url() {
        return sina_url;
    }

    public void setSina_url(String sina_url) {
        this.sina_url = sina_url;
    }

    public String getSina_profile_image_url() {
        return sina_profile_image_url;
    }

    public void setSina_profile_image_url(String sina_profile_image_url) {
        this.sina_profile_image_url = sina_profile_image_url;
    }

    public String getSina_gender() {
        return sina_gender;
    }

    public void setSina_gender(String sina_gender) {
        this.sina_gender = sina_gender;
    }

    public String getSina_followers_count() {
        return sina_followers_count;
    }

    public void setSina_followers_count(String sina_followers_count) {
        this.sina_followers_count = sina_followers_count;
    }

    public String getSina_friends_count() {
        return sina_friends_count;
    }

    public void setSina_friends_count(String sina_friends_count) {
        this.sina_friends_count = sina_friends_count;
    }

    public String getSina_statuses_count() {
        return sina_statuses_count;
    }

    public void setSina_statuses_count(String sina_statuses_count) {
        this.sina_statuses_count = sina_statuses_count;
    }

    public String getSina_favourites_count() {
        return sina_favourites_count;
    }

    public void setSina_favourites_count(String sina_favourites_count) {
        this.sina_favourites_count = sina_favourites_count;
    }

    public String getSina_following() {
        return sina_following;
    }

    public void setSina_following(String sina_following) {
        this.sina_following = sina_following;
    }

    public String getSina_follow_me() {
        return sina_follow_me;
    }

    public void setSina_follow_me(String sina_follow_me) {
        this.sina_follow_me = sina_follow_me;
    }

    public String getSina_created_at() {
        return sina_created_at;
    }

    public void setSina_created_at(String sina_created_at) {
        this.sina_created_at = sina_created_at;
    }

    //腾讯微博信息
    private String tx_openid;

    private String tx_name;

    private String tx_nick;

    private String tx_head;

    private String tx_isvip;

    private String tx_isrealname;

    private String tx_location;

    private String tx_fansnum;

    private String tx_idolnum;

    private String tx_isidol;

    private String tx_tag;

    public String getTx_openid() {
        return tx_openid;
    }

    public void setTx_openid(String tx_openid) {
        this.tx_openid = tx_openid;
    }

    public String getTx_name() {
        return tx_name;
    }

    public void setTx_name(String tx_name) {
        this.tx_name = tx_name;
    }

    public String getTx_nick() {
        return tx_nick;
    }

    public void setTx_nick(String tx_nick) {
        this.tx_nick = tx_nick;
    }

    public String getTx_head() {
        return tx_head;
    }

    public void setTx_head(String tx_head) {
        this.tx_head = tx_head;
    }

    public String getTx_isvip() {
        return tx_isvip;
    }

    public void setTx_isvip(String tx_isvip) {
        this.tx_isvip = tx_isvip;
    }

    public String getTx_isrealname() {
        return tx_isrealname;
    }

    public void setTx_isrealname(String tx_isrealname) {
        this.tx_isrealname = tx_isrealname;
    }

    public String getTx_location() {
        return tx_location;
    }

    public void setTx_location(String tx_location) {
        this.tx_location = tx_location;
    }

    public String getTx_fansnum() {
        return tx_fansnum;
    }

    public void setTx_fansnum(String tx_fansnum) {
        this.tx_fansnum = tx_fansnum;
    }

    public String getTx_idolnum() {
        return tx_idolnum;
    }

    public void setTx_idolnum(String tx_idolnum) {
        this.tx_idolnum = tx_idolnum;
    }

    public String getTx_isidol() {
        return tx_isidol;
    }

    public void setTx_isidol(String tx_isidol) {
        this.tx_isidol = tx_isidol;
    }

    public String getTx_tag() {
        return tx_tag;
    }

    public void setTx_tag(String tx_tag) {
        this.tx_tag = tx_tag;
    }


}

/*
 * Wraps the server calls for collected candidates: listing them, collecting a candidate or a
 * social-network profile, linking a collect to jobs, cancelling either kind of collect, and
 * querying collected users by type. Every method follows one sequence. It reads the access token
 * from the login_session preferences, creates a request object for it and sets the bizType. It
 * then adds the current user's id from the session holder plus its own parameters, serializes to
 * JSON and sends through RequestCacheUtil to the URL from BaseDao. A failure at any step is
 * printed and turns into a null return value.
 */
package com.tordelio.app.biz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tordelio.app.config.Constants;
import com.tordelio.app.entity.Candidate;
import com.tordelio.app.entity.Collect;
import com.tordelio.app.entity.ReqeustObject;
import com.tordelio.app.entity.RequestObjectMaker;
import com.tordelio.app.entity.User;
import com.tordelio.app.utils.AuthSessionHolder;
import com.tordelio.app.utils.RequestCacheUtil;

import java.util.Set;

public class CollectDao extends BaseDao {

	public CollectDao(Activity activity) {
		super(activity);
	}

	/**
	 * Paged list: the page number comes from the caller, and the page size is always the shared
	 * default.
	 */
	public String getCollectList(String keyword, Integer pageNo, String jobId) {
		String result = null;
		try {
			SharedPreferences sp = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			// The preference file name and token key are the same ones the other request classes
			// here use.
			String sessionId = sp.getString("login_access_token", null);
			ReqeustObject reqeustObject = RequestObjectMaker
					.createRequestOjbect(sessionId);
			reqeustObject.setBizType("queryCollect");
			reqeustObject.setPageNo(pageNo);
			reqeustObject.setPageSize(Constants.DEFAULT_PAGE_SIZE);

			// The session holder must already contain a User under currentUser; otherwise the
			// dereference below throws and null is returned.
			User user = (User) AuthSessionHolder.getHolder().getObject(
					"currentUser");
			String userId = user.getUserId() + "";
			String companyId = user.getCompanyId() + "";
			reqeustObject.addPara("userId", userId);
			reqeustObject.addPara("companyId", companyId);
			reqeustObject.addPara("keyword", keyword);
			// keyword and jobId are added as given, with no check for null or empty values.
			reqeustObject.addPara("jobId", jobId);
			String paramJson = RequestObjectMaker.toJsonString(reqeustObject);
			// Every call in this class passes the same format and mode arguments, json and list,
			// with the flag false.
			result = RequestCacheUtil.getRequestContent(mActivity,
					getWebURL(), paramJson, "json", "list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Only the candidate's id goes to the server; a null candidate throws before sending and
	 * yields null.
	 */
	public String collectCandidate(Candidate candidate) {
		String result = null;
		try {
			SharedPreferences sp = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			// A missing token is passed on as null.
			String sessionId = sp.getString("login_access_token", null);
			ReqeustObject reqeustObject = RequestObjectMaker
					.createRequestOjbect(sessionId);
			reqeustObject.setBizType("collectCandidate");

			User user = (User) AuthSessionHolder.getHolder().getObject(
					"currentUser");
			String userId = user.getUserId() + "";
			String companyId = user.getCompanyId() + "";
			reqeustObject.addPara("userId", userId);
			// Appending an empty string converts the id to text.
			reqeustObject.addPara("candidateId", candidate.getCandidateId()
					+ "");
			String paramJson = RequestObjectMaker.toJsonString(reqeustObject);
			result = RequestCacheUtil.getRequestContent(mActivity,
					getWebURL(), paramJson, "json", "list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Links one collect to several jobs at once, sending the job ids as a single comma-separated
	 * string.
	 */
	public String connectCollectToJob(Set<String> jobs, String collectId) {
		String result = null;
		try {
			SharedPreferences sp = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String sessionId = sp.getString("login_access_token", null);
			ReqeustObject reqeustObject = RequestObjectMaker
					.createRequestOjbect(sessionId);
			reqeustObject.setBizType("connectCollectToJob");

			User user = (User) AuthSessionHolder.getHolder().getObject(
					"currentUser");
			String userId = user.getUserId() + "";
			// i counts the elements so that the first id is written without a leading comma.
			int i = 0;
			String jobIds = "";
			// Order follows the set's iteration order. For example, {"12", "40"} gives "12,40",
			// one element gives just that id, and an empty set leaves jobIds as the empty string.
			for (String job : jobs) {
				if (i == 0) {
					jobIds = job;
				} else {
					// Each later id is appended after a comma, building the string by repeated
					// concatenation.
					jobIds = jobIds + "," + job;
				}
				i++;
			}

			reqeustObject.addPara("userId", userId);
			reqeustObject.addPara("jobIds", jobIds);
			reqeustObject.addPara("collectId", collectId);
			String paramJson = RequestObjectMaker.toJsonString(reqeustObject);
			result = RequestCacheUtil.getRequestContent(mActivity,
					getWebURL(), paramJson, "json", "list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Saves a profile from a social network: the common fields come first, then one group of keys
	 * per network, each copied straight from the Collect getters.
	 */
	public String snsCollect(Collect collect) {
		String result = null;
		try {
			SharedPreferences sp = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String sessionId = sp.getString("login_access_token", null);
			ReqeustObject reqeustObject = RequestObjectMaker
					.createRequestOjbect(sessionId);
			reqeustObject.setBizType("snsCollect");

			User user = (User) AuthSessionHolder.getHolder().getObject(
					"currentUser");
			String userId = user.getUserId() + "";
			reqeustObject.addPara("userId", userId);
			// type and pid are turned into text by concatenation.
			reqeustObject.addPara("type", "" + collect.getTypeId());
			reqeustObject.addPara("name", collect.getUserName());
			reqeustObject.addPara("email", collect.getEmail());
			reqeustObject.addPara("url", collect.getUrl());
			reqeustObject.addPara("remark", collect.getRemark());
			reqeustObject.addPara("pid", collect.getPid() + "");

			// The linkedin_ group; every key in every group is added whatever the typeId, so
			// fields of other networks go out holding whatever the getters return.
			reqeustObject.addPara("linkedin_distance",
					collect.getLinkedin_distance());
			reqeustObject.addPara("linkedin_firstname",
					collect.getLinkedin_firstname());
			reqeustObject.addPara("linkedin_headline",
					collect.getLinkedin_headline());
			reqeustObject.addPara("linkedin_id", collect.getLinkedin_id());
			reqeustObject.addPara("linkedin_industry",
					collect.getLinkedin_industry());
			reqeustObject.addPara("linkedin_lastName",
					collect.getLinkedin_lastName());
			reqeustObject.addPara("linkedin_pictureUrl",
					collect.getLinkedin_pictureUrl());
			reqeustObject.addPara("linkedin_publicProfileUrl",
					collect.getLinkedin_publicProfileUrl());

			// Fields under the sina_ prefix, copied one to one from the matching getters.
			reqeustObject
					.addPara("sina_created_at", collect.getSina_created_at());
			reqeustObject
					.addPara("sina_description", collect.getSina_description());
			reqeustObject.addPara("sina_favourites_count",
					collect.getSina_favourites_count());
			reqeustObject.addPara("sina_follow_me", collect.getSina_follow_me());
			reqeustObject.addPara("sina_followers_count",
					collect.getSina_followers_count());
			reqeustObject.addPara("sina_following", collect.getSina_following());
			reqeustObject.addPara("sina_friends_count",
					collect.getSina_friends_count());
			reqeustObject.addPara("sina_gender", collect.getSina_gender());
			reqeustObject.addPara("sina_id", collect.getSina_id());
			reqeustObject.addPara("sina_location", collect.getSina_location());
			reqeustObject.addPara("sina_profile_image_url",
					collect.getSina_profile_image_url());
			reqeustObject
					.addPara("sina_screen_name", collect.getSina_screen_name());
			reqeustObject.addPara("sina_statuses_count",
					collect.getSina_statuses_count());
			reqeustObject.addPara("sina_url", collect.getSina_url());

			// Fields under the tx_ prefix, the last group before serialization.
			reqeustObject.addPara("tx_fansnum", collect.getTx_fansnum());
			reqeustObject.addPara("tx_head", collect.getTx_head());
			reqeustObject.addPara("tx_idolnum", collect.getTx_idolnum());
			reqeustObject.addPara("tx_isidol", collect.getTx_isidol());
			reqeustObject.addPara("tx_isrealname", collect.getTx_isrealname());
			reqeustObject.addPara("tx_isvip", collect.getTx_isvip());
			reqeustObject.addPara("tx_location", collect.getTx_location());
			reqeustObject.addPara("tx_name", collect.getTx_name());
			reqeustObject.addPara("tx_nick", collect.getTx_nick());
			reqeustObject.addPara("tx_openid", collect.getTx_openid());
			reqeustObject.addPara("tx_tag", collect.getTx_tag());

			// Serialization runs only after all groups are added, so the JSON holds every key set
			// above.
			String paramJson = RequestObjectMaker.toJsonString(reqeustObject);
			result = RequestCacheUtil.getRequestContent(mActivity,
					getWebURL(), paramJson, "json", "list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Cancels an ordinary candidate collect by its id; cancelSnsCollect below does the same under
	 * its own bizType.
	 */
	public String cancelCollectCandidate(String collectId) {
		String result = null;
		try {
			SharedPreferences sp = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String sessionId = sp.getString("login_access_token", null);
			ReqeustObject reqeustObject = RequestObjectMaker
					.createRequestOjbect(sessionId);
			reqeustObject.setBizType("cancelCollectCandidate");

			User user = (User) AuthSessionHolder.getHolder().getObject(
					"currentUser");
			String userId = user.getUserId() + "";
			reqeustObject.addPara("userId", userId);
			reqeustObject.addPara("collectId", collectId);
			String paramJson = RequestObjectMaker.toJsonString(reqeustObject);
			result = RequestCacheUtil.getRequestContent(mActivity,
					getWebURL(), paramJson, "json", "list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same parameters as cancelCollectCandidate; only the bizType string differs.
	 */
	public String cancelSnsCollect(String collectId) {
		String result = null;
		try {
			SharedPreferences sp = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String sessionId = sp.getString("login_access_token", null);
			ReqeustObject reqeustObject = RequestObjectMaker
					.createRequestOjbect(sessionId);
			reqeustObject.setBizType("cancelSnsCollect");

			User user = (User) AuthSessionHolder.getHolder().getObject(
					"currentUser");
			String userId = user.getUserId() + "";
			reqeustObject.addPara("userId", userId);
			reqeustObject.addPara("collectId", collectId);
			String paramJson = RequestObjectMaker.toJsonString(reqeustObject);
			result = RequestCacheUtil.getRequestContent(mActivity,
					getWebURL(), paramJson, "json", "list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The bizType sent is queryCollectedUser, not the method's name, and ctypeId is passed through
	 * unchanged.
	 */
	public String queryCollectUser(String ctypeId) {
		String result = null;
		try {
			SharedPreferences sp = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String sessionId = sp.getString("login_access_token", null);
			ReqeustObject reqeustObject = RequestObjectMaker
					.createRequestOjbect(sessionId);
			reqeustObject.setBizType("queryCollectedUser");

			User user = (User) AuthSessionHolder.getHolder().getObject(
					"currentUser");
			String userId = user.getUserId() + "";
			reqeustObject.addPara("userId", userId);
			reqeustObject.addPara("ctypeId", ctypeId);
			String paramJson = RequestObjectMaker.toJsonString(reqeustObject);
			result = RequestCacheUtil.getRequestContent(mActivity,
					getWebURL(), paramJson, "json", "list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

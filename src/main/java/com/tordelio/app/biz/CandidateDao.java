/*
 * Builds and sends the candidate-related server calls: listing by tab, counting new entries,
 * marking one as read, and mailing one on. Each method reads the saved access token and wraps it
 * in a request object with a bizType name. It then adds the current user's ids from the session
 * holder, serializes the request to JSON and hands it to RequestCacheUtil with the shared web URL.
 * Any exception in these steps is printed and the method returns null, so callers must treat null
 * as failure.
 */
package com.tordelio.app.biz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tordelio.app.config.Constants;
import com.tordelio.app.entity.ReqeustObject;
import com.tordelio.app.entity.RequestObjectMaker;
import com.tordelio.app.entity.User;
import com.tordelio.app.utils.AuthSessionHolder;
import com.tordelio.app.utils.RequestCacheUtil;

public class CandidateDao extends BaseDao {

	public CandidateDao(Activity activity) {
		super(activity);
	}

	public String getCandidateList(String tabName, String keyword,
			Integer pageNo, String jobId) {
		String result = null;
		try {
			SharedPreferences sp = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			// A missing token comes back as null and is passed to the request maker as it is.
			String sessionId = sp.getString("login_access_token", null);
			ReqeustObject reqeustObject = RequestObjectMaker
					.createRequestOjbect(sessionId);
			reqeustObject.setBizType("queryCandidate");
			reqeustObject.setPageNo(pageNo);
			reqeustObject.setPageSize(Constants.DEFAULT_PAGE_SIZE);

			// If the holder has no current user, the next line throws and the method returns null
			// through the catch.
			User user = (User) AuthSessionHolder.getHolder().getObject(
					"currentUser");
			// Concatenating an empty string turns the id into text for the parameter map.
			String userId = user.getUserId() + "";
			String companyId = user.getCompanyId() + "";
			reqeustObject.addPara("queryType", tabName);
			// tabName must not be null, or equals throws and null is returned. For example, "job"
			// sends queryType, companyId, userId and jobId, while an unrecognized tab sends only
			// queryType and keyword.
			if (tabName.equals("my")) {
				reqeustObject.addPara("userId", userId);
			} else if (tabName.equals("term")) {
				reqeustObject.addPara("userId", userId);
				reqeustObject.addPara("companyId", companyId);
			} else if (tabName.equals("star")) {
				reqeustObject.addPara("companyId", companyId);
				reqeustObject.addPara("userId", userId);
			} else if (tabName.equals("job")) {
				reqeustObject.addPara("companyId", companyId);
				reqeustObject.addPara("userId", userId);
				reqeustObject.addPara("jobId", jobId);
			}
			// Keyword is added for every tab, even when the caller passes null.
			reqeustObject.addPara("keyword", keyword);
			String paramJson = RequestObjectMaker.toJsonString(reqeustObject);
			result = RequestCacheUtil.getRequestContent(mActivity,
					getWebURL(), paramJson, "json", "list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Asks for the count of new candidates, scoped by user id only, with no paging.
	 */
	public String getNewCandidateCount() {
		String result = null;
		try {
			SharedPreferences sp = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String sessionId = sp.getString("login_access_token", null);
			ReqeustObject reqeustObject = RequestObjectMaker
					.createRequestOjbect(sessionId);
			reqeustObject.setBizType("getNewCandidateCount");

			User user = (User) AuthSessionHolder.getHolder().getObject(
					"currentUser");
			String userId = user.getUserId() + "";
			reqeustObject.addPara("userId", userId);
			String paramJson = RequestObjectMaker.toJsonString(reqeustObject);
			result = RequestCacheUtil.getRequestContent(mActivity,
					getWebURL(), paramJson, "json", "list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Tells the server that the current user has read the given candidate.
	 */
	public String readCandidate(String candidateId) {
		String result = null;
		try {
			SharedPreferences sp = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String sessionId = sp.getString("login_access_token", null);
			ReqeustObject reqeustObject = RequestObjectMaker
					.createRequestOjbect(sessionId);
			reqeustObject.setBizType("readCandidate");

			User user = (User) AuthSessionHolder.getHolder().getObject(
					"currentUser");
			String userId = user.getUserId() + "";
			reqeustObject.addPara("userId", userId);
			reqeustObject.addPara("candidateId", candidateId);
			String paramJson = RequestObjectMaker.toJsonString(reqeustObject);
			result = RequestCacheUtil.getRequestContent(mActivity,
					getWebURL(), paramJson, "json", "list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The recipient goes under the key mailto, and all five arguments are passed through without
	 * checks.
	 */
	public String transferCandidateToMail(String toMail, String candidateId,
			String content, String subject, String from) {
		String result = null;
		try {
			SharedPreferences sp = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String sessionId = sp.getString("login_access_token", null);
			ReqeustObject reqeustObject = RequestObjectMaker
					.createRequestOjbect(sessionId);
			reqeustObject.setBizType("transferCandidateToMail");

			User user = (User) AuthSessionHolder.getHolder().getObject(
					"currentUser");
			String userId = user.getUserId() + "";
			String companyId = user.getCompanyId() + "";
			reqeustObject.addPara("userId", userId);
			reqeustObject.addPara("mailto", toMail);
			reqeustObject.addPara("content", content);
			reqeustObject.addPara("subject", subject);
			reqeustObject.addPara("from", from);
			reqeustObject.addPara("candidateId", candidateId);
			String paramJson = RequestObjectMaker.toJsonString(reqeustObject);
			result = RequestCacheUtil.getRequestContent(mActivity,
					getWebURL(), paramJson, "json", "list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
}

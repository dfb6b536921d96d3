/*
 * Builds and sends requests about questions and candidates: a paged question search, a
 * new-candidate count, marking a candidate as read and mailing a candidate. Each method reads the
 * stored access token, sets a bizType and parameters on a request object, serializes it and posts
 * it through RequestCacheUtil with caching off, returning the raw response. All but the question
 * search also read "currentUser" from AuthSessionHolder, so a session must exist before they run.
 * Any exception is printed and produces null.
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

public class QuestionDao extends BaseDao {

	public QuestionDao(Activity context) {
		super(context);
	}

	/**
	 * Uses the fixed page size from Constants and scopes the search by jobId; no session user is
	 * read.
	 */
	public String getQuestionList(String keyword,Integer pageNo,String jobId){
		String content = null;
		try {
			SharedPreferences profile = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String token = profile.getString(
					"login_access_token", null);

			// 含有登陆验证
			ReqeustObject request = RequestObjectMaker.createRequestOjbect(token);
				
			request.setBizType("queryQuestion");
			request.setPageNo(pageNo);
			// Callers pick only the page number, since the page size is always
			// Constants.DEFAULT_PAGE_SIZE.
			request.setPageSize(Constants.DEFAULT_PAGE_SIZE);
			
			
			request.addPara("keyword", keyword);
			request.addPara("jobId", jobId);

			String inputJson = RequestObjectMaker
					.toJsonString(request); 
			String webCommand = getWebURL(); 
			
			
			content = RequestCacheUtil.getRequestContent(mActivity,
					webCommand, inputJson,
					"json",
					"list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  content;
	}
	
	
	/**
	 * Sends only the session user's id, so the count is always for the signed-in user.
	 */
	public String getNewCandidateCount(){
		
		String content = null;
		try {
			SharedPreferences profile = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String token = profile.getString(
					"login_access_token", null);

			ReqeustObject request = RequestObjectMaker.createRequestOjbect(token);
			request.setBizType("getNewCandidateCount");
			
			// If no User is stored under "currentUser", the id lookup on the next line fails and
			// the method returns null.
			User cur_user = (User) AuthSessionHolder.getHolder()
					.getObject("currentUser");
			
			String userId = ""+cur_user.getUserId();
			request.addPara("userId", userId);
			
			String inputJson = RequestObjectMaker
					.toJsonString(request); 
			String webCommand = getWebURL(); 
			
			
			content = RequestCacheUtil.getRequestContent(mActivity,
					webCommand, inputJson,
					"json",
					"list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  content;
	}
	
	
	/**
	 * Pairs the session user's id with the candidate id, so the read state is recorded for the
	 * signed-in user.
	 */
	public String readCandidate(String candidateId){
		
		String content = null;
		try {
			SharedPreferences profile = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String token = profile.getString(
					"login_access_token", null);

			ReqeustObject request = RequestObjectMaker.createRequestOjbect(token);
			request.setBizType("readCandidate");
			
			User cur_user = (User) AuthSessionHolder.getHolder()
					.getObject("currentUser");
			
			String userId = ""+cur_user.getUserId();
			request.addPara("userId", userId);
			request.addPara("candidateId", candidateId);

			
			String inputJson = RequestObjectMaker
					.toJsonString(request); 
			String webCommand = getWebURL(); 
			
			
			content = RequestCacheUtil.getRequestContent(mActivity,
					webCommand, inputJson,
					"json",
					"list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  content;
	}
	
	/**
	 * 分享候选人至电子邮件
	 * 
	 * @return
	 */
	public String transferCandidateToMail(String toMail,String candidateId,String content,String subject,String from){
		
		String result = null;
		try {
			SharedPreferences profile = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String token = profile.getString(
					"login_access_token", null);

			ReqeustObject request = RequestObjectMaker.createRequestOjbect(token);
			request.setBizType("transferCandidateToMail");
			
			User cur_user = (User) AuthSessionHolder.getHolder()
					.getObject("currentUser");
			
			String userId = ""+cur_user.getUserId();
			String companyId = ""+cur_user.getCompanyId();
			// Uses the same parameter keys as JobDao.transferJobToMail, with candidateId in place
			// of jobId.
			request.addPara("userId", userId);
			request.addPara("mailto", toMail);
			request.addPara("content", content);
			request.addPara("subject", subject);
			request.addPara("from", from);
			request.addPara("candidateId", candidateId);
			
			String inputJson = RequestObjectMaker
					.toJsonString(request); 
			String webCommand = getWebURL(); 			
			result = RequestCacheUtil.getRequestContent(mActivity,
					webCommand, inputJson,
					"json",
					"list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}

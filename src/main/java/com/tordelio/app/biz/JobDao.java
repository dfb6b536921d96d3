/*
 * Builds and sends job-related requests: listing jobs by tab, adding a job, changing a job's
 * status, mailing a job, updating a question answer and counting a job's questions. Each of these
 * reads the stored access token, fills a request object with a bizType and parameters, serializes
 * it and posts it through RequestCacheUtil with caching off, returning the raw string. mapperJson
 * is the one method that parses: it fetches with a caller-chosen cache flag and maps the JSON into
 * a JobListResponse kept in a field. Calls that read "currentUser" from AuthSessionHolder need a
 * session first. Any caught exception leads to a null result.
 */
package com.tordelio.app.biz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tordelio.app.entity.Job;
import com.tordelio.app.entity.JobListResponse;
import com.tordelio.app.entity.ReqeustObject;
import com.tordelio.app.entity.RequestObjectMaker;
import com.tordelio.app.entity.User;
import com.tordelio.app.utils.AuthSessionHolder;
import com.tordelio.app.utils.RequestCacheUtil;
import com.tordelio.app.utils.Utility;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.type.TypeReference;

public class JobDao extends BaseDao {

	/**
	 * Holds the last JobListResponse that mapperJson parsed successfully, or whatever the setter
	 * stored; a failed parse leaves it unchanged.
	 */
	private JobListResponse jobListResponse;

	public JobDao(Activity context) {
		super(context);
	}
	
	
	/**
	 * 得到职位列表
	 * @param tabName	:标签
	 * @param keyword	:关键字
	 * @param pageNo	:页数
	 * @return json
	 */
	public String getJobList(String tabName,String keyword,Integer pageNo,Integer pageSize,String includeDraft,String collectId){
		// Unlike the employee and question lists, the page size here comes from the caller.
		String content = null;
		try {
			SharedPreferences profile = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String token = profile.getString(
					"login_access_token", null);

			// 含有登陆验证
			ReqeustObject request = RequestObjectMaker.createRequestOjbect(token);
				
			request.setBizType("queryJob");
			request.setPageNo(pageNo);
			request.setPageSize(pageSize);
			User cur_user = (User) AuthSessionHolder.getHolder()
					.getObject("currentUser");
			
			String userId = ""+cur_user.getUserId();
			String companyId = ""+cur_user.getCompanyId();
			
			// queryType carries the tab name for every tab, before the branch adds the
			// tab-specific ids.
			request.addPara("queryType", tabName);
			
			// "term" adds companyId; "close" and "draft" add userId; "my" adds userId,
			// includeDraft and collectId. Any other value sends only queryType and keyword. A null
			// tabName throws here and the method returns null.
			if(tabName.equals("term")){
				request.addPara("companyId", companyId);
			}
			else if(tabName.equals("close"))
				request.addPara("userId", userId);
			else if(tabName.equals("draft"))
				request.addPara("userId", userId);
			else if(tabName.equals("my")){
				request.addPara("userId", userId);
				request.addPara("includeDraft", includeDraft);
				request.addPara("collectId", collectId);
			}
			
			// The keyword is added for every tab, including one that matched no branch.
			request.addPara("keyword", keyword);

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
	 * 添加职位
	 * @param job
	 */
	public String addJob(Job job){
		
		String content = null;
		try {
			SharedPreferences profile = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String token = profile.getString(
					"login_access_token", null);

			ReqeustObject request = RequestObjectMaker.createRequestOjbect(token);
			request.setBizType("addJob");
			
			User cur_user = (User) AuthSessionHolder.getHolder()
					.getObject("currentUser");
			
			String userId = ""+cur_user.getUserId();
			String companyId = ""+cur_user.getCompanyId();
			request.addPara("userId", userId);
			request.addPara("jobNo", job.getJobNo());
			request.addPara("title", job.getTitle());
			request.addPara("salary", job.getSalary());
			// Line breaks are widened for the server. For example, "a\nb" becomes "a\r\nb". A null
			// description makes this call throw, so addJob returns null and nothing is sent.
			String desc = job.getDescription().replaceAll("\n","\r\n");
			request.addPara("description", desc);
			request.addPara("jobType", job.getJobType());
			request.addPara("location", job.getLocation());
			request.addPara("industry", job.getIndustry());
			request.addPara("function", job.getFunction());
			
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
	 * jobId and oper are passed through as strings with no local check, so the server alone
	 * decides what an oper value means.
	 */
	public String updateJobStatus(String jobId,String oper){
		
		String content = null;
		try {
			SharedPreferences profile = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String token = profile.getString(
					"login_access_token", null);

			ReqeustObject request = RequestObjectMaker.createRequestOjbect(token);
			request.setBizType("updateJobStatus");
			
			User cur_user = (User) AuthSessionHolder.getHolder()
					.getObject("currentUser");
			
			String userId = ""+cur_user.getUserId();
			String companyId = ""+cur_user.getCompanyId();
			
			request.addPara("userId", userId);
			request.addPara("jobId", jobId);
			request.addPara("oper", oper);

			
			String inputJson = RequestObjectMaker.toJsonString(request); 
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
	
	
	public JobListResponse getJobListResponse() {
		return jobListResponse;
	}

	public void setJobListResponse(JobListResponse jobListResponse) {
		this.jobListResponse = jobListResponse;
	}

	/**
	 * Unlike the other methods, this one parses the response into a JobListResponse and forwards
	 * the caller's useCache flag instead of always passing false.
	 */
	public JobListResponse mapperJson(boolean useCache) {
		
		try {			
			// The request text passed here is a query string with screen parameters from
			// Utility.getScreenParams appended, not a serialized request object.
			String content = RequestCacheUtil.getRequestContent(mActivity,
					getWebURL(),
					"http://www.app-host.example/client/news?k=lists"+Utility.getScreenParams(mActivity),
					"json",
					"list",
					useCache);
			
			// The anonymous TypeReference subclass keeps the generic target type for Jackson. The
			// field is assigned only when readValue succeeds, so on failure it keeps its earlier
			// value.
			jobListResponse = mObjectMapper.readValue(content, new TypeReference<JobListResponse>() {
			});
			return jobListResponse;
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null return means the fetch or parse failed; getJobListResponse may still return an
		// older result.
		return null;
	}
	
	
	/**
	 * 分享职位至电子邮件
	 * 
	 * @return
	 */
	public String transferJobToMail(String mail,String jobId,String content,String subject,String from){
		
		String result = null;
		try {
			SharedPreferences profile = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String token = profile.getString(
					"login_access_token", null);

			ReqeustObject request = RequestObjectMaker.createRequestOjbect(token);
			request.setBizType("transferJobToMail");
			
			User cur_user = (User) AuthSessionHolder.getHolder()
					.getObject("currentUser");
			
			String userId = ""+cur_user.getUserId();
			String companyId = ""+cur_user.getCompanyId();
			// The session user id is sent with the mail fields, and the jobId goes along with
			// them.
			request.addPara("userId", userId);
			request.addPara("mailto", mail);
			request.addPara("content", content);
			request.addPara("subject", subject);
			request.addPara("from", from);
			request.addPara("jobId", jobId);
			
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
	
	
	/**
	 * 更新问答
	 * @param qid
	 * @param answer
	 * @param isShow
	 * @param type
	 * @return
	 */
	public String updateQuestion(String qid,String answer,String isShow,String type){
		
		String result = null;
		try {
			SharedPreferences profile = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String token = profile.getString(
					"login_access_token", null);

			// Needs only the stored token; no session user is read, so the four strings passed in
			// make up the whole payload.
			ReqeustObject request = RequestObjectMaker.createRequestOjbect(token);
			request.setBizType("updateQuestion");
			
			request.addPara("qid", qid);
			request.addPara("answer", answer);
			request.addPara("isShow", isShow);
			request.addPara("type", type);
			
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
	
	
	/**
	 * 获取职位的问答数量
	 * @param jobId
	 * @return
	 */
	public String getJobQuestionNum(String jobId){
		
		String result = null;
		try {
			SharedPreferences profile = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String token = profile.getString(
					"login_access_token", null);

			// Only the job id and the token are sent, and the count comes back as the raw response
			// string.
			ReqeustObject request = RequestObjectMaker.createRequestOjbect(token);
			request.setBizType("getJobQuestionNum");
			
			request.addPara("jobId", jobId);
			
			String inputJson = RequestObjectMaker.toJsonString(request); 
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

/*
 * Builds and sends account requests: listing employees, logging in, updating the profile and
 * third-party login data, changing or recovering a password, refreshing login info and posting
 * feedback. Each method reads the access token from the "login_session" preferences and creates a
 * request object from it. It sets a bizType, adds named parameters, serializes the request to JSON
 * and passes it with getWebURL() to RequestCacheUtil.getRequestContent. The raw response string is
 * returned. Several methods read the "currentUser" object from AuthSessionHolder, so a session
 * must be set up before calling them. An exception in a method's main try block is printed and the
 * method returns null.
 */
package com.tordelio.app.biz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tordelio.app.config.Constants;
import com.tordelio.app.entity.ReqeustObject;
import com.tordelio.app.entity.RequestObjectMaker;
import com.tordelio.app.entity.User;
import com.tordelio.app.utils.AES;
import com.tordelio.app.utils.AuthSessionHolder;
import com.tordelio.app.utils.DateUtil;
import com.tordelio.app.utils.RequestCacheUtil;

/**
 * Holds no state of its own; every method works through mActivity and mObjectMapper from BaseDao.
 */
public class EmployeeDao extends BaseDao {

	public EmployeeDao(Activity context) {
		super(context);
	}

	
	/**
	 * 用户查询员工列表
	 * @param keyword : 姓名 	
	 * @param pageNo	:页数
	 * @return 员工列表
	 */
	public String getEmployeeList(String keyword,Integer pageNo){
		// Stays null unless the final request call returns, so a failure in any earlier step also
		// yields null.
		String content = null;
		try {
			// If the token key was never written, getString returns the null default, and that
			// null is what goes into the request.
			SharedPreferences profile = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String token = profile.getString(
					"login_access_token", null);

			// 含有登陆验证
			ReqeustObject request = RequestObjectMaker.createRequestOjbect(token);
				
			request.setBizType("queryEmployee");
			request.setPageNo(pageNo);
			// The page size comes from Constants, so callers choose only the page number.
			request.setPageSize(Constants.DEFAULT_PAGE_SIZE);
			// This cast needs a User stored under "currentUser". If the holder gives back null,
			// the next line throws and the catch makes the method return null.
			User cur_user = (User) AuthSessionHolder.getHolder()
					.getObject("currentUser");
			
			// String concatenation turns the id, whatever its type, into the text form the request
			// parameters take.
			String userId = ""+cur_user.getUserId();
			String companyId = ""+cur_user.getCompanyId();
			
			request.addPara("userId", userId);
			request.addPara("companyId", companyId);
			request.addPara("keyword", keyword);
			
			String inputJson = RequestObjectMaker
					.toJsonString(request); 
			String webCommand = getWebURL(); 
			
			
			// Passes false as the last argument here and in the other account calls, while
			// JobDao.mapperJson and ReportDao forward a caller's useCache flag in that position.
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
	 * 用户登陆
	 * @param username
	 * @param password
	 * @return 当前用户信息
	 */
	public String login(String username,String password){
		
		 String content = null;
		try {
			// Uses the maker without a token, so login can run before any token has been stored;
			// every other method in this class passes the stored token.
			ReqeustObject request =  RequestObjectMaker.createRequestOjbect();
			// Only login sets an API version on its request.
			request.setApiVersion("1");
			request.setBizType("login");
			request.addPara("username",username);
			
			String endPassword = "";
			// Encryption has its own catch. If it throws, endPassword stays empty and the request
			// is still built and sent with that empty value.
			try {
				AES aes = new AES();
				// The password is turned into UTF-8 bytes first, so characters outside ASCII
				// produce multi-byte input to the cipher.
				byte[] b = password.getBytes("UTF-8");
				endPassword = aes.encrypt(b);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			request.addPara("password", endPassword);
			// The user type is fixed, so this login always identifies the same kind of account.
			request.addPara("utype", "enUser");
			String inputJson = RequestObjectMaker.toJsonString(request);
			String webCommand = getWebURL();
			content = RequestCacheUtil.getRequestContent(mActivity,
					webCommand, inputJson,
					"json",
					"list", false);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return content;
	}
	
	/**
	 * 更新用户信息
	 * @param user 用户对象
	 * @return 是否更新成功
	 */
	public String updateProfile(User user)
	{
		String content = null;
		try {

			SharedPreferences profile = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String token = profile.getString(
					"login_access_token", null);

			ReqeustObject request = RequestObjectMaker.createRequestOjbect(token);
			request.setBizType("updateProfile");
			
			mObjectMapper.writeValueAsString(user);
			// The id comes from the User passed in, not from the session holder, so the caller
			// decides whose profile is updated.
			String userId = ""+user.getUserId();
			
			request.addPara("userId", userId);
			// Only these five fields and the id are sent; any other User field has no effect on
			// the update.
			request.addPara("jobTitle", user.getJobTitle());
			request.addPara("userName", user.getUserName());
			request.addPara("telPhone", user.getTelPhone());
			request.addPara("recruitEmail", user.getRecruitEmail());
			request.addPara("remark", user.getRemark());

			String inputJson = RequestObjectMaker
					.toJsonString(request); // 转成JSon数据
			String webCommand = getWebURL();

			content = RequestCacheUtil.getRequestContent(mActivity,
					webCommand, inputJson,
					"json",
					"list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * 更新第三方登陆信息
	 * @param user 当前用户
	 * @param snsPlat 第三方平台标识（ex:sina,tencent,linkedin）
	 * @return
	 */
	public String updateOAuthInfo(User user,String snsPlat)
	{	String content = null;
		// A null snsPlat makes the first equals call throw, which the catch turns into a null
		// result.
		try {
			SharedPreferences profile = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String token = profile.getString(
					"login_access_token", null);

			ReqeustObject request = RequestObjectMaker
					.createRequestOjbect(token); 
			
			request.setBizType("updateOAuthInfo");
			request.addPara("mtype", snsPlat);
			request.addPara("userId", ""+user.getUserId());
			// The three checks are independent ifs on exact strings. A value matching none of them
			// sends only mtype and userId, and the comparison is case-sensitive, so a capitalized
			// platform name also sends only those two.
			if(snsPlat.equals("sina")){
				request.addPara("sina_access_token", user.getSina_access_token());
				// Expiry times go through DateUtil.getFormatTime, so the server receives formatted
				// text rather than the raw value held in User.
				request.addPara("sina_expiresin", DateUtil.getFormatTime(user.getSina_overtime()));
				request.addPara("sina_uid", user.getSinaAccount());
				request.addPara("sina_name", user.getSinaName());
			}
			if(snsPlat.equals("tencent")){
				request.addPara("tx_access_token", user.getTx_access_token());
				request.addPara("tx_openid", user.getTx_openid());
				request.addPara("tx_expiresin",  DateUtil.getFormatTime(user.getTx_overtime()));
				request.addPara("tx_name", user.getTxName());
				request.addPara("tx_openkey", user.getTx_openkey());
			}
			if(snsPlat.equals("linkedin")){
				request.addPara("linkedin_access_token", user.getLinkedin_access_token());
				request.addPara("linkedin_token_secret", user.getLinkedin_access_tokenSecret());
				request.addPara("linkedin_expiresin",  DateUtil.getFormatTime(user.getLinkedin_overtime()));
				request.addPara("linkedin_account", user.getLinkedinAccount());
				request.addPara("linkedin_name", user.getLinkedinName());
			}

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
		
		return content;
	}
	
	/**
	 * 修改密码 
	 * @param oldPassword
	 * @param newPassword
	 * @return 修改是否成功
	 */
	public String changePassword(String oldPassword,String newPassword){
		String content = null;
		try {
			SharedPreferences profile = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String token = profile.getString(
					"login_access_token", null);

			// 含有登陆验证
			ReqeustObject request = RequestObjectMaker
					.createRequestOjbect(token); 
			request.setBizType("changePassword");
			// The user id comes from the session, so a password change always targets the
			// signed-in user.
			User cur_user = (User) AuthSessionHolder.getHolder()
					.getObject("currentUser");
			String userId = ""+cur_user.getUserId();
			
			request.addPara("userId", userId);
			request.addPara("oldPassword", oldPassword);
			request.addPara("newPassword", newPassword);

			// json数据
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
		return content;
	}
	
	/**
	 * Needs only the stored token and a username; unlike the other id-based calls, it does not
	 * read the session user.
	 */
	public String refreshLoginInfo(String username){
		String content = null;
		try {
			SharedPreferences profile = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String token = profile.getString(
					"login_access_token", null);

			ReqeustObject request = RequestObjectMaker.createRequestOjbect(token);
				
			request.setBizType("refreshLoginInfo");
			request.addPara("username", username);
			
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
	 * 意见反馈
	 * @param content
	 * @return
	 */
	public String feedback(String content){
		// Named feedback because the parameter already uses the name content; it holds the server
		// response, not the message.
		String feedback = null;
		try {
			SharedPreferences profile = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String token = profile.getString(
					"login_access_token", null);

			ReqeustObject request = RequestObjectMaker.createRequestOjbect(token);
			request.setBizType("addFeedback");
			User cur_user = (User) AuthSessionHolder.getHolder()
					.getObject("currentUser");
			String userId = ""+cur_user.getUserId();
			
			request.addPara("userId", userId);
			request.addPara("msg", content);
			// The session user's username is sent under "link" together with the message text.
			request.addPara("link", cur_user.getUsername());

			String inputJson = RequestObjectMaker
					.toJsonString(request); 
			String webCommand = getWebURL(); 

			feedback = RequestCacheUtil.getRequestContent(mActivity,
					webCommand, inputJson,
					"json",
					"list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  feedback;
	}
	
	/**
	 * 忘记密码
	 * @param email
	 * @return
	 */
	public String forgotPassword(String email){
		String result = null;
		try{
		// Reads the token like the other calls. When no one is signed in, the null default is what
		// the request carries.
		SharedPreferences profile = mActivity.getSharedPreferences(
				"login_session", Context.MODE_PRIVATE);
		String token = profile.getString(
				"login_access_token", null);
		
		ReqeustObject request = RequestObjectMaker.createRequestOjbect(token);
		request.setBizType("forgotPassword");
		
		request.addPara("email", email);
		// The name parameter is a fixed literal, not derived from any input.
		request.addPara("name", "sender");
		
		String inputJson = RequestObjectMaker.toJsonString(request);
		String webCommand = getWebURL();
		result = RequestCacheUtil.getRequestContent(mActivity, webCommand,
				inputJson, "json",
				"list", false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}

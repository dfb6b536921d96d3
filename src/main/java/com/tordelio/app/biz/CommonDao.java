/*
 * Sends app-level calls to the server: a version check, reading and saving notification settings
 * tied to Baidu push ids, and uploading device details. The version check builds its request
 * without a session token. The other methods read the saved token and the current user's id first.
 * As in the other request classes, each method serializes its request to JSON, hands it to
 * RequestCacheUtil with the BaseDao URL, and returns null after printing any exception.
 */
package com.tordelio.app.biz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tordelio.app.entity.ReqeustObject;
import com.tordelio.app.entity.RequestObjectMaker;
import com.tordelio.app.entity.User;
import com.tordelio.app.utils.AuthSessionHolder;
import com.tordelio.app.utils.RequestCacheUtil;

public class CommonDao extends BaseDao {

	public CommonDao(Activity activity) {
		super(activity);
	}

	public String checkVersion() {
		String result = null;
		try {
			// No-argument overload: no session token is attached and no user lookup happens, so
			// this call does not depend on a stored token or a current user.
			ReqeustObject reqeustObject = RequestObjectMaker
					.createRequestOjbect();
			reqeustObject.setBizType("checkVersion");
			// The platform string is fixed, and no app version is sent from here.
			reqeustObject.addPara("appType", "android");
			String paramJson = RequestObjectMaker.toJsonString(reqeustObject);
			result = RequestCacheUtil.getRequestContent(mActivity,
					getWebURL(), paramJson, "json", "list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String msgSetting(String noticeTypes, String baidu_channel_id,
			String baidu_user_id) {
		String result = null;
		try {
			SharedPreferences sp = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String sessionId = sp.getString("login_access_token", null);
			ReqeustObject reqeustObject = RequestObjectMaker
					.createRequestOjbect(sessionId);
			reqeustObject.setBizType("msgSetting");
			// noticeTypes is sent as one string, in whatever format the caller built it.
			reqeustObject.addPara("noticeTypes", noticeTypes);
			// The keys use camel case after the prefix, which differs from the argument names.
			reqeustObject.addPara("baidu_channelId", baidu_channel_id);
			reqeustObject.addPara("baidu_userId", baidu_user_id);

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

	public String uploadBaiduDeviceInfo(String baidu_channelId, String baidu_userId) {
		String result = null;
		try {
			SharedPreferences sp = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String sessionId = sp.getString("login_access_token", null);
			ReqeustObject reqeustObject = RequestObjectMaker
					.createRequestOjbect(sessionId);
			reqeustObject.setBizType("uploadBaiduDevice");
			reqeustObject.addPara("baidu_channelId", baidu_channelId);
			reqeustObject.addPara("baidu_userId", baidu_userId);

			User user = (User) AuthSessionHolder.getHolder().getObject(
					"currentUser");
			String userId = user.getUserId() + "";
			reqeustObject.addPara("userId", userId);

			// 手机号
			TelephonyManager phoneMgr = (TelephonyManager) mActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number may return null or an empty string on devices without a stored
			// number, and that value is sent as it is. Without the phone-state permission the call
			// throws, and the catch returns null, so no device info is sent.
			String telphoneNo = phoneMgr.getLine1Number();
			reqeustObject.addPara("telNo", telphoneNo);

			// 手机型号
			String dev_model = Build.MODEL;
			reqeustObject.addPara("dev_model", dev_model);

			// 手机操作系统
			reqeustObject.addPara("os", "android");

			// 手机操作系统版本
			String os_version_sdk = Build.VERSION.SDK;
			// Build.VERSION.SDK is the API level as a string, for example "19".
			reqeustObject.addPara("os_version_sdk", os_version_sdk);

			String os_version_release = Build.VERSION.RELEASE;
			reqeustObject.addPara("os_version_release", os_version_release);

			// 手机屏幕的宽度和高度
			DisplayMetrics dm = new DisplayMetrics();
			// Fills dm from the activity's default display; the values are in pixels for the
			// current orientation, so rotation swaps width and height.
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;

			// The numbers become text, so 1080 becomes "1080".
			reqeustObject.addPara("display_width", width + "");
			reqeustObject.addPara("display_height", height + "");

			String paramJson = RequestObjectMaker.toJsonString(reqeustObject);
			result = RequestCacheUtil.getRequestContent(mActivity,
					getWebURL(), paramJson, "json", "list", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Reads the settings back with the same push ids and user id as msgSetting, but without
	 * noticeTypes.
	 */
	public String getMsgSetting(String baidu_channel_id,
			String baidu_user_id) {
		String result = null;
		try {
			SharedPreferences sp = mActivity.getSharedPreferences(
					"login_session", Context.MODE_PRIVATE);
			String sessionId = sp.getString("login_access_token", null);
			ReqeustObject reqeustObject = RequestObjectMaker
					.createRequestOjbect(sessionId);
			reqeustObject.setBizType("getMsgSetting");
			reqeustObject.addPara("baidu_channelId", baidu_channel_id);
			reqeustObject.addPara("baidu_userId", baidu_user_id);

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
}

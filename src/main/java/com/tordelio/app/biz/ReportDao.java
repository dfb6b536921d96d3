/*
 * Fetches report data as one JSON request to a fixed report address and returns the raw response,
 * optionally from cache.
 */
package com.tordelio.app.biz;

import android.app.Activity;
import android.util.Log;

import com.tordelio.app.config.Constants;
import com.tordelio.app.utils.RequestCacheUtil;

public class ReportDao extends BaseDao {

	public ReportDao() {
	}
	public ReportDao(Activity context) {
		super();
		mActivity = context;
	}
	
	/**
	 * 获取整个终端统计数据
	 * @param useCache 是否使用缓存
	 * @return
	 */
	public String getWebResponse(boolean useCache){
		String content = null;
		try {	
			// The URL is built from Constants.WEB_BASE_URL with a fixed path and id, not from
			// getWebURL.
			String webCommand = "https://" + Constants.WEB_BASE_URL + "/waps/wapreport_ajaxAppReport.do?id=69";
			String inputJson = "{\"app\":\"term\"}";
			
			content = RequestCacheUtil.getRequestContent(mActivity,
					webCommand, inputJson,
					"json",
					"content", useCache);
			// Logs the URL only after the request returns without throwing.
			Log.i("info", webCommand);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return content;
	}
}

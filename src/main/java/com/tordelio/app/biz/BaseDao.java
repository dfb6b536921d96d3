/*
 * Base for the request classes: it holds the Activity they read preferences from and builds the
 * shared endpoint URL.
 */
package com.tordelio.app.biz;

import android.app.Activity;

import com.tordelio.app.config.Constants;

import org.codehaus.jackson.map.ObjectMapper;

public class BaseDao {

	ObjectMapper mObjectMapper = new ObjectMapper();

	protected Activity mActivity;

	public BaseDao() {
	}

	public BaseDao(Activity activity) {
		mActivity = activity;
	}

	public String getWebURL() {
		// Joins the two configured parts after an https scheme, with no separator inserted between
		// them.
		return "https://" + Constants.WEB_BASE_URL + Constants.WEB_URL;
	}

}

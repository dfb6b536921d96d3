/*
 * Builds a query-string fragment from the screen size in pixels.
 */
package com.tordelio.app.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕信息
 */
public class Utility {

	/**
	 * 屏幕宽高，作为地址参数："&width=宽&height=高"
	 */
	public static String getScreenParams(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 720x1280 display gives "&width=720&height=1280"; the leading & lets it be
		// appended to a URL that already has a query.
		return "&width=" + dm.widthPixels + "&height=" + dm.heightPixels;
	}
}

// Stand-in for the Umeng analytics SDK's MobclickAgent (page and session statistics).
// It is a stand-in, not the SDK: the app only reports page visits, and here every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void openActivityDurationTrack(boolean enable) {
	}
}

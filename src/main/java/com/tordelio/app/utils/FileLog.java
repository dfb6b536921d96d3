/*
 * Writes debug messages to Android's verbose log under the given tag.
 */
package com.tordelio.app.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class FileLog {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}

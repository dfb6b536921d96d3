/*
 * Starts activities with extras: string name/value pairs through createIntent, or Parcelable
 * objects under numbered keys.
 */
package com.tordelio.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import org.apache.http.message.BasicNameValuePair;

/**
 * 页面跳转
 */
public class IntentUtil {

	/**
	 * 打开页面，参数以名称→值放入extra
	 */
	public static void start_activity(Activity activity, Class<?> cls,
			BasicNameValuePair... name) {
		// With no pairs the intent carries no extras.
		activity.startActivity(createIntent(activity, cls, name));
	}

	/**
	 * 打开页面，对象依次放入extra "data_0"、"data_1"...
	 */
	public static void start_activity_obj(Activity activity, Class<?> cls,
			Parcelable... objs) {
		Intent intent = new Intent(activity, cls);
		for (int i = 0; i < objs.length; i++) {
			// Order matters to the receiver: the first object is under "data_0", the second under
			// "data_1", and so on.
			intent.putExtra("data_" + i, objs[i]);
		}
		activity.startActivity(intent);
	}

	/**
	 * 打开页面并等待返回结果
	 */
	public static void start_activity_result(Activity activity, Class<?> cls,
			int requestCode, BasicNameValuePair... name) {
		// The result returns to the given activity's onActivityResult with this requestCode.
		activity.startActivityForResult(createIntent(activity, cls, name),
				requestCode);
	}

	/**
	 * Each pair becomes a String extra; a repeated name keeps the later value.
	 */
	private static Intent createIntent(Activity activity, Class<?> cls,
			BasicNameValuePair... name) {
		Intent intent = new Intent(activity, cls);
		for (BasicNameValuePair pair : name) {
			intent.putExtra(pair.getName(), pair.getValue());
		}
		return intent;
	}
}

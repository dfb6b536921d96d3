/*
 * Formats dates as text in the device's default time zone and locale.
 */
package com.tordelio.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtil {

	/**
	 * 日期时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getFormatTime(Date date) {
		// A fresh SimpleDateFormat is made per call because instances of that class are not
		// thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * 当天日期，格式yyyy-MM-dd
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}

/*
 * Returns a new CommonLog on every call.
 */
package com.tordelio.app.utils;

/**
 * 创建日志对象
 */
public class LogFactory {

	public static CommonLog createLog() {
		return new CommonLog();
	}
}

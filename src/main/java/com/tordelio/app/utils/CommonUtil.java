/*
 * Paging arithmetic and a check that external storage is mounted.
 */
package com.tordelio.app.utils;

import android.os.Environment;

/**
 * 通用方法
 */
public class CommonUtil {

	/**
	 * 最大页数：总条数除以每页条数，有余数时加一页
	 */
	public static int getMaxPage(int totalSize, int pageSize) {
		// Ceiling division: 21 items at 10 per page gives 30/10 = 3, 20 items give 29/10 = 2 and 0
		// items give 0; pageSize 0 throws ArithmeticException.
		return (totalSize + pageSize - 1) / pageSize;
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean sdCardIsAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}

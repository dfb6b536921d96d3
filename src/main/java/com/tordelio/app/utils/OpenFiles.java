/*
 * Opens a file in another app chosen by the system, using the MIME type guessed from the file
 * name.
 */
package com.tordelio.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.URLConnection;

/**
 * 用系统中能处理该类型的应用打开文件
 */
public class OpenFiles {

	/**
	 * 按文件扩展名对应的MIME类型打开文件，类型未知时交给所有应用选择
	 */
	public static void openFile(Context context, File file) {
		// The guess uses only the name's extension; null means no type is known for it.
		String type = URLConnection.guessContentTypeFromName(file.getName());
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required when the context is not an Activity, such as an application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);
	}
}

/*
 * Reads a text file from the app's assets into memory in 4096-byte chunks and decodes it as UTF-8,
 * returning null if any step throws.
 */
package com.tordelio.app.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 读取assets中的文件
 */
public class AssetsFileUtil {

	/**
	 * 以UTF-8读取assets中的文本文件，读取失败时返回null
	 */
	public static String getFromAssets(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			// Decoding happens once after every byte is collected, so a multi-byte UTF-8 character
			// split across two reads is still decoded correctly.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

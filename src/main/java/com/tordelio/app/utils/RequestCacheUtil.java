/*
 * POSTs a JSON body and returns the response text, with an optional database cache keyed by URL
 * plus request body. A cache hit skips the network entirely, and a response is saved only after it
 * is fully read. The connection and the helper are released in finally on every path.
 */
package com.tordelio.app.utils;

import android.content.Context;

import com.tordelio.app.db.DBHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 接口请求：以POST方式发送JSON，返回服务器的应答内容；可使用本地缓存。
 */
public class RequestCacheUtil {

	/**
	 * Used for both the connect and read timeouts, in milliseconds.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * 发送请求并取得返回内容
	 * 
	 * @param context
	 * @param url
	 *            请求地址
	 * @param paramJson
	 *            请求内容(JSON)
	 * @param dataType
	 *            请求数据格式，调用处都是"json"
	 * @param contentType
	 *            返回内容种类("list"/"content")，只作说明，两种都按文本返回
	 * @param useCache
	 *            true时同一地址和请求内容有缓存就直接返回缓存，没有时请求后保存
	 * @return 返回内容，请求失败时为null
	 */
	public static String getRequestContent(Context context, String url,
			String paramJson, String dataType, String contentType,
			boolean useCache) {
		DBHelper dbHelper = null;
		String content = null;
		HttpURLConnection conn = null;
		try {
			if (useCache) {
				dbHelper = new DBHelper(context);
				// A null result means nothing is cached for this URL and body, so the request goes
				// out.
				content = dbHelper.getCacheContent(url, paramJson);
				if (content != null) {
					// Returning here still runs the finally block, which closes dbHelper.
					return content;
				}
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// The body is encoded as UTF-8 to match the charset in the Content-Type header;
			// paramJson must not be null.
			out.write(paramJson.getBytes("UTF-8"));
			out.close();

			// HttpURLConnection throws IOException here for HTTP error statuses, so error
			// responses reach the catch and are never cached.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			content = bos.toString("UTF-8");

			if (useCache) {
				// Runs only after a full successful read, so a failed or partial request never
				// writes to the cache.
				dbHelper.saveCacheContent(url, paramJson, content);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		// Null when an IOException hit before the body was decoded.
		return content;
	}
}

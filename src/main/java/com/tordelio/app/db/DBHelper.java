/*
 * Keeps one SQLite table that caches the last response text for each pair of request address and
 * request body. The composite primary key on (url, param) lets saveCacheContent overwrite an entry
 * with INSERT OR REPLACE, and getCacheContent reads it back by the same pair.
 */
package com.tordelio.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：保存接口请求的缓存（同一地址、同一请求内容的最近一次返回）。
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "request_cache.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE request_cache (url TEXT NOT NULL, param TEXT NOT NULL, content TEXT, PRIMARY KEY (url, param))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Cached replies can be fetched again, so an upgrade drops and rebuilds the table instead
		// of migrating rows.
		db.execSQL("DROP TABLE IF EXISTS request_cache");
		onCreate(db);
	}

	/**
	 * 取出缓存的返回内容，没有时返回null
	 */
	public String getCacheContent(String url, String param) {
		String content = null;
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT content FROM request_cache WHERE url = ? AND param = ?",
				new String[] { url, param });
		try {
			// The primary key allows at most one row per pair, so only the first row is read; when
			// no row matches, content stays null.
			if (cursor.moveToFirst()) {
				content = cursor.getString(0);
			}
		} finally {
			// Closing in finally releases the cursor even when reading the column throws.
			cursor.close();
		}
		return content;
	}

	/**
	 * 保存返回内容，同一地址和请求内容只保留最近一次
	 */
	public void saveCacheContent(String url, String param, String content) {
		getWritableDatabase().execSQL(
				"INSERT OR REPLACE INTO request_cache (url, param, content) VALUES (?, ?, ?)",
				new Object[] { url, param, content });
	}
}

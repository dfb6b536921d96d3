/*
 * Downloads remote files into an app cache directory and reports the result through an Android
 * Handler. downloadFile works out a directory under internal or external cache, creates it and
 * starts a DownloadTask. getDownloadFile fetches a URL on the shared thread pool and writes it
 * with saveFile. It then posts the path to a Handler, which calls the DownloadCallback on that
 * Handler's thread.
 */
package com.tordelio.app.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tordelio.app.db.DBHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadUtil {
	/**
	 * 从网络上下载文件
	 * 
	 * @param context
	 * @param fileUrl
	 * @param fileName
	 *            文件名，包含扩展名
	 * @param pathDir
	 *            存放文件路径，分类文件夹的路径
	 * @param hander
	 */
	@SuppressWarnings("static-access")
	public static void downloadFile(Context context,
			final String fileUrl, final String fileName, final String pathDir,
			final Handler hander) {
		// A null pathDir becomes empty, so the file lands straight in the cache directory root.
		String target = getDownloadFilePath(context,
				pathDir == null ? "" : pathDir);
		File file = new File(target);
		if (!file.exists()) {
			// mkdir creates only the last directory level, so its parent must already exist.
			file.mkdir();
		}
		String fullName = target + "/" + fileName;
		DownloadTask currTask = new DownloadTask(fileUrl, 5, fullName, hander);
		currTask.start();
	}

	public static String getDownloadFile(final String filePath,
			final String fileUrl, final DBHelper dbHelper,
			final DownloadCallback callback, final boolean isUpdateLastDate) {

		// The no-argument Handler binds to the calling thread's Looper, so the callback runs on
		// the thread that called getDownloadFile, and that thread needs a Looper.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					// The callback fires only once the file is saved; failures are logged and
					// never reported back.
					callback.loadImage(filePath);
				}
			}
		};

		Runnable run = new Runnable() {
			public void run() {

				try {
					URL imageUrl = new URL(fileUrl);
					URLConnection conn = imageUrl.openConnection();
					// The connect and read timeouts are each 30 seconds.
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.connect();
					InputStream in = conn.getInputStream();
					saveFile(filePath, in);
					in.close();
					// saveFile skips files that already exist, so an existing file triggers the
					// callback without a new download. A failed write deletes the file, so no
					// message is sent.
					if (new File(filePath).exists()) {
						Message m = handler.obtainMessage();
						m.obj = filePath;
						handler.sendMessage(m);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					Log.e(ImageUtil.class.getName(), "文件不存在");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};

		ThreadPoolManager.getInstance().addTask(run);

		// Always null; the path arrives only through the callback.
		return null;
	}

	public static interface DownloadCallback {
		void loadImage(String filePath);
	}

	@SuppressWarnings("deprecation")
	public static String getDownloadFilePath(Context context, String pathDir) {
		String path = "";
		if (!CommonUtil.sdCardIsAvailable()) {
			// For example, pathDir "img" without an SD card gives the app's internal cache path
			// followed by "/img".
			path = context.getCacheDir().getAbsolutePath() + "/" + pathDir;
		} else {
			path = getExternalCacheDir(context) + File.separator + pathDir;
		}

		return path;
	}

	public static String getExternalCacheDir(Context context) {
		File cacheDir = null;
		String cacheDirPath = "";
		if (hasExternalCacheDir()) {
			cacheDir = context.getExternalCacheDir();
			cacheDirPath = cacheDir.getPath();
		} else {
			// Fallback path is the external storage root followed by /Android/data/ and the
			// package name.
			String cacheDirStr = "/Android/data/" + context.getPackageName();
			cacheDirPath = Environment.getExternalStorageDirectory().getPath()
					+ cacheDirStr;
		}
		return cacheDirPath;
	}

	public static boolean hasExternalCacheDir() {
		// FROYO is API level 8.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static void saveFile(String filePath, InputStream in) {
		if (null == in || null == filePath || "".equals(filePath)) {
			return;
		}
		File file = new File(filePath);
		// An existing file is never overwritten or refreshed.
		if (!file.exists()) { // 创建
			try {
				File dires = file.getParentFile(); // 拼装文件夹路径
				// 如果文件夹路径不存在创建文件夹路径
				if (!dires.exists()) {
					dires.mkdirs();
				}
				file.createNewFile(); // 创建文件
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((len = in.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.close();
			} catch (FileNotFoundException e1) {
				// Deleting on failure removes any partly written file, so a later call finds no
				// file and downloads again.
				file.delete();
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
				file.delete();
			}
		}
	}
}

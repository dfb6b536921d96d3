/*
 * Background thread that downloads a URL to a local file and reports progress through a Handler.
 * Each message carries "percent" as text and "fileName". Progress starts at 0, and 100 is sent
 * only after the streams are closed. On failure it logs, deletes the partial file and sends no
 * further message.
 */
package com.tordelio.app.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载线程：把downloadUrl保存为fullName，进度以Bundle("percent" 0~100, "fileName")发给handler。
 * 文件写完后才发送100。
 */
public class DownloadTask extends Thread {

	private static final String TAG = DownloadTask.class.getName();

	private String downloadUrl;
	// 每前进多少个百分点通知一次进度
	private int progressStep;
	private String fullName;
	private Handler handler;

	public DownloadTask(String downloadUrl, int progressStep, String fullName,
			Handler handler) {
		this.downloadUrl = downloadUrl;
		this.progressStep = progressStep;
		this.fullName = fullName;
		this.handler = handler;
	}

	@Override
	public void run() {
		File file = new File(fullName);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl)
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Returns -1 when the server sends no length; the total > 0 check below then skips
			// intermediate updates, so only 0 and 100 are sent.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			if (file.getParentFile() != null) {
				// Creates any missing parent directories so the FileOutputStream can open the
				// target path.
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			sendProgress(0);
			byte[] buffer = new byte[4096];
			long done = 0;
			int lastPercent = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					// Multiplying the long count first avoids integer overflow for large files.
					// Example: total 1000, step 10: at 150 bytes percent is 15 and is sent; at 240
					// bytes percent is 24, and 24 - 15 = 9 is below the step, so it is skipped.
					int percent = (int) (done * 100 / total);
					// Values of 100 are held back here so that 100 is only reported once the file
					// is fully written and closed.
					if (percent < 100 && percent - lastPercent >= progressStep) {
						lastPercent = percent;
						sendProgress(percent);
					}
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			sendProgress(100);
		} catch (Exception e) {
			Log.e(TAG, "下载失败：" + downloadUrl + " " + e.getMessage());
			// Removes a partially written file so an incomplete download is not left at fullName.
			file.delete();
		}
	}

	private void sendProgress(int percent) {
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("percent", String.valueOf(percent));
		data.putString("fileName", fullName);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}

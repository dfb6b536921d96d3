/*
 * Loads network images on the shared thread pool and delivers them on the main thread through
 * ImageCallback. The ImageView is tagged with its URL so callers can find the right view by tag
 * when the bitmap arrives. An optional static map keeps decoded bitmaps by URL.
 */
package com.tordelio.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 网络图片的异步加载
 */
public class ImageUtil {

	private static final String TAG = ImageUtil.class.getName();

	// 已加载的图片，useCache为true时使用
	private static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	/**
	 * 图片加载完成的回调，在主线程执行
	 */
	public static interface ImageCallback {
		void loadImage(Bitmap bitmap, String imagePath);
	}

	/**
	 * 异步加载图片：imageView的tag设为图片地址，加载完成后回调loadImage(图片, 图片地址)
	 * 
	 * @param imageUrl
	 *            图片地址
	 * @param imageView
	 * @param context
	 * @param callback
	 * @param useCache
	 *            true时已加载过的同一地址直接使用内存中的图片
	 */
	public static void setThumbnailView(final String imageUrl,
			ImageView imageView, Context context, final ImageCallback callback,
			final boolean useCache) {
		// The tag is set before any loading, so a recycled or rebound view carries the newest URL
		// and lookups by the older URL no longer match it.
		imageView.setTag(imageUrl);
		if (useCache && imageCache.containsKey(imageUrl)) {
			// On a cache hit the callback runs at once on the caller's thread, before this method
			// returns.
			callback.loadImage(imageCache.get(imageUrl), imageUrl);
			return;
		}
		// The context is used only for its main looper, so results are posted to the UI thread
		// whatever thread calls this method.
		final Handler handler = new Handler(context.getMainLooper());
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
							imageUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					// decodeStream returns null for data it cannot decode; the callback is then
					// never called, the same as on a network error.
					if (bitmap == null) {
						Log.e(TAG, "图片无法解析：" + imageUrl);
						return;
					}
					handler.post(new Runnable() {
						public void run() {
							if (useCache) {
								imageCache.put(imageUrl, bitmap);
							}
							callback.loadImage(bitmap, imageUrl);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "图片加载失败：" + imageUrl + " " + e.getMessage());
				}
			}
		});
	}
}

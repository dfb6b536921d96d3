/*
 * Turns a Bitmap into PNG bytes for WeChat sharing.
 */
package com.tordelio.app.sns.weixin;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的工具方法
 */
public class Util {

	/**
	 * 图片转为PNG字节，needRecycle为true时随后回收该图片
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored. Recycling happens after
		// compression because the bitmap must still be readable while it is written.
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}

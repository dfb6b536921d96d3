// Stand-in for the WeChat open SDK's WXAPIFactory.
// It is a stand-in, not the SDK: the IWXAPI it returns talks to no WeChat; it logs each request
// it is given and reports success.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	private static final String TAG = "IWXAPI";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new LoggingWXAPI(appId);
	}

	private static class LoggingWXAPI implements IWXAPI {

		private String appId;

		LoggingWXAPI(String appId) {
			this.appId = appId;
		}

		public boolean registerApp(String appId) {
			this.appId = appId;
			Log.i(TAG, "registerApp " + appId);
			return true;
		}

		public boolean sendReq(SendMessageToWX.Req req) {
			WXMediaMessage msg = req.message;
			String url = msg != null && msg.mediaObject != null ? msg.mediaObject.webpageUrl : null;
			Log.i(TAG, "sendReq appId=" + appId + " transaction=" + req.transaction
					+ " scene=" + req.scene
					+ " title=" + (msg != null ? msg.title : null)
					+ " description=" + (msg != null ? msg.description : null)
					+ " webpageUrl=" + url
					+ " thumbData=" + (msg != null && msg.thumbData != null ? msg.thumbData.length : 0) + " bytes");
			return true;
		}
	}
}

// Stand-in for the QQ open SDK's Tencent (entry point for sharing to QQ).
// It is a stand-in, not the SDK: shareToQQ talks to no QQ; it logs the share and reports
// completion to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final String TAG = "Tencent";

	private String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		StringBuilder sb = new StringBuilder("shareToQQ appId=" + appId);
		for (String key : params.keySet()) {
			sb.append(' ').append(key).append('=').append(params.get(key));
		}
		Log.i(TAG, sb.toString());
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.onComplete(response);
	}
}

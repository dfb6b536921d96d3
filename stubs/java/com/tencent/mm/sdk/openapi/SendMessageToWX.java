// Stand-in for the WeChat open SDK's SendMessageToWX (share request).
// It is a stand-in, not the SDK: only the request fields and the scene constant the app uses.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {

		// 发送给好友
		public static final int WXSceneSession = 0;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}

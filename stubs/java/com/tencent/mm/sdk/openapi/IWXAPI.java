// Stand-in for the WeChat open SDK's IWXAPI (the app's handle to WeChat).
// It is a stand-in, not the SDK: only the methods the app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}

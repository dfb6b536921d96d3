// Stand-in for the WeChat open SDK's WXMediaMessage (the message to share).
// It is a stand-in, not the SDK: only the constructor and fields the app uses.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}

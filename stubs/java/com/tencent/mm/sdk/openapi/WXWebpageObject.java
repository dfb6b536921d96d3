// Stand-in for the WeChat open SDK's WXWebpageObject (a web page to share).
// It is a stand-in, not the SDK: only the field the app sets.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}

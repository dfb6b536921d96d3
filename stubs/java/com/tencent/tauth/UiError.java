// Stand-in for the QQ open SDK's UiError (error passed to IUiListener.onError).
// It is a stand-in, not the SDK: only the field the app reads.
package com.tencent.tauth;

public class UiError {

	public String errorMessage;
}

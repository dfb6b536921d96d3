// Stand-in for the QQ open SDK's IUiListener (result callback of a QQ operation).
// It is a stand-in, not the SDK.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}

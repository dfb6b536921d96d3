// Stand-in for the Baidu Frontia SDK's FrontiaApplication (the SDK's Application base class).
// It is a stand-in, not the SDK: a plain android.app.Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}

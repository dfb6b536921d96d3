/*
 * Application class whose startup does nothing beyond calling the parent's onCreate.
 */
package com.tordelio.app;

import com.baidu.frontia.FrontiaApplication;

import java.io.File;

public class MyApplication extends FrontiaApplication {

	public static File cacheDir;

	@Override
	public void onCreate() {
		super.onCreate();
	}

}

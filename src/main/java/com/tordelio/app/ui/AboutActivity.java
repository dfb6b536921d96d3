/*
 * Shows the app name and the installed version name taken from PackageManager; the home icon
 * returns to the login screen through BaseActivity.goLogin.
 */
package com.tordelio.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tordelio.app.R;
import com.tordelio.app.ui.base.BaseActivity;

/**
 * 关于：应用名称和版本号，返回到登录界面。
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.details_textview_title)).setText("关于");
		((TextView) findViewById(R.id.tv_about_name)).setText(R.string.app_name);
		// getPackageInfo declares NameNotFoundException. If it fails, the version label keeps its
		// layout text and the screen still opens.
		try {
			((TextView) findViewById(R.id.tv_about_version)).setText("版本 "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.details_imageview_gohome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goLogin();
			}
		});
	}
}

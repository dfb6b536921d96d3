/*
 * Shows the first-run guide. Pressing start clears first_login_flag in the login_session
 * preferences and then moves to login.
 */
package com.tordelio.app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.tordelio.app.R;
import com.tordelio.app.ui.base.BaseActivity;

/**
 * 第一次运行时的引导页面，点击开始后不再显示。
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		findViewById(R.id.btn_guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = getSharedPreferences("login_session", MODE_PRIVATE).edit();
				editor.putBoolean("first_login_flag", false);
				// commit() writes synchronously, so the flag is stored before goLogin leaves this
				// screen.
				editor.commit();
				goLogin();
			}
		});
	}
}

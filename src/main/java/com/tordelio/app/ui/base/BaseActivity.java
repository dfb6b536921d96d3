/*
 * Base activity for all screens: short and long toasts, a simple alert dialog, and navigation to
 * the login or main screen that closes the current one.
 */
package com.tordelio.app.ui.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.tordelio.app.ui.LoginActivity;
import com.tordelio.app.ui.MainActivity;

/**
 * 所有界面的基类：提示、等待对话框和跳转到登录或主界面。
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Holds only the most recently shown dialog; each showAlertDialog call replaces the reference.
	 */
	protected AlertDialog mAlertDialog;

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showAlertDialog(String title, String message) {
		mAlertDialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message).show();
	}

	/**
	 * finish() removes the current screen, so Back from the login screen does not return here.
	 */
	public void goLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	public void goHome() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}

/*
 * Startup screen that asks the server for the latest app version and then either offers an update
 * or continues into the normal start flow. A worker thread in checkVersion posts the reply to
 * checkVersionHandler, which compares the server's versionNo with the installed versionName. A
 * mismatch opens the update dialog, a match sends GO_MAIN, and a failure sends
 * GET_UNDATAINFO_ERROR. mHandler is the single dispatcher: GO_MAIN and both error codes run
 * mainFlow, which reads the login_session preferences, sets Constants.WEB_BASE_URL and schedules
 * the guide, login or home screen. Accepting the update downloads an APK, checks its signature
 * against the installed app and opens the system installer.
 */
package com.tordelio.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tordelio.app.R;
import com.tordelio.app.biz.CommonDao;
import com.tordelio.app.config.Constants;
import com.tordelio.app.entity.AppVersion;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 软件启动界面Activity
 * 
 */
public class SplashActivity extends BaseActivity {

	private static final String TAG = SplashActivity.class.getName();

	/**
	 * Delay in milliseconds, 100 here, between mainFlow's choice and the navigation message it
	 * schedules.
	 */
	private static final long SPLASH_DELAY_MILLIS = 100;

	private static final int GO_HOME = 1000; // 进入主界面
	private static final int GO_GUIDE = 1001; // 引导页面
	private static final int GO_LOGIN = 1002; // 登录界面
	private static final int GO_MAIN = 1003; // 主界面

	private static final int UPDATA_CLIENT = 100; // 有新版本
	/**
	 * Both error codes show a toast in mHandler and then fall back to mainFlow, so a failed update
	 * check or download never blocks startup.
	 */
	private static final int GET_UNDATAINFO_ERROR = 101; // 获取新版本信息失败
	private static final int DOWN_ERROR = 102; // 下载新版本失败

	private SharedPreferences share;
	boolean isFirstIn = false;
	boolean needLogin = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			case GO_LOGIN:
				goLogin();
				break;
			case GET_UNDATAINFO_ERROR:
				Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
				mainFlow();// 跳转到主界面
				break;
			case DOWN_ERROR:
				Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
				mainFlow();// 跳转到主界面
				break;
			case GO_MAIN:
				mainFlow();// 主流程，进入引导页面或者登录界面或者主界面
				break;
			default:
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Created on the UI thread with the activity, so the dialog and messages below run there. A
	 * missing response, malformed JSON or a non-zero retCode all end in GET_UNDATAINFO_ERROR.
	 */
	private Handler checkVersionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!Thread.currentThread().isInterrupted()) {
				try {
					Bundle bundleData = msg.getData();
					String response = bundleData.getString("response");
					ObjectMapper mObjectMapper = new ObjectMapper();
					ResponseObject responseObject = mObjectMapper.readValue(response,
							new TypeReference<ResponseObject>() {
							});
					/** 是否有新版本 */

					if (responseObject.getRetCode().equals("0")) {
						// The data field holds a second JSON document, parsed into AppVersion with
						// the same mapper.
						String appversionJson = responseObject.getData();

						AppVersion appVersion = mObjectMapper.readValue(appversionJson,
								new TypeReference<AppVersion>() {
								});

						String currentVersionName = getVersionName();
						// 比较服务器版本与当前版本
						if (!appVersion.getVersionNo().equals(currentVersionName)) {

							showUpdataDialog(appVersion);
						} else {

							mHandler.sendEmptyMessage(GO_MAIN);
						}
					} else {
						Message mmsg = new Message();
						mmsg.what = GET_UNDATAINFO_ERROR;
						mHandler.sendMessage(mmsg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message mmsg = new Message();
					mmsg.what = GET_UNDATAINFO_ERROR;
					mHandler.sendMessage(mmsg);
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * 检测服务器版本的更新
		 */
		View view = View.inflate(this, R.layout.start_activity, null);

		// Turns off the agent's automatic per-activity duration tracking; page timing comes from
		// the onPageStart and onPageEnd calls in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		setContentView(view);
		// From here on, startup is driven by the messages that checkVersion's thread posts.
		checkVersion();
	}

	/**
	 * 是否第一次登录 跳转到相应界面 or 跳转到引导界面
	 */
	public void mainFlow() {
		// A stored serverHost replaces the base URL used by later requests; without it, a fixed
		// default host is set.
		share = getSharedPreferences("login_session", Context.MODE_PRIVATE);
		String host = share.getString("serverHost", null);
		if (host != null) {
			Constants.WEB_BASE_URL = host;
		} else {
			Constants.WEB_BASE_URL = "www.jobsite.example";
		}
		// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		isFirstIn = share.getBoolean("first_login_flag", true);

		// 自动登录
		String loginuser = share.getString("login_session_username", null);

		// Login state rests only on whether a username is stored. Flag true leads to GO_GUIDE
		// whatever the login state; flag false with no username leads to GO_LOGIN; flag false with
		// a username leads to GO_HOME.
		needLogin = loginuser == null;

		// 如果是第一次运行则跳转到引导界面，否则跳转到登录界面或主界面
		if (!isFirstIn) {
			// 延迟后跳转到下一界面
			if (needLogin) {
				mHandler.sendEmptyMessageDelayed(GO_LOGIN, SPLASH_DELAY_MILLIS);
			} else {
				mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
			}
		} else {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
	}

	/**
	 * 跳转到引导界面
	 */
	private void goGuide() {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
		// Finishing the splash keeps it out of the back stack behind the guide.
		finish();
	}

	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		// The manifest's versionName, compared as text with the server's versionNo.
		return packInfo.versionName;
	}

	private void checkVersion() {
		new Thread() {
			@Override
			public void run() {

				try {

					CommonDao commonDao = new CommonDao(SplashActivity.this);

					String jsonResponse = commonDao.checkVersion();

					Message handleMsg = checkVersionHandler.obtainMessage();
					Bundle bundleData = new Bundle();
					bundleData.putString("response", jsonResponse);
					handleMsg.setData(bundleData);
					checkVersionHandler.sendMessage(handleMsg);

				} catch (Exception e) {
					e.printStackTrace();
					// A failure inside the request goes straight to GO_MAIN with no toast, unlike
					// a parse failure, which shows the error toast first.
					mHandler.sendEmptyMessage(GO_MAIN);
				}
			}
		}.start();
	}

	/**
	 * @param appVersion
	 * @Description:下载新版本
	 */
	protected void downLoadApk(final AppVersion appVersion) {
		// 进度条对话框
		final ProgressDialog pd = new ProgressDialog(this);
		// Horizontal style lets getFileFromServer show progress as bytes read out of the content
		// length.
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {

					// getFileFromServer returns null when external storage is not mounted;
					// file.getPath() in the signature check then throws, and the catch reports
					// DOWN_ERROR.
					File file = SplashActivity.getFileFromServer(appVersion.getUpdateUrl(), pd);
					sleep(3000);
					// An archive from another package or with different signatures is deleted and
					// never opened; the SecurityException ends in the same DOWN_ERROR path as a
					// network error.
					if (!isSignedAsInstalledApp(file)) {
						file.delete();
						throw new SecurityException("安装包签名与当前应用不一致");
					}
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					// Every failure closes the progress dialog and sends DOWN_ERROR, so mainFlow
					// still runs after the toast.
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns true only when the archive parses, has at least one signature, has this app's
	 * package name, and its signature array equals the installed one element by element in the
	 * same order.
	 */
	private boolean isSignedAsInstalledApp(File file) throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
	}

	/**
	 * @param file
	 *            安装apk
	 */
	protected void installApk(File file) {
		// ACTION_VIEW with the package-archive MIME type hands the file URI to the system
		// installer.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * @param path
	 * @param pd
	 * @return
	 * @throws Exception
	 * @Description: 从服务器中下载APK
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// Downloads only when external storage is mounted; otherwise it returns null without
		// opening a connection.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// The bar's maximum comes from the response's content length, and each read adds to
			// the total: a 2,048,000-byte file reaches the maximum after 2,000 full 1,024-byte
			// reads.
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			// The file name is fixed, so each download overwrites the previous one.
			File file = new File(Environment.getExternalStorageDirectory(), "jobsite.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			try {
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					pd.setProgress(total);

				}
			} finally {
				fos.close();
				bis.close();
				is.close();
			}
			return file;
		} else {
			return null;
		}

	}

	/**
	 * @param appVersion
	 * @Description:更新版本提示
	 */
	protected void showUpdataDialog(final AppVersion appVersion) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("发现新版本");
		builer.setMessage(appVersion.getDescription());
		// 当点更新按钮时从服务器上下载新的apk
		builer.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Log.i(TAG, "下载apk,更新");
				downLoadApk(appVersion);
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// 取消，进入主界面
				mHandler.sendEmptyMessage(GO_MAIN);
			}
		});
		// Dismissing the dialog with the back key or a tap outside it declines the update too.
		builer.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				mHandler.sendEmptyMessage(GO_MAIN);
			}
		});
		// The dialog is shown on the UI thread because showUpdataDialog is called only from
		// checkVersionHandler.
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Records page timing under this fixed name, paired with onPageEnd in onPause;
			// analytics failures are printed and ignored.
			MobclickAgent.onPageStart("SplashActivity");
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPageEnd("SplashActivity");
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

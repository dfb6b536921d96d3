/*
 * Signs a user in and opens the main screen. After checking both fields and the network state,
 * LoginAsyncTask calls EmployeeDao.login off the main thread. On retCode "0" the entered username,
 * the reply's data and data2 and its session id are committed to the "login_session" preferences,
 * and MainActivity starts with the same "from" extra. The other taps open the server, about or
 * forgotten-password screens and close this one.
 */
package com.tordelio.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordelio.app.R;
import com.tordelio.app.biz.EmployeeDao;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.https.NetWorkHelper;
import com.tordelio.app.ui.base.BaseActivity;
import com.tordelio.app.utils.CommonLog;
import com.tordelio.app.utils.IntentUtil;
import com.tordelio.app.utils.LogFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final CommonLog log = LogFactory.createLog();
	private EditText et_login_username, et_login_password;
	private ImageView iv_login_about, iv_login_server;
	private String key;
	/**
	 * Opened in initSharePreferences and written by LoginAsyncTask; nothing is committed to it
	 * unless the server returns retCode "0".
	 */
	private SharedPreferences share;
	private Button btn_login_login, btn_login_demo;
	private TextView  tv_forget_pwd ;
	private String from;
	ObjectMapper mMapper = new ObjectMapper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Passed on unchanged to MainActivity after a successful login; a missing extra passes on
		// as null.
		from = this.getIntent().getStringExtra("from");
		initControl();
		initSharePreferences();
	}

	private void initControl() {

		et_login_username = (EditText) findViewById(R.id.et_login_username);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		btn_login_login = (Button) findViewById(R.id.btn_login_login);
		btn_login_login.setOnClickListener(this);
		iv_login_about = (ImageView) findViewById(R.id.iv_login_about);
		iv_login_about.setOnClickListener(this);
		iv_login_server = (ImageView) findViewById(R.id.iv_login_server);
		iv_login_server.setOnClickListener(this);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd) ;
		tv_forget_pwd.setOnClickListener(this); 
	}

	private void initSharePreferences() {
		share = getSharedPreferences("login_session", MODE_PRIVATE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_login_server:
			IntentUtil.start_activity(this, ChangeServerActivity.class);
			finish();
			break;
		case R.id.btn_login_login:
			checkUsername(et_login_username.getText().toString(), et_login_password.getText().toString());
			break;
		case R.id.iv_login_about:
			IntentUtil.start_activity(this, AboutActivity.class);
			finish();
			break;
		case R.id.tv_forget_pwd:
			IntentUtil.start_activity(this, ForgotPwdActivity.class);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in order and stop at the first failure, so with both fields empty only the
	 * username message is shown.
	 */
	private void checkUsername(String name, String pwd) {
		if (TextUtils.isEmpty(name)) {
			showShortToast(getResources().getString(R.string.user_username));
		} else if (TextUtils.isEmpty(pwd)) {
			showShortToast(getResources().getString(R.string.user_pwd));
		} else if (!NetWorkHelper.checkNetState(this)) {
			showLongToast(getResources().getString(R.string.httpisNull));
		} else {
			// Each tap that passes the checks starts a new task with the field values as they were
			// at that moment.
			new LoginAsyncTask(name, pwd).execute();
		}
	}

	class LoginAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
		private String username;
		private String password;

		public LoginAsyncTask(String name, String pwd) {
			this.username = name;
			this.password = pwd;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showAlertDialog("温馨提示", "正在登录请稍等一下~");
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				EmployeeDao employeeDao = new EmployeeDao(LoginActivity.this); 
					  String response = employeeDao.login(username, password);
					  // 获取JSON数据的用户信息
					  map.put("flag", 0);
					  map.put("response", response); 
			} catch (Exception e) {
				map.put("flag", 1);
				map.put("response", e.getMessage());
			}

			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			
			// The dialog opened in onPreExecute is closed before anything else, so it goes away on
			// every outcome.
			mAlertDialog.dismiss();
			// A thrown login ends here without a message, and the password field keeps its text.
			if (result == null || ((Integer) result.get("flag")).intValue() != 0) {
				return;
			}

			try {
				// The username is only put into the editor here; it reaches storage through the
				// commit in the success branch.
				SharedPreferences.Editor edit = share.edit();
				edit.putString("login_session_username", et_login_username.getText().toString());
				String response = (String) result.get("response");
				ResponseObject responseObject = mMapper.readValue(response,
						new TypeReference<ResponseObject>() {
						});
				// "0".equals keeps a null retCode out of the success branch and sends it to the
				// else branch.
				if ("0".equals(responseObject.getRetCode())) {
					showLongToast("登录成功");
					edit.putString("login_session_userinfo", responseObject.getData());
					// The reply's data2 is stored under the password key, and the session id is
					// stored as the access token.
					edit.putString("login_session_password", responseObject.getData2());
					edit.putString("login_access_token", responseObject.getSessionId());
					edit.commit();
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, MainActivity.class);
					intent.putExtra("from", from);
					startActivity(intent);
					finish();
				} else {
					showLongToast(responseObject.getRetMsg());
				}
			} catch (Exception e) {
				showLongToast(getResources().getString(R.string.user_login_error));
			}
			// Reached after any reply that passed the flag check, whether login succeeded, was
			// refused or failed to parse.
			et_login_password.setText("");

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			MobclickAgent.onPageStart("LoginActivity"); // 统计页面
			MobclickAgent.onResume(this); // 统计时长
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPageEnd("LoginActivity"); // 统计页面
			MobclickAgent.onPause(this); // 统计时长
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Lets the user ask for a password reset by email. Tapping save rejects an empty field and
 * otherwise calls forgotPwd, which sends the request on a new thread and parses the reply. It
 * reports the outcome to mHandler as message 0 (retCode "0"), 1 (any other retCode) or 2 (any
 * exception). mHandler runs on the main thread, so it alone touches the views: it clears the field
 * on success and toasts one message per outcome. The back image calls goLogin and then finish().
 */
package com.tordelio.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordelio.app.R;
import com.tordelio.app.biz.EmployeeDao;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener {

	private String mTitle;

	private TextView detailTitle;

	private ImageView imgGoHome;

	private EditText et_getpwd_email;

	private Button btn_getpwd_save;

	private int screen_width;

	/**
	 * Maps the codes sent by forgotPwd to UI feedback. Example: a reply with retCode "5" sends 1,
	 * so the user sees "未能成功找回密码！" and the email stays in the field.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0: {
					// Only the success case clears the email field; the two failure cases leave it
					// as typed.
					et_getpwd_email.setText("");
					showMsg("请检查你的邮箱重置密码。");
					break;
				}
				case 1:{
					showMsg("未能成功找回密码！");
					break;
				}
				case 2:{
					showMsg("系统错误！");
					break;
				}
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pwd);
		mTitle = getIntent().getStringExtra("title");
		initData();
		initControl();
	}

	private void initData() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;

	}

	private void initControl() {
		detailTitle = (TextView) findViewById(R.id.details_textview_title);
		detailTitle.setText("找回密码");
		imgGoHome = (ImageView) findViewById(R.id.details_imageview_gohome);
		imgGoHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// goLogin runs before finish(), so leaving this screen with the back image goes
				// through goLogin instead of simply closing.
				goLogin();
				finish();
			}
		});
		
		et_getpwd_email = (EditText) findViewById(R.id.et_getpwd_email);
		btn_getpwd_save = (Button) findViewById(R.id.btn_getpwd_save);
		btn_getpwd_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getpwd_save:
			String email = et_getpwd_email.getText().toString();
			// Only an exactly empty string is refused with a toast; anything else, whitespace
			// included, is sent to forgotPwd.
			if(null != email && !email.equals("")){
				forgotPwd(email);
			}else{
				Toast.makeText(ForgotPwdActivity.this, "邮箱不为空", Toast.LENGTH_LONG).show();
				return;
			}
			
		default:
			break;
		}
	}
	
	/**
	 * The work runs on a new thread so the network call is off the main thread. All view changes
	 * go through mHandler, not this thread.
	 */
	public void forgotPwd(final String email){
		new Thread() {
			public void run() {
				try {
					EmployeeDao employeeDao = new EmployeeDao(
							ForgotPwdActivity.this);
					String response = employeeDao.forgotPassword(email);
					ObjectMapper mObjectMapper = new ObjectMapper();
					ResponseObject responseObject = mObjectMapper.readValue(
							response, new TypeReference<ResponseObject>() {
							});
					// A null retCode throws here and ends in the catch, which reports message 2
					// rather than 1.
					if (responseObject.getRetCode().equals("0")) {
						mHandler.sendEmptyMessage(0);
					} else {
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					// Network and parse failures are both reported as the generic system-error
					// message 2.
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Page and session timing. It is paired with the calls in onPause under the same page
			// name.
			MobclickAgent.onPageStart("ForgotPwdActivity"); // 统计页面
			MobclickAgent.onResume(this); // 统计时长
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPageEnd("ForgotPwdActivity");
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Long toast used by mHandler for every outcome message.
	 */
	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

}

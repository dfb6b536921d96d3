/*
 * Password-change form: the title comes from the intent, and the save button runs checks in order
 * for a non-empty old password, new password and confirmation, then a match between the new
 * password and the confirmation. The first failed check shows a toast and stops. Once all checks
 * pass, it calls EmployeeDao.changePassword directly in the click handler, parses the reply into a
 * ResponseObject, clears all three fields and shows the server's message. Any exception in that
 * step shows a network-unavailable toast instead and leaves the fields as typed.
 */
package com.tordelio.app.ui;

import android.os.Bundle;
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

/**
 * 变更密码
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

	private String mTitle;

	private EditText et_changepwd_oldpwd;

	private EditText et_changepwd_newpwd;

	private EditText et_changepwd_confirmpwd;

	private Button btn_changepwd_save;

	private int screen_width;

	private TextView detailTitle;

	private ImageView imgGoHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd);
		mTitle = getIntent().getStringExtra("title");
		initData();
		initControl();
	}

	/**
	 * Stores the display width in pixels; nothing else in this class reads it.
	 */
	private void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
	}

	private void initControl() {
		detailTitle = (TextView) findViewById(R.id.details_textview_title);
		detailTitle.setText(mTitle);

		imgGoHome = (ImageView) findViewById(R.id.details_imageview_gohome);
		imgGoHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ChangePwdActivity.this.finish();
			}
		});
		et_changepwd_oldpwd = (EditText) findViewById(R.id.et_changepwd_oldpwd);
		et_changepwd_newpwd = (EditText) findViewById(R.id.et_changepwd_newpwd);
		et_changepwd_confirmpwd = (EditText) findViewById(R.id.et_changepwd_confirmpwd);
		btn_changepwd_save = (Button) findViewById(R.id.btn_changepwd_save);
		// The activity itself handles the save click through onClick's switch on the view id.
		btn_changepwd_save.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_changepwd_save:
			String oldPassword = et_changepwd_oldpwd.getText().toString();
			String newPassword = et_changepwd_newpwd.getText().toString();
			String confirmpassword = et_changepwd_confirmpwd.getText()
					.toString();
			// getText().toString() gives an empty string for an empty field, so the equals("")
			// half of each check is what catches blank input.
			if (oldPassword == null || oldPassword.equals("")) {
				Toast.makeText(ChangePwdActivity.this, "原密码不为空",
						Toast.LENGTH_LONG).show();
				break;
			}
			if (newPassword == null || newPassword.equals("")) {
				Toast.makeText(ChangePwdActivity.this, "密码不为空",
						Toast.LENGTH_LONG).show();
				break;
			}

			if (confirmpassword == null || confirmpassword.equals("")) {
				Toast.makeText(ChangePwdActivity.this, "密码不为空",
						Toast.LENGTH_LONG).show();
				break;
			}
			// Only reached when all three fields are non-empty; a mismatch such as "abc" against
			// "abd" stops here before any request is sent.
			if (!newPassword.equals(confirmpassword)) {
				Toast.makeText(ChangePwdActivity.this, "确认密码与密码不一致",
						Toast.LENGTH_LONG).show();
				break;
			}
			EmployeeDao employeeDao = new EmployeeDao(ChangePwdActivity.this);
			try {
				// The request runs synchronously on the thread handling the click, and the raw
				// response string is parsed with Jackson into a ResponseObject.
				String response = employeeDao.changePassword(oldPassword,
						newPassword);

				ObjectMapper mObjectMapper = new ObjectMapper();
				ResponseObject responseObject = mObjectMapper.readValue(
						response, new TypeReference<ResponseObject>() {
						});
				if (!responseObject.getRetCode().equals("0")) {

				}

				// Fields are cleared and retMsg is toasted for any reply that parses, whatever its
				// retCode.
				et_changepwd_oldpwd.setText("");
				et_changepwd_newpwd.setText("");
				et_changepwd_confirmpwd.setText("");

				String msg = responseObject.getRetMsg();
				Toast.makeText(ChangePwdActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ChangePwdActivity.this, "网络不可用!",
						Toast.LENGTH_LONG).show();
			}
			break;

		}
	}

	/**
	 * Starts Umeng page and session tracking after super.onResume; analytics exceptions are
	 * printed, not rethrown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			MobclickAgent.onPageStart("ChangePwdActivity");
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the Umeng tracking begun in onResume under the same page name.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPageEnd("ChangePwdActivity");
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

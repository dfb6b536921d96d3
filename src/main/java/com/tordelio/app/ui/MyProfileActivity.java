/*
 * Shows a user profile read-only, lets the viewer switch the fields into edit boxes, and uploads
 * the edits. onCreate finds the views and picks the user to show, then initData fills both the
 * read-only texts and the edit boxes from that user. A save from the save button or from the
 * leave-confirmation dialog builds an edited copy and hands it to uploadProfile, which runs the
 * request on a background thread and reports to mHandler. On success, mHandler adopts the copy as
 * user and returns to read-only mode. For the session's own profile it also refreshes the cached
 * login info.
 */
package com.tordelio.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordelio.app.R;
import com.tordelio.app.biz.EmployeeDao;
import com.tordelio.app.config.Constants;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.entity.User;
import com.tordelio.app.ui.base.BaseActivity;
import com.tordelio.app.utils.AuthSessionHolder;
import com.tordelio.app.utils.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

	private SharedPreferences loginShare;
	private TextView detailTitle;
	private ImageView imgGoHome;
	private String mTitle;
	private TextView tv_myprofile_username;
	private TextView tv_myprofile_userName;
	private TextView tv_myprofile_role;
	private ImageView iv_myprofile_headerPic;
	private TextView tv_myprofile_worktitle;
	private TextView tv_myprofile_telno;
	private TextView tv_myprofile_recruitemail;
	private TextView tv_myprofile_description;
	private EditText et_myprofile_username;
	private EditText et_myprofile_worktitle;
	private EditText et_myprofile_telno;
	private EditText et_myprofile_recruitemail;
	private EditText et_myprofile_description;
	private Button btn_myprofile_save;
	private int screen_width;
	/**
	 * The profile on screen. The edit boxes are compared against it when leaving, and only a
	 * successful upload replaces it.
	 */
	private User user;
	private Button btn_details_operator;

	/**
	 * The "from" extra. "term" means the profile came in through intent extras instead of from the
	 * session, and it also skips the cache refresh after a save.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile);
		Intent intent = this.getIntent();
		mTitle = intent.getStringExtra("title");
		initControl();
		User currentUser = (User) AuthSessionHolder.getHolder().getObject(
				"currentUser");
		from = intent.getStringExtra("from");
		// The empId, status and authId extras must be present and numeric, or the valueOf calls
		// throw and onCreate fails.
		if ("term".equals(from)) {
			user = new User();
			user.setUserId(Long.valueOf(intent.getStringExtra("empId")));
			user.setUserName(intent.getStringExtra("empName"));
			user.setUsername(intent.getStringExtra("email"));
			user.setHeadPic(intent.getStringExtra("headerPicPath"));
			user.setStatus(Integer.valueOf(intent.getStringExtra("status")));
			user.setAuthId(Long.valueOf(intent.getStringExtra("authId")));
			user.setRecruitEmail(intent.getStringExtra("recruitEmail"));
			user.setTelPhone(intent.getStringExtra("telPhone"));
			user.setJobTitle(intent.getStringExtra("jobTitle"));
			user.setRemark(intent.getStringExtra("remark"));

			// Hiding btn_details_operator is what blocks editing, because edit mode is entered
			// only through it. A viewer with authId 1, and any non-"term" profile, keep the
			// button. For example, a viewer with authId 2 opening another user whose authId is 3
			// can still edit.
			if (currentUser.getAuthId() == 3) {
				// 员工，则不能修改
				if (!currentUser.getUserId().equals(user.getUserId())) {
					btn_details_operator.setVisibility(View.GONE);
				}
			}

			if (currentUser.getAuthId() == 2) {
				// 部门经理，则不能修改部门经理信息
				if (!currentUser.getUserId().equals(user.getUserId())) {
					if (user.getAuthId() == 2 || user.getAuthId() == 1) {
						btn_details_operator.setVisibility(View.GONE);
					}
				}
			}
		} else {
			// user is the same object as the session's currentUser. A save edits a copy, which
			// replaces user only once the upload succeeds.
			user = currentUser;
		}
		initData();
	}

	private void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		// tv_myprofile_userName shows getUsername, which the term path fills from the email extra,
		// while the lower-case text and the edit box show getUserName.
		tv_myprofile_userName.setText(user.getUsername());
		tv_myprofile_username.setText(user.getUserName());
		et_myprofile_username.setText(user.getUserName());
		tv_myprofile_worktitle.setText(user.getJobTitle());
		et_myprofile_worktitle.setText(user.getJobTitle());
		tv_myprofile_telno.setText(user.getTelPhone());
		et_myprofile_telno.setText(user.getTelPhone());
		tv_myprofile_recruitemail.setText(user.getRecruitEmail());
		et_myprofile_recruitemail.setText(user.getRecruitEmail());
		tv_myprofile_description.setText(user.getRemark());
		et_myprofile_description.setText(user.getRemark());
		String title = "";
		// The role label comes from authId as a string: 1, 2 and 3 map to their titles, and any
		// other value, such as 4, leaves the label empty.
		String authId = String.valueOf(user.getAuthId());
		if ("1".equals(authId)) {
			title = "管理员";
		} else if ("2".equals(authId)) {
			title = "经理";
		} else if ("3".equals(authId)) {
			title = "员工";
		}
		tv_myprofile_role.setText(title);

		if (user.getHeadPic() != null && !user.getHeadPic().equals("")) {
			String headPicUrl = "https://" + Constants.WEB_BASE_URL
					+ "/uploadfile" + user.getHeadPic();
			iv_myprofile_headerPic.setVisibility(View.VISIBLE);
			// 异步加载头像
			ImageUtil.setThumbnailView(headPicUrl, iv_myprofile_headerPic,
					this, imageCallback, false);
		}
	}

	/**
	 * Receives the loaded bitmap; if the view is null, the error is only logged instead of
	 * crashing.
	 */
	ImageUtil.ImageCallback imageCallback = new ImageUtil.ImageCallback() {
		@Override
		public void loadImage(Bitmap bitmap, String imagePath) {
			try {
				iv_myprofile_headerPic.setImageBitmap(bitmap);
			} catch (NullPointerException e) {
				Log.e("error", "ImageView = null");
			}
		}
	};

	private void initControl() {
		detailTitle = (TextView) this.findViewById(R.id.details_textview_title);
		detailTitle.setText(mTitle);
		imgGoHome = (ImageView) this
				.findViewById(R.id.details_imageview_gohome);
		imgGoHome.setOnClickListener(this);
		btn_details_operator = (Button) this
				.findViewById(R.id.btn_details_operator);
		btn_details_operator.setOnClickListener(this);
		tv_myprofile_userName = (TextView) this
				.findViewById(R.id.tv_myprofile_userName);
		tv_myprofile_role = (TextView) this.findViewById(R.id.tv_myprofile_role);

		iv_myprofile_headerPic = (ImageView) this
				.findViewById(R.id.iv_myprofile_headerPic);
		tv_myprofile_username = (TextView) this
				.findViewById(R.id.tv_myprofile_username);
		et_myprofile_username = (EditText) this
				.findViewById(R.id.et_myprofile_username);
		tv_myprofile_worktitle = (TextView) this
				.findViewById(R.id.tv_myprofile_worktitle);
		et_myprofile_worktitle = (EditText) this
				.findViewById(R.id.et_myprofile_worktitle);
		tv_myprofile_telno = (TextView) this
				.findViewById(R.id.tv_myprofile_telno);
		et_myprofile_telno = (EditText) this
				.findViewById(R.id.et_myprofile_telno);
		tv_myprofile_recruitemail = (TextView) this
				.findViewById(R.id.tv_myprofile_recruitemail);
		et_myprofile_recruitemail = (EditText) this
				.findViewById(R.id.et_myprofile_recruitemail);

		tv_myprofile_description = (TextView) this
				.findViewById(R.id.tv_myprofile_description);
		et_myprofile_description = (EditText) this
				.findViewById(R.id.et_myprofile_description);
		btn_myprofile_save = (Button) this.findViewById(R.id.btn_myprofile_save);
		btn_myprofile_save.setOnClickListener(this);
		// Stays hidden until btn_details_operator switches the screen to edit mode.
		btn_myprofile_save.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// 获取控件值
		final String userName = et_myprofile_username.getText().toString();
		final String jobTitle = et_myprofile_worktitle.getText().toString();
		final String telPhone = et_myprofile_telno.getText().toString();
		final String recruitEmail = et_myprofile_recruitemail.getText()
				.toString();
		final String remark = et_myprofile_description.getText().toString();
		// The five values above are read on every click and are used by the leave check and by
		// both save paths.
		switch (v.getId()) {
		case R.id.details_imageview_gohome:
			// Any field that differs from user counts as a change. A null field on user also
			// counts, because "".equals(null) is false, so a remark that was null and is still
			// empty brings up the dialog.
			if (!(userName.equals(user.getUserName()))
					|| !(jobTitle.equals(user.getJobTitle()))
					|| !(telPhone.equals(user.getTelPhone()))
					|| !(recruitEmail.equals(user.getRecruitEmail()))
					|| !(remark.equals(user.getRemark()))) {// 信息改动了
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setTitle("信息修改提醒").setMessage("您的信息已改动，是否保存？")
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton("保存", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Builds the same edited copy as the save button. Saving from here
								// does not close the screen; on success it returns to read-only
								// mode instead.
								User edited = new ObjectMapper().convertValue(user, User.class);
								edited.setUserName(userName);
								edited.setJobTitle(jobTitle);
								edited.setTelPhone(telPhone);
								edited.setRecruitEmail(recruitEmail);
								edited.setRemark(remark);
								uploadProfile(edited);
							}
						})
						.setNegativeButton("不保存", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();								
							}
						}).create();
				alertDialog.show();
			} else {
				finish();
			}
			break;
		// Edit mode swaps each text for its edit box and swaps the operator button for save;
		// mHandler makes the reverse swap after a successful upload.
		case R.id.btn_details_operator:
			// 设置可编辑
			tv_myprofile_username.setVisibility(View.GONE);
			et_myprofile_username.setVisibility(View.VISIBLE);
			tv_myprofile_worktitle.setVisibility(View.GONE);
			et_myprofile_worktitle.setVisibility(View.VISIBLE);
			tv_myprofile_telno.setVisibility(View.GONE);
			et_myprofile_telno.setVisibility(View.VISIBLE);
			tv_myprofile_recruitemail.setVisibility(View.GONE);
			et_myprofile_recruitemail.setVisibility(View.VISIBLE);
			tv_myprofile_description.setVisibility(View.GONE);
			et_myprofile_description.setVisibility(View.VISIBLE);
			btn_myprofile_save.setVisibility(View.VISIBLE);
			btn_details_operator.setVisibility(View.GONE);
			break;
		case R.id.btn_myprofile_save:
			// convertValue round-trips user through Jackson into a new User, so setting fields
			// here leaves user untouched if the upload fails.
			User edited = new ObjectMapper().convertValue(user, User.class);
			edited.setUserName(userName);
			edited.setJobTitle(jobTitle);
			edited.setTelPhone(telPhone);
			edited.setRecruitEmail(recruitEmail);
			edited.setRemark(remark);
			uploadProfile(edited);

			break;
		}
	}

	/**
	 * what 0 is a successful upload, with the uploaded user in obj. 1 is a rejected upload, a
	 * failed request or an unreadable reply.
	 */
	private Handler mHandler = new Handler() {
		// Created as a field on the main thread, so this runs there and may change views.
		public void handleMessage(android.os.Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					// user now holds the uploaded copy, so later leave checks compare against the
					// saved values.
					user = (User) msg.obj;
					// 设置不可编辑
					tv_myprofile_username.setVisibility(View.VISIBLE);
					et_myprofile_username.setVisibility(View.GONE);
					tv_myprofile_worktitle.setVisibility(View.VISIBLE);
					et_myprofile_worktitle.setVisibility(View.GONE);
					tv_myprofile_telno.setVisibility(View.VISIBLE);
					et_myprofile_telno.setVisibility(View.GONE);
					tv_myprofile_recruitemail.setVisibility(View.VISIBLE);
					et_myprofile_recruitemail.setVisibility(View.GONE);
					tv_myprofile_description.setVisibility(View.VISIBLE);
					et_myprofile_description.setVisibility(View.GONE);
					// Only a session profile refreshes the cache; a term profile leaves the stored
					// login info and currentUser as they were.
					if (!"term".equals(from)) {
						upateCacheInfo();
					}
					// initData refills the texts and boxes from the new user and requests the head
					// picture again.
					initData();
					btn_myprofile_save.setVisibility(View.GONE);
					btn_details_operator.setVisibility(View.VISIBLE);
					showMsg("更新信息成功");
					break;
				case 1:
					// Edit mode and the typed values are kept, so the user can press save again.
					showMsg("更新信息失败！");
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Rewrites the login_session_userinfo JSON and replaces currentUser in AuthSessionHolder, so
	 * later screens and a reopened profile see the saved values. If serialization throws, an empty
	 * string is stored in place of the JSON. commit writes synchronously on the calling thread,
	 * which is the main thread here.
	 */
	public void upateCacheInfo() {
		loginShare = getSharedPreferences("login_session",
				MODE_PRIVATE);
		SharedPreferences.Editor edit = loginShare.edit(); // 编辑文件
		ObjectMapper mObjectMapper = new ObjectMapper();
		String userProfile = "";
		try {
			userProfile = mObjectMapper.writeValueAsString(user);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		edit.remove("login_session_userinfo");
		edit.putString("login_session_userinfo", userProfile); // 存userinfo
		edit.commit();
		// currentUser，用于信息授权
		AuthSessionHolder.getHolder().removeObject("currentUser");
		AuthSessionHolder.getHolder().addObject("currentUser", user);
	}

	public void showMsg(String msg) {
		Toast.makeText(MyProfileActivity.this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Runs the request off the main thread and reports back through mHandler: what 0 with user
	 * when retCode is "0", otherwise 1.
	 */
	public void uploadProfile(final User user) {
		new Thread() {
			public void run() {
				try {
					// Inside run, user is this method's parameter, the edited copy, and not the
					// field.
					EmployeeDao employeeDao = new EmployeeDao(
							MyProfileActivity.this);
					String response = employeeDao.updateProfile(user);
					ObjectMapper mObjectMapper = new ObjectMapper();
					ResponseObject responseObject = mObjectMapper
							.readValue(response,
									new TypeReference<ResponseObject>() {
									});
					if (responseObject.getRetCode().equals("0")) {
						mHandler.obtainMessage(0, user).sendToTarget();
					} else {
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					// Exceptions from the request or from the parse also report what 1, so every
					// run ends with a message to mHandler.
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Reports analytics in matched pairs with onPause under the same page name; any error
			// is printed and does not stop the resume.
			MobclickAgent.onPageStart("MyProfileActivity"); // 统计页面
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPageEnd("MyProfileActivity");
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

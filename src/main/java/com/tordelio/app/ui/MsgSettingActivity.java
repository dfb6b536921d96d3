/*
 * Loads and saves the message notification settings for the signed-in session, which here is a
 * single "newcandidate" checkbox. onCreate wires the views and starts getMsgSetting. Both
 * getMsgSetting and msgSetting run their request on a background thread and post the raw reply to
 * mHandler, tagged with op "get" or "set". mHandler parses the reply on the main thread: a "get"
 * ticks the box when the server flag is "1", and a successful "set" shows a toast and closes the
 * screen. MyCheckChangeListener keeps checkedIds in step with the box, and that set is what the
 * finish button sends.
 */
package com.tordelio.app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordelio.app.R;
import com.tordelio.app.biz.CommonDao;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.ui.base.BaseActivity;
import com.tordelio.app.utils.AuthSessionHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class MsgSettingActivity extends BaseActivity implements View.OnClickListener {

	ObjectMapper mMapper = new ObjectMapper();
	private MainActivity mActivity;
	LayoutInflater mInflater;
	private SharedPreferences loginShare;
	private TextView detailTitle;
	private ImageView imgGoHome;
	private String mTitle;
	private Button btn_finish;
	public CheckBox cb_new_cadidate;
	/**
	 * Ids of the ticked notice types. The checkbox listener writes it on the main thread, and
	 * msgSetting reads it when the finish button is pressed.
	 */
	private Set<String> checkedIds = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_setting);
		mInflater = LayoutInflater.from(this);
		// mActivity comes from AuthSessionHolder under "mainActivity" and is the context for
		// CommonDao and the preferences in both request threads; if it is absent those threads
		// throw and only print the trace.
		mActivity = (MainActivity) AuthSessionHolder.getHolder().getObject(
				"mainActivity");
		mTitle = "消息设置";
		detailTitle = (TextView) this.findViewById(R.id.details_textview_title);
		detailTitle.setText(mTitle);
		imgGoHome = (ImageView) this
				.findViewById(R.id.details_imageview_gohome);
		imgGoHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_finish = (Button) this.findViewById(R.id.btn_jobselect_finish);
		btn_finish.setOnClickListener(this);
		cb_new_cadidate = (CheckBox) this
				.findViewById(R.id.cb_msgsetting_newcandidate);
		// The listener is attached before getMsgSetting runs, so when the loaded setting ticks the
		// box the id also lands in checkedIds, and a save without touching the box keeps it on.
		cb_new_cadidate.setOnCheckedChangeListener(new MyCheckChangeListener(
				"newcandidate"));
		getMsgSetting();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_jobselect_finish:
			// 保存配置
			msgSetting(checkedIds);

			break;
		}
	}

	/**
	 * Joins the ids with "-" in the set's iteration order: {"newcandidate"} gives "newcandidate",
	 * two ids a and b give "a-b" or "b-a", and an empty set sends "". If the request throws, only
	 * the stack trace is printed and no message reaches mHandler, so the screen stays open.
	 */
	private void msgSetting(final Set<String> checkedIds) {
		new Thread() {
			public void run() {
				try {
					CommonDao commonDao = new CommonDao(mActivity);
					String noticeTypes = "";
					int i = 0;
					for (String noticeType : checkedIds) {
						if (i == 0) {
							noticeTypes = noticeType;
						} else {
							noticeTypes += "-" + noticeType;
						}
						i++;
					}
					// The channel and user ids come from the login_session preferences and are
					// null if they were never saved.
					loginShare = mActivity.getSharedPreferences(
							"login_session", MODE_PRIVATE);
					String baidu_channel_id = loginShare.getString(
							"baidu_channel_id", null);
					String baidu_user_id = loginShare.getString("baidu_user_id",
							null);
					String jsonResponse = commonDao.msgSetting(noticeTypes,
							baidu_channel_id, baidu_user_id);
					Message handleMsg = mHandler.obtainMessage();
					Bundle bundleData = new Bundle();
					bundleData.putString("response", jsonResponse);
					bundleData.putString("op", "set");
					handleMsg.setData(bundleData);
					mHandler.sendMessage(handleMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Sends the same request shape as msgSetting but without notice types, and tags the reply with
	 * op "get".
	 */
	private void getMsgSetting() {
		new Thread() {
			public void run() {
				try {
					CommonDao commonDao = new CommonDao(mActivity);
					loginShare = mActivity.getSharedPreferences(
							"login_session", MODE_PRIVATE);
					String baidu_channel_id = loginShare.getString(
							"baidu_channel_id", null);
					String baidu_user_id = loginShare.getString("baidu_user_id",
							null);
					String jsonResponse = commonDao.getMsgSetting(
							baidu_channel_id, baidu_user_id);
					Message handleMsg = mHandler.obtainMessage();
					Bundle bundleData = new Bundle();
					bundleData.putString("response", jsonResponse);
					bundleData.putString("op", "get");
					handleMsg.setData(bundleData);
					mHandler.sendMessage(handleMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch views. A
	 * retCode other than "0" shows retMsg for both ops, and a parse failure is only printed.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!Thread.currentThread().isInterrupted()) {
				try {
					Bundle bundleData = msg.getData();
					String response = bundleData.getString("response");
					String op = bundleData.getString("op");
					ObjectMapper mObjectMapper = new ObjectMapper();
					ResponseObject responseObject = mObjectMapper
							.readValue(response,
									new TypeReference<ResponseObject>() {
									});
					String retMsg = responseObject.getRetMsg();
					if (responseObject.getRetCode().equals("0")) {
						if ("set".equals(op)) {
							showMsg(retMsg);
							finish();
						} else if ("get".equals(op)) {
							// data is itself a JSON string that holds a map from notice type to
							// flag.
							String checkJson = responseObject.getData();
							HashMap checkMap = mObjectMapper
									.readValue(checkJson,
											new TypeReference<HashMap>() {
											});
							// Only the value "1" ticks the box; a missing key or any other value
							// leaves it at its layout default, and a non-string value throws into
							// the catch below.
							if (checkMap.containsKey("newcandidate")) {
								String checkFlag = (String) checkMap
										.get("newcandidate");
								if ("1".equals(checkFlag)) {
									cb_new_cadidate.setChecked(true);
								}
							}
						}
					} else {
						showMsg(retMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * One listener per checkbox, bound to that box's notice id: ticking adds the id to checkedIds
	 * and unticking removes it, so the set mirrors the box state.
	 */
	class MyCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

		private String checkId;

		MyCheckChangeListener(String checkId) {
			this.checkId = checkId;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				if (!MsgSettingActivity.this.checkedIds.contains(checkId)) {
					MsgSettingActivity.this.checkedIds.add(checkId);
				}
			} else {
				if (MsgSettingActivity.this.checkedIds.contains(checkId)) {
					MsgSettingActivity.this.checkedIds.remove(checkId);
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Page start and end, and session resume and pause, are reported in pairs under the
			// same page name; analytics errors are printed and do not interrupt the lifecycle
			// call.
			MobclickAgent.onPageStart("MsgSettingActivity"); // 统计页面
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPageEnd("MsgSettingActivity");
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows a microblog user's profile, passed entirely through Intent extras, and lets the user add
 * it to or remove it from favorites. onCreate reads the extras, initControl looks up the views and
 * picks the button's starting mode, and initData fills the views in. A button click either builds
 * a Collect from the profile fields or takes collectId, then calls CollectDao on a worker thread.
 * The thread posts the raw JSON reply to collectHandler on the UI thread. clickOperator and
 * collectId are shared between the click path and the handler, which flips them after each
 * successful reply.
 */
package com.tordelio.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordelio.app.R;
import com.tordelio.app.biz.CollectDao;
import com.tordelio.app.entity.Collect;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.ui.base.BaseActivity;
import com.tordelio.app.utils.FileLog;
import com.tordelio.app.utils.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class SnsPersonActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = SnsPersonActivity.class.getName();
	private TextView detailTitle;
	private String mTitle;
	private ImageView imgGoHome;
	private Button btn_details_operator;
	private String from;
	/**
	 * With from equal to "snsSearch", "0" here means the profile is not yet a favorite; every
	 * other combination of the two extras starts the screen in cancel mode.
	 */
	private String collectedFlag;
	private String id;
	private String username;
	private String headerPic;
	private String weibo_num;
	private String fans_num;
	private String focus_num;
	private String location;
	private String description;
	/**
	 * Holds "collect" or "cancelCollect". onClick reads it to pick the server call, and
	 * collectHandler flips it only after a reply with retCode "0".
	 */
	private String clickOperator;

	private int screen_width;

	private ImageView iv_snsperson_header;
	private TextView tv_snsperson_name;
	private TextView tv_snsperson_weibonum;
	private TextView tv_snsperson_fansNum;
	private TextView tv_snsperson_focusNum;
	private TextView tv_snsperson_location;
	private TextView tv_snsperson_description;

	/**
	 * Favorite id sent by cancelSnsCollect. It comes from the "collectId" extra, or from the data
	 * field of the latest successful collect reply.
	 */
	private String collectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup, including a missing extra or view, is only logged, so the
		// screen stays open with whatever was set before the failure.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.sns_person_detail);
			mTitle = "博主详细";
			Intent i = getIntent();
			mTitle = i.getStringExtra("title");
			from = i.getStringExtra("from");
			collectedFlag = i.getStringExtra("collectedFlag");
			id = i.getStringExtra("id");
			username = i.getStringExtra("username");
			headerPic = i.getStringExtra("headerPic");
			weibo_num = i.getStringExtra("weibo_num");
			fans_num = i.getStringExtra("fans_num");
			focus_num = i.getStringExtra("focus_num");
			location = i.getStringExtra("location");
			description = i.getStringExtra("description");
			collectId = i.getStringExtra("collectId");

			// initControl must run first because initData writes into the views it looks up.
			initControl();
			initData();
		} catch (Exception e) {
			FileLog.v(TAG, "初始化异常：" + e.getMessage());
		}
	}

	private void initControl() {
		detailTitle = (TextView) findViewById(R.id.details_textview_title);
		detailTitle.setText(mTitle);
		imgGoHome = (ImageView) findViewById(R.id.details_imageview_gohome);
		imgGoHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btn_details_operator = (Button) findViewById(R.id.btn_details_operator);
		// Example: from "snsSearch" with flag "0" gives collect mode; from "snsSearch" with flag
		// "1", or any other from value, gives cancel mode.
		if ("snsSearch".equals(from) && "0".equals(collectedFlag)) {
			clickOperator = "collect";
			btn_details_operator.setVisibility(View.VISIBLE);
			btn_details_operator.setText("收藏");
		} else {
			clickOperator = "cancelCollect";
			btn_details_operator.setVisibility(View.VISIBLE);
			btn_details_operator.setText("取消收藏");
		}
		btn_details_operator.setOnClickListener(this);

		iv_snsperson_header = (ImageView) findViewById(R.id.iv_snsperson_header);
		tv_snsperson_name = (TextView) findViewById(R.id.tv_snsperson_name);
		tv_snsperson_weibonum = (TextView) findViewById(R.id.tv_snsperson_weibonum);
		tv_snsperson_fansNum = (TextView) findViewById(R.id.tv_snsperson_fansNum);
		tv_snsperson_focusNum = (TextView) findViewById(R.id.tv_snsperson_focusNum);
		tv_snsperson_location = (TextView) findViewById(R.id.tv_snsperson_location);
		tv_snsperson_description = (TextView) findViewById(R.id.tv_snsperson_description);

	}

	private void initData() {
		// 获取屏幕像素
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;

		// 图片
		if (headerPic != null && !headerPic.equals("")) {
			iv_snsperson_header.setVisibility(View.VISIBLE);
			ImageUtil.setThumbnailView(headerPic, iv_snsperson_header, this, imageCallback, false);
		}
		// A missing extra reaches setText as null, which TextView shows as empty text.
		tv_snsperson_name.setText(username);
		tv_snsperson_weibonum.setText(weibo_num);
		tv_snsperson_fansNum.setText(fans_num);
		tv_snsperson_focusNum.setText(focus_num);
		tv_snsperson_location.setText(location);
		tv_snsperson_description.setText(description);

	}

	/** 异步线程加载图片 */
	ImageUtil.ImageCallback imageCallback = new ImageUtil.ImageCallback() {
		public void loadImage(Bitmap bitmap, String imagePath) {
			try {
				// The view is looked up again by id instead of using the field, and any failure
				// while setting the bitmap is only logged.
				ImageView img = (ImageView) findViewById(R.id.iv_snsperson_header);

				img.setImageBitmap(bitmap);
			} catch (Exception e) {
				FileLog.v(TAG, "ImageCallback异常：" + e.getMessage());
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_jobdetail_candidate:
		case R.id.btn_jobdetail_share:
			openOptionsMenu();
		case R.id.btn_details_operator:
			// Collect mode copies every profile extra into a new Collect with a fixed type id of 4
			// and sends it through snsCollect.
			if ("collect".equals(clickOperator)) {

				Collect collect = new Collect();
				collect.setUserName(username);
				collect.setTypeId(new Long(4));
				collect.setSina_id(id);
				collect.setSina_description(description);
				collect.setSina_followers_count(fans_num);
				collect.setSina_friends_count(focus_num);
				collect.setSina_location(location);
				collect.setSina_profile_image_url(headerPic);
				collect.setSina_screen_name(username);
				collect.setSina_statuses_count(weibo_num);

				snsCollect(collect);
			} else if ("cancelCollect".equals(clickOperator)) {

				// Cancel mode sends whatever collectId holds: the extra, or the id stored by the
				// last successful collect.
				cancelSnsCollect(collectId);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The network call runs off the UI thread. The "operator" value tells the handler which mode
	 * to switch to. An exception sends an empty message (no response), which the handler reports
	 * as a failure without changing the mode.
	 */
	private void snsCollect(final Collect collect) {
		new Thread() {
			@Override
			public void run() {

				try {

					CollectDao collectDao = new CollectDao(SnsPersonActivity.this);

					// Blocking network call; the reply stays a raw JSON string and is parsed on
					// the UI thread by collectHandler.
					String jsonResponse = collectDao.snsCollect(collect);

					Message handleMsg = collectHandler.obtainMessage();
					Bundle bundleData = new Bundle();
					bundleData.putString("response", jsonResponse);
					// This tag, not clickOperator, tells the handler which mode to switch to,
					// because clickOperator may change before the reply arrives.
					bundleData.putString("operator", "collect");
					handleMsg.setData(bundleData);
					collectHandler.sendMessage(handleMsg);

				} catch (Exception e) {
					e.printStackTrace();
					collectHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Works like snsCollect but tags the reply "cancelCollect", so a success switches the button
	 * back to collect mode.
	 */
	private void cancelSnsCollect(final String collectId) {
		new Thread() {
			@Override
			public void run() {

				try {

					CollectDao collectDao = new CollectDao(SnsPersonActivity.this);

					String jsonResponse = collectDao.cancelSnsCollect(collectId);

					Message handleMsg = collectHandler.obtainMessage();
					Bundle bundleData = new Bundle();
					bundleData.putString("response", jsonResponse);
					bundleData.putString("operator", "cancelCollect");
					handleMsg.setData(bundleData);
					collectHandler.sendMessage(handleMsg);

				} catch (Exception e) {
					e.printStackTrace();
					collectHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * This handler is created with the activity on the UI thread. The worker threads post results
	 * here instead of touching the button themselves. No response, a malformed one or one without
	 * retCode shows a failure toast and keeps the current mode.
	 */
	private Handler collectHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!Thread.currentThread().isInterrupted()) {
				try {
					Bundle bundleData = msg.getData();
					String response = bundleData.getString("response");
					String operator = bundleData.getString("operator");

					ObjectMapper mObjectMapper = new ObjectMapper();
					// The reply is mapped into ResponseObject. Only retCode "0" changes the mode;
					// any other code leaves it as it was but still shows the server's retMsg.
					ResponseObject responseObject = mObjectMapper.readValue(response,
							new TypeReference<ResponseObject>() {
							});
					String retMsg = responseObject.getRetMsg();
					if (responseObject.getRetCode().equals("0")) {

						if ("collect".equals(operator)) {

							btn_details_operator.setText("取消收藏");

							// Stores the new favorite's id so that a following cancel click can
							// remove it without reopening the screen.
							collectId = responseObject.getData();

							clickOperator = "cancelCollect";

						} else if ("cancelCollect".equals(operator)) {

							btn_details_operator.setText("收藏");

							clickOperator = "collect";
						}

					}
					// The toast shows retMsg for success and non-zero codes alike.
					showMsg(retMsg);
				} catch (Exception e) {
					e.printStackTrace();
					showMsg("操作失败");
				}
			}
		}
	};

	/**
	 * Shows a long toast with the activity as context; in this file it is called only from
	 * collectHandler, on the UI thread.
	 */
	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Page timing is recorded under this fixed name and paired with onPageEnd in onPause;
			// analytics failures are printed and ignored.
			MobclickAgent.onPageStart("SnsPersonActivity");
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPageEnd("SnsPersonActivity");
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

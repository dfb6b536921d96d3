/*
 * Shows a web page full-screen in a WebView and lets the user save a profile to their collection,
 * or remove it, with one toggle button. onCreate reads the title, URL, origin, collect state and
 * profile fields from the launching Intent; initControl then sets up the header, the button and
 * the WebView, and loads the URL. A tap runs snsCollect or cancelSnsCollect on a background
 * thread. Each one posts the raw server reply and its operator name to collectHandler, which
 * parses the reply on the main thread. On success it swaps clickOperator and the button label, and
 * clickOperator decides which request the next tap sends.
 */
package com.tordelio.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordelio.app.R;
import com.tordelio.app.biz.CollectDao;
import com.tordelio.app.entity.Collect;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.ui.base.BaseActivity;
import com.google.code.linkedinapi.schema.Person;
import com.umeng.analytics.MobclickAgent;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class DetailWebviewFullActivity extends BaseActivity implements
		View.OnClickListener {

	private String mTitle;

	private String mWebUrl;

	private String from;

	/**
	 * Holds "collect" or "cancelCollect". It is chosen in initControl and swapped by
	 * collectHandler only after a reply with retCode "0", so after a failed request the next tap
	 * sends the same operation again.
	 */
	private String clickOperator;

	private WebView mWebView;

	private TextView detailTitle;

	private ImageView imgGoHome;

	private Button btn_details_operator;

	private int screen_width;

	/**
	 * Intent extra. Only "0", together with from equal to "snsSearch", starts the button in
	 * collect mode.
	 */
	private String collectedFlag;

	/**
	 * Server id of the saved entry, which cancelSnsCollect sends. It comes from the Intent and is
	 * replaced by the data field of a successful collect reply.
	 */
	private String collectId;

	/**
	 * The linkedin_* fields are copied from Intent extras and are read only when onClick builds a
	 * Collect.
	 */
	private String linkedin_id;
	
	private String linkedin_firstname;
	
	private String linkedin_lastname;
	
	private String linkedin_headline;
	
	private String linkedin_industry;
	
	private String linkedin_pictureUrl;

	private String linkedin_publicProfileUrl;

	private String linkedin_distance;
	
	Person item;

	/**
	 * onProgressChanged sends message 1 here when a page reaches 100 percent; case 1 and the
	 * default case both just break before the base Handler processing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1: {
					break;
				}
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the thread that created the activity, so it may update the button. Each message's
	 * Bundle carries "response", the JSON returned by CollectDao, and "operator", which names the
	 * request that produced it.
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
					// If parsing fails or retCode is missing, the catch only prints the stack
					// trace: the button and clickOperator stay as they were and no toast appears.
					ResponseObject responseObject = mObjectMapper.readValue(
							response, new TypeReference<ResponseObject>() {
							});
					String retMsg = responseObject.getRetMsg();
					// Example: a collect reply with retCode "0" and data "42" relabels the button
					// "取消收藏", sets collectId to "42" and makes the next tap a cancel.
					if (responseObject.getRetCode().equals("0")) {
						if ("collect".equals(operator)) {
							btn_details_operator.setText("取消收藏");
							collectId = responseObject.getData();
							clickOperator = "cancelCollect";
						} else if ("cancelCollect".equals(operator)) {
							btn_details_operator.setText("收藏");
							clickOperator = "collect";
						}
					}

					// The server's message is toasted whether or not retCode was "0".
					showMsg(retMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_webview_full);
		// A missing extra is read as null. A null from or collectedFlag puts the button in cancel
		// mode in initControl.
		Intent i = getIntent();
		mTitle = i.getStringExtra("title");
		mWebUrl = i.getStringExtra("webUrl");
		from = i.getStringExtra("from");
		collectId = i.getStringExtra("collectId");
		collectedFlag = i.getStringExtra("collectedFlag");
		this.linkedin_id = i.getStringExtra("linkedin_id");
		this.linkedin_firstname = i.getStringExtra("linkedin_firstname");
		this.linkedin_lastname = i.getStringExtra("linkedin_lastname");
		this.linkedin_headline = i.getStringExtra("linkedin_headline");
		this.linkedin_industry = i.getStringExtra("linkedin_industry");
		this.linkedin_pictureUrl = i.getStringExtra("linkedin_pictureUrl");
		this.linkedin_publicProfileUrl = i.getStringExtra("linkedin_publicProfileUrl");
		this.linkedin_distance = i.getStringExtra("linkedin_distance");
		
		// Both init steps run after the extras are read, because initControl uses mTitle, from,
		// collectedFlag and mWebUrl.
		initData();
		initControl();
	}

	private void initData() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initControl() {
		detailTitle = (TextView) findViewById(R.id.details_textview_title);
		detailTitle.setText(mTitle);
		imgGoHome = (ImageView) findViewById(R.id.details_imageview_gohome);
		imgGoHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		btn_details_operator = (Button) findViewById(R.id.btn_details_operator);
		// Collect mode applies only to an unsaved item reached from snsSearch. Every other case,
		// including any other from value, shows "取消收藏" and cancels on tap.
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
		mWebView = (WebView) findViewById(R.id.webview_detail_full);
		mWebView.getSettings().setJavaScriptEnabled(true); // 支持执行javascript
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON); // 启动插件支持
		mWebView.getSettings().setAllowFileAccess(false); // 启用或禁止WebView访问文件数据
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true); // 启用内置缩放控件
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");// 设置编码格式

		mWebView.getSettings().setLoadsImagesAutomatically(true);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setBackgroundResource(R.color.detail_bgColor);

		mWebView.setWebViewClient(new WebViewClient() {
			// Returning true tells the WebView the navigation is handled here, so every link the
			// page follows is loaded again into this same WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Each load error shows the WebView's description in a short toast; the page is
				// not reloaded.
				Toast.makeText(DetailWebviewFullActivity.this,
						"Oh no! " + description, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.refreshDrawableState();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// 加载进度
				if (progress == 100) {
					mHandler.sendEmptyMessage(1);

				}
				super.onProgressChanged(view, progress);
			}
		});

		mWebView.setPictureListener(new WebView.PictureListener() {

			@Override
			public void onNewPicture(WebView view, Picture picture) {

			}
		});

		loadurl(mWebView, mWebUrl);
	}

	/**
	 * Every page load, both the first one and followed links, goes through this method.
	 */
	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_details_operator: {
			if ("collect".equals(clickOperator)) {
				// The Collect is built entirely from the Intent extras. The display name is the
				// first name and last name joined by one space, and pid and linkedin_id get the
				// same id.
				Collect collect = new Collect();
				collect.setUserName(linkedin_firstname+" "+linkedin_lastname);
				collect.setUrl(linkedin_publicProfileUrl);
				collect.setTypeId(2l);
				collect.setPid(linkedin_id);
				collect.setLinkedin_distance(linkedin_distance);
				collect.setLinkedin_firstname(linkedin_firstname);
				collect.setLinkedin_lastName(linkedin_lastname);
				collect.setLinkedin_headline(linkedin_headline);
				collect.setLinkedin_id(linkedin_id);
				collect.setLinkedin_industry(linkedin_industry);
				collect.setLinkedin_pictureUrl(linkedin_pictureUrl);
				collect.setLinkedin_publicProfileUrl(linkedin_publicProfileUrl);
				snsCollect(collect);
			} else if ("cancelCollect".equals(clickOperator)) {
				// Sends the collectId currently held, which may have been updated by an earlier
				// collect reply in this same screen.
				cancelSnsCollect(collectId);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Runs the save request off the main thread and hands the reply to collectHandler tagged
	 * "collect". If the request throws, the exception is only printed and no message is sent, so
	 * the UI does not change.
	 */
	private void snsCollect(final Collect collect) {
		new Thread() {
			public void run() {
				try {
					CollectDao collectDao = new CollectDao(
							DetailWebviewFullActivity.this);
					String response = collectDao.snsCollect(collect);
					Message handleMsg = collectHandler.obtainMessage();
					Bundle bundleData = new Bundle();
					bundleData.putString("response", response);
					bundleData.putString("operator", "collect");
					handleMsg.setData(bundleData);
					collectHandler.sendMessage(handleMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The cancel counterpart of snsCollect, tagged "cancelCollect", with the same behaviour on
	 * exceptions.
	 */
	private void cancelSnsCollect(final String collectId) {
		new Thread() {
			public void run() {
				try {
					CollectDao collectDao = new CollectDao(
							DetailWebviewFullActivity.this);
					String response = collectDao.cancelSnsCollect(collectId);
					Message handleMsg = collectHandler.obtainMessage();
					Bundle bundleData = new Bundle();
					bundleData.putString("response", response);
					bundleData.putString("operator", "cancelCollect");
					handleMsg.setData(bundleData);
					collectHandler.sendMessage(handleMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Page tracking in MobclickAgent pairs onPageStart and onResume here with onPageEnd
			// and onPause in onPause, using the same page name.
			MobclickAgent.onPageStart("DetailWebviewFullActivity"); // 统计页面
			MobclickAgent.onResume(this); // 统计时长
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPageEnd("DetailWebviewFullActivity");
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

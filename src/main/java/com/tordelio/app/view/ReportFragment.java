/*
 * Shows a server-built report for the current user in a WebView, with two tab buttons choosing
 * between the user's own scope and a queryAll scope. Every load, in-page link navigation included,
 * goes through loadurl(WebView, String), which posts message 0 to show the loading layout. The
 * chrome client posts message 1 at full progress to reveal the WebView. currentTab, set by clicks,
 * decides which URL loadurl() builds.
 */
package com.tordelio.app.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tordelio.app.R;
import com.tordelio.app.config.Constants;
import com.tordelio.app.entity.User;
import com.tordelio.app.ui.MainActivity;
import com.umeng.analytics.MobclickAgent;

public class ReportFragment extends Fragment implements View.OnClickListener {

	private MainActivity mActivity;
	private WebView mWebView;

	public ReportFragment() {
	}

	public ReportFragment(MainActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Overrides any activity given to the constructor; the cast throws ClassCastException
		// unless the host is MainActivity, which loadurl() needs for the current user.
		mActivity = (MainActivity) activity;
	}

	private Button btn_report_my;
	private Button btn_report_term;
	private LinearLayout loadLayout;
	private LinearLayout failLayout;
	private LinearLayout webviewLayout;
	private String htmlResponse;
	static final String mimeType = "text/html";
	static final String encoding = "utf-8";
	private String currentTab;
	private int screen_width;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.report, null);
		initControl(view);
		return view;
	}

	private void initControl(View v) {
		loadLayout = (LinearLayout) v.findViewById(R.id.view_loading);
		failLayout = (LinearLayout) v.findViewById(R.id.view_load_fail);
		btn_report_my = (Button) v.findViewById(R.id.btn_report_my);
		btn_report_my.setOnClickListener(this);
		btn_report_term = (Button) v.findViewById(R.id.btn_report_term);
		btn_report_term.setOnClickListener(this);
		webviewLayout = (LinearLayout) v.findViewById(R.id.ll_report_webview);
		mWebView = (WebView) v.findViewById(R.id.report_webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setBackgroundColor(Color.TRANSPARENT); // 清除漂白背景
		mWebView.setBackgroundResource(R.color.detail_bgColor);
		mWebView.getSettings().setBuiltInZoomControls(true);	//设置是否启用缩放功能
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Sends in-page navigation through loadurl so the loading layout shows again;
				// returning true means the WebView itself does not handle the URL.
				loadurl(view, url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public void onPageFinished(final WebView view, String url) {
				view.refreshDrawableState();
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only a complete load reveals the WebView; partial progress leaves the loading
				// layout up.
				if (progress == 100) {
					mHandler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}

		});

		currentTab = "my";
		btn_report_my.setEnabled(false);
		loadurl();

	}

	@Override
	public void onClick(View v) {
		Integer id = v.getId();
		// Disables only the clicked tab button and enables the other; e.g. a term click sets
		// currentTab to "term", enables the my button, disables the term button and reloads.
		if (id == R.id.btn_report_my) {
			currentTab = "my";
			btn_report_my.setEnabled(false);
		} else {
			btn_report_my.setEnabled(true);
		}

		if (id == R.id.btn_report_term) {
			currentTab = "term";
			btn_report_term.setEnabled(false);
		} else {
			btn_report_term.setEnabled(true);
		}
		loadurl();
	}

	/**
	 * Returns true after stepping back in the WebView history, and false when the caller should
	 * handle the key itself.
	 */
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		if (mWebView.canGoBack() && keyCoder == KeyEvent.KEYCODE_BACK) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	public void loadurl() {
		User user = mActivity.getCurrentUser();
		String reportURL = "https://" + Constants.WEB_BASE_URL + "/waps/wapreport_ajaxAppReport.do?id=";
		// Default URL, kept when currentTab is neither value; identical to the my-tab URL.
		String url = reportURL + user.getUserId() + "&myJob=myJob" + "&queryAll=";
		if ("my".equals(currentTab)) {
			url = reportURL + user.getUserId() + "&myJob=myJob" + "&queryAll=";
		} else if ("term".equals(currentTab)) {
			// Differs only in queryAll; e.g. user id 7 gives
			// ...?id=7&myJob=myJob&queryAll=queryAll.
			url = reportURL + user.getUserId() + "&myJob=myJob" + "&queryAll=queryAll";
		}
		loadurl(mWebView, url);
	}

	public void loadurl(final WebView view, final String url) {
		mHandler.sendEmptyMessage(0);
		view.loadUrl(url);
	}

	/**
	 * Created at construction, before onCreateView, so it exists when initControl starts the first
	 * load.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					loadLayout.setVisibility(View.VISIBLE);
					failLayout.setVisibility(View.GONE);
					mWebView.setVisibility(View.GONE);
					break;
				case 1:
					loadLayout.setVisibility(View.GONE);
					failLayout.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name so the agent can time this
		// page.
		MobclickAgent.onPageStart("ReportFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ReportFragment");
	}

}

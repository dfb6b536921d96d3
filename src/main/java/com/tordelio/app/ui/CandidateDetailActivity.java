/*
 * Shows one candidate passed in as JSON through the launching Intent, and lets the user mark or
 * unmark the candidate as a favourite, open or download the resume, and share it by WeChat, QQ or
 * mail. onCreate parses the candidate, binds views in initControl, fills them in initData, creates
 * the QQ and WeChat SDK instances, then reports the candidate as read. Each network call runs on a
 * new background thread and hands its JSON reply to a Handler created with the activity, so view
 * updates happen on the main thread. The resume preview switches between a plain text view and a
 * WebView through mHandler messages 0 and 1.
 */
package com.tordelio.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tordelio.app.R;
import com.tordelio.app.biz.CandidateDao;
import com.tordelio.app.biz.CollectDao;
import com.tordelio.app.config.Constants;
import com.tordelio.app.entity.Candidate;
import com.tordelio.app.entity.Company;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.entity.User;
import com.tordelio.app.sns.weixin.Util;
import com.tordelio.app.ui.base.BaseActivity;
import com.tordelio.app.utils.AuthSessionHolder;
import com.tordelio.app.utils.DateUtil;
import com.tordelio.app.utils.DownloadUtil;
import com.tordelio.app.utils.FileLog;
import com.tordelio.app.utils.OpenFiles;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the collect, cancel-collect and share buttons and for the
 * resume file name link.
 */
public class CandidateDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Tag for Log and FileLog calls; it is the fully qualified class name.
	 */
	final private static String TAG = CandidateDetailActivity.class.getName();
	// 候选人
	private Candidate candidate;
	// json处理
	ObjectMapper mMapper = new ObjectMapper();
	// 页面元素
	private WebView web_resume_preview;
	/**
	 * The collect and cancel-collect buttons are shown one at a time. initData picks the starting
	 * pair, and the two collect handlers swap them after a successful reply.
	 */
	private Button btn_candidate_collect;
	private Button btn_candidate_cancelcollect;
	private Button btn_candidate_share;
	private TextView tv_candidate_name;
	private TextView tv_candidate_applyJobName;
	private TextView tv_candidate_currentTitle;
	private TextView tv_candidate_currentCompany;
	/**
	 * Plain-text resume view, shown instead of web_resume_preview whenever no page is displayed or
	 * a page is still loading.
	 */
	private TextView tv_candidate_cvpreview;
	/**
	 * Underlined link that starts the attachment download. It is made unclickable while a download
	 * runs and clickable again at 100 percent.
	 */
	private TextView tv_candidate_resumeFileName;
	private ImageView iv_candidate_header;
	private ImageView imgGoHome;
	private TextView detailTitle;
	/**
	 * Its range is 0 to 100 so the percent strings from the download messages can be applied
	 * directly.
	 */
	private ProgressBar downloadProgressBar;
	/**
	 * Made visible when a download starts and hidden again by downloadHandler at 100 percent.
	 */
	private LinearLayout layout_candidate_downloadProgress;
	/**
	 * Hidden whenever the resume is shown in the WebView, because that path has no attachment link
	 * to offer.
	 */
	private LinearLayout layout_jobDetail_resumeFileTitle;
	// 屏幕尺寸
	private int screen_width;
	// qq分享
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Created in onCreate; used by the QQ item of the share popup.
	 */
	private Tencent mTencent;
	// 微信openapi.
	private IWXAPI iwapi;
	/**
	 * Side length in pixels of the square thumbnail sent with a WeChat share.
	 */
	private static final int THUMB_SIZE = 150; // 微信
	private String mTitle; // 页面标题名称
	/**
	 * Read from the Intent extra "currentTab". initData calls equals on it, so the launching
	 * screen must supply it.
	 */
	private String currentTab; // 当前标签页
	// 弹出菜单
	private SelectPopupWindow menuWindows;
	/**
	 * Receives "percent" and "fileName" from the download. The percent string is parsed as an int,
	 * so a non-numeric value throws, is printed and the update is skipped. At exactly 100 the link
	 * is re-enabled, the progress row is hidden and the file at that path is opened.
	 */
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!Thread.currentThread().isInterrupted()) {
				try {
					Bundle bundleData = msg.getData();
					String percent = bundleData.getString("percent");
					String fileName = bundleData.getString("fileName");
					int progress = Integer.parseInt(percent);
					if (progress == 100) {
						tv_candidate_resumeFileName.setClickable(true);
						layout_candidate_downloadProgress
								.setVisibility(View.GONE);
						File file = new File(fileName);
						OpenFiles.openFile(CandidateDetailActivity.this, file);
					}
					downloadProgressBar.setProgress(progress);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			;
		}
	};

	/**
	 * Only retCode "0" swaps the buttons back to "collect". retMsg is toasted whatever the code
	 * is; a missing or unreadable reply toasts 操作失败.
	 */
	private Handler cancelCollectCandidateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!Thread.currentThread().isInterrupted()) {
				try {
					// 取出Message里的数据
					Bundle bundleData = msg.getData();
					String response = bundleData.getString("response");
					// 将Json转为对象
					ObjectMapper mObjectMapper = new ObjectMapper();
					ResponseObject responseObject = mObjectMapper.readValue(
							response, new TypeReference<ResponseObject>() {
							});
					// 分析返回结果
					String retMsg = responseObject.getRetMsg();
					// 结果
					if (responseObject.getRetCode().equals("0")) {
						// 处理成功
						btn_candidate_cancelcollect.setVisibility(View.GONE);
						btn_candidate_collect.setVisibility(View.VISIBLE);													
					}						
					showMsg(retMsg);
				} catch (Exception e) {
					e.printStackTrace();
					showMsg("操作失败");
				}
			}
			;
		}
	};
	/**
	 * Parses the collect reply. On retCode "0" it swaps the buttons and keeps the reply's data as
	 * the candidate's collectId, which a later cancel sends back. retMsg is toasted for any code,
	 * and a missing or unreadable reply toasts the failure text.
	 */
	private Handler collectCandidateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!Thread.currentThread().isInterrupted()) {
				try {
					// 取出Message里的数据
					Bundle bundleData = msg.getData();
					String response = bundleData.getString("response");
					// 将Json转为对象
					ObjectMapper mObjectMapper = new ObjectMapper();
					ResponseObject responseObject = mObjectMapper.readValue(
							response, new TypeReference<ResponseObject>() {
							});
					// 分析返回结果
					String retMsg = responseObject.getRetMsg();
					// 结果
					if (responseObject.getRetCode().equals("0")) {
						// 处理成功
						btn_candidate_collect.setVisibility(View.GONE);
						btn_candidate_cancelcollect.setVisibility(View.VISIBLE);
						// Without this, a cancel right after collecting would send the collectId
						// the candidate arrived with, which may be empty.
						candidate.setCollectId(responseObject.getData());
					}
					showMsg(retMsg);
				} catch (Exception e) {
					e.printStackTrace();
					showMsg("操作失败");
				}
			}
			;
		}
	};

	/**
	 * what 0 shows the text preview and hides the WebView; what 1 does the reverse. Other values
	 * change nothing. loadurl posts 0 before each load, and the WebChromeClient posts 1 when
	 * progress reaches 100.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					tv_candidate_cvpreview.setVisibility(View.VISIBLE);
					web_resume_preview.setVisibility(View.GONE);
					break;
				case 1:
					tv_candidate_cvpreview.setVisibility(View.GONE);
					web_resume_preview.setVisibility(View.VISIBLE);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Handles the reply to the read report. Success is only logged, and a bad reply is only
	 * printed, so the user sees nothing either way.
	 */
	private Handler readHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!Thread.currentThread().isInterrupted()) {
				try {
					// 取出Message里的数据
					Bundle bundleData = msg.getData();
					String response = bundleData.getString("response");
					// 将Json转为对象
					ObjectMapper mObjectMapper = new ObjectMapper();
					ResponseObject responseObject = mObjectMapper.readValue(
							response, new TypeReference<ResponseObject>() {
							});
					// 分析返回结果
					String retMsg = responseObject.getRetMsg();
					// 结果
					if (responseObject.getRetCode().equals("0")) {
						Log.v(TAG, "反馈读取状态成功");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			;
		}
	};

	/**
	 * what 5 and 6 come from transferCandidateToMail's thread and become a success or failure
	 * toast. Other values are ignored.
	 */
	private Handler shareHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 5:
					showMsg("转发mail成功!");
					break;

				case 6:
					showMsg("转发mail失败!");
					break;

				}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * The order matters: candidate must be parsed before initData reads it, and initControl must
	 * find the views before initData fills them. A parse failure is only printed and leaves
	 * candidate null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.candidate_detail);
		// 获取上一页的变量
		Intent i = getIntent();
		mTitle = i.getStringExtra("title"); // 标题
		currentTab = i.getStringExtra("currentTab");
		String candidateJson = i.getStringExtra("candidateJson");
		try {
			candidate = mMapper.readValue(candidateJson, Candidate.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initControl();
		initData();
		// 建立QQ open api实例
		mTencent = Tencent.createInstance(APP_ID, getApplicationContext());
		// 建立Wechat openapi 实例
		iwapi = WXAPIFactory.createWXAPI(this, null);
		// Registering the app here is needed before shareWeixin calls sendReq on iwapi.
		iwapi.registerApp("YOUR_WX_APP_ID");

		// Runs last, once the views are ready. Its result only reaches readHandler.
		readCandidate();

	}

	/**
	 * Finds every view, routes the buttons and the file link to onClick, and sets up the WebView
	 * so pages open inside it and it is revealed once loading finishes.
	 */
	private void initControl() {
		// 页面标题栏和背景
		detailTitle = (TextView) findViewById(R.id.details_textview_title);
		detailTitle.setText(mTitle);
		// 返回首页
		imgGoHome = (ImageView) findViewById(R.id.details_imageview_gohome);
		// 添加单击事件
		imgGoHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CandidateDetailActivity.this.finish();
			}
		});

		iv_candidate_header = (ImageView) findViewById(R.id.iv_candidate_header);
		tv_candidate_name = (TextView) findViewById(R.id.tv_candidate_name);
		tv_candidate_applyJobName = (TextView) findViewById(R.id.tv_candidate_applyJobName);
		tv_candidate_currentTitle = (TextView) findViewById(R.id.tv_candidate_currentTitle);
		tv_candidate_currentCompany = (TextView) findViewById(R.id.tv_candidate_currentCompany);
		tv_candidate_cvpreview = (TextView) findViewById(R.id.tv_candidate_cvpreview);
		tv_candidate_resumeFileName = (TextView) findViewById(R.id.tv_candidate_resumeFileName);
		// Underlines the file name so it reads as a link. setFlags replaces the paint's flags with
		// this one.
		tv_candidate_resumeFileName.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		tv_candidate_resumeFileName.setOnClickListener(this);

		layout_candidate_downloadProgress = (LinearLayout) findViewById(R.id.layout_candidate_downloadProgress);
		layout_jobDetail_resumeFileTitle = (LinearLayout) findViewById(R.id.layout_jobDetail_resumeFileTitle);

		btn_candidate_collect = (Button) findViewById(R.id.btn_candidate_collect);
		btn_candidate_collect.setOnClickListener(this);

		btn_candidate_cancelcollect = (Button) findViewById(R.id.btn_candidate_cancelcollect);
		btn_candidate_cancelcollect.setOnClickListener(this);

		btn_candidate_share = (Button) findViewById(R.id.btn_candidate_share);
		btn_candidate_share.setOnClickListener(this);

		downloadProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
		downloadProgressBar.setMax(100);
		downloadProgressBar.setProgress(0);

		web_resume_preview = (WebView) findViewById(R.id.web_resume_preview);
		// 设定WebView
		web_resume_preview.getSettings().setJavaScriptEnabled(true);
		web_resume_preview.getSettings().setPluginState(WebSettings.PluginState.ON);
		web_resume_preview.getSettings().setAllowFileAccess(true);
		web_resume_preview.getSettings().setDefaultTextEncodingName("utf-8");
		web_resume_preview.getSettings().setLoadsImagesAutomatically(true);
		web_resume_preview.getSettings().setDomStorageEnabled(true);
		web_resume_preview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		web_resume_preview.setBackgroundColor(Color.TRANSPARENT);
		web_resume_preview.setBackgroundResource(R.color.detail_bgColor);
		web_resume_preview.getSettings().setBuiltInZoomControls(true);
		// 在当前的webview中跳转到新的url
		web_resume_preview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				loadurl(view, url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error is shown as a short toast that includes the WebView's
				// description.
				Toast.makeText(CandidateDetailActivity.this,
						"浏览来源数据加载错误！ " + description, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.refreshDrawableState();

			}
		});

		// 设置Web视图
		web_resume_preview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				// Progress 100 means the page has finished loading, so message 1 swaps the text
				// preview out for the WebView.
				if (progress == 100) {
					mHandler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
	}

	/**
	 * Fills the text views from candidate, chooses which favourite button to show, and decides
	 * whether the resume is shown as a web page or as text.
	 */
	private void initData() {
		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;

		tv_candidate_name.setText(candidate.getCandidateName());
		tv_candidate_applyJobName.setText(candidate.getApplyJobName());
		tv_candidate_currentTitle.setText(candidate.getCurrentTitle());
		tv_candidate_currentCompany.setText(candidate.getCurrentCompany());
		tv_candidate_cvpreview.setText(candidate.getResumeTxt());

		// 显示候选人简历附件名称
		tv_candidate_resumeFileName.setText(candidate.getResumeFileName());

		// The cancel button starts visible only when the tab is "my", "term", "star" or "net" and
		// collectId is neither null nor empty. For example, tab "star" with collectId "12" shows
		// cancel, while any other tab shows collect even if the candidate has a collectId.
		if ((currentTab.equals("my") || currentTab.equals("term")
				|| currentTab.equals("star") || currentTab.equals("net"))
				&& candidate.getCollectId() != null
				&& !"".equals(candidate.getCollectId())) {
			btn_candidate_cancelcollect.setVisibility(View.VISIBLE);
			btn_candidate_collect.setVisibility(View.GONE);
		} else {
			btn_candidate_cancelcollect.setVisibility(View.GONE);
			btn_candidate_collect.setVisibility(View.VISIBLE);
		}
		// 候选人类型（1-系统内候选人;2-网络简历库候选人）
		if ("2".equals(candidate.getResumeType())) {
			web_resume_preview.setVisibility(View.VISIBLE);
			tv_candidate_cvpreview.setVisibility(View.GONE);
			layout_jobDetail_resumeFileTitle.setVisibility(View.GONE);
			String url = "https://" + Constants.WEB_BASE_URL
					+ "/wap/wapjob_resumeView.do?resumeNo="
					+ candidate.getCvBaseInfoId() + "&jobId="
					+ candidate.getApplyJobId() + "&aid="
					+ candidate.getCandidateId() + "&iswx=0";
			loadurl(web_resume_preview, url);
		} else {
			// 判断是否为HTML文件
			if (isHtmlFile()) {
				web_resume_preview.setVisibility(View.VISIBLE);
				tv_candidate_cvpreview.setVisibility(View.GONE);
				layout_jobDetail_resumeFileTitle.setVisibility(View.GONE);
				String url = "https://"
						+ Constants.WEB_BASE_URL
						+ "/uploadfile" + candidate.getResumeFilePath();
				loadurl(web_resume_preview, url);
			} else {
				web_resume_preview.setVisibility(View.GONE);
				tv_candidate_cvpreview.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Compares the lowercased file name, so "CV.HTM" and "cv.html" both count. A null or empty
	 * name gives false.
	 */
	private boolean isHtmlFile() {
		boolean isHtml = false;
		String fileName = candidate.getResumeFileName();
		if (fileName == null || "".equals(fileName)) {
			isHtml = false;
		} else {
			fileName = fileName.toLowerCase();
			if (fileName.endsWith(".htm") || fileName.endsWith("html")) {
				isHtml = true;
			}
		}
		return isHtml;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_candidate_collect:
			collectCandidate(candidate);
			break;
		case R.id.btn_candidate_cancelcollect:
			cancelCollectCandidate(candidate);
			break;
		case R.id.btn_candidate_share:
			openMenu();
			break;
		case R.id.tv_candidate_resumeFileName:
			// Clicks on the link are disabled until downloadHandler sees 100 percent, so a second
			// tap cannot start a parallel download.
			layout_candidate_downloadProgress.setVisibility(View.VISIBLE);
			tv_candidate_resumeFileName.setClickable(false);
			downloadAndViewFile();
			break;
		}
	}

	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * 弹出框
	 */
	public void openMenu() {
		// A new popup is built on each call and placed at the bottom centre of the resume preview
		// layout.
		menuWindows = new SelectPopupWindow(this, itemsOnClick);
		menuWindows.showAtLocation((View) this
				.findViewById(R.id.layout_jobDetail_resumepreview),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * 下载文件到本地
	 */
	private void downloadAndViewFile() {
		// Uses the same /uploadfile path as the HTML preview. DownloadUtil reports progress to
		// downloadHandler, which opens the file when it completes.
		String fileUrl = "https://" + Constants.WEB_BASE_URL
				+ "/uploadfile" + candidate.getResumeFilePath();
		String fileName = candidate.getResumeFileName();
		DownloadUtil.downloadFile(this, fileUrl, fileName, "candidate",
				downloadHandler);
	}

	/**
	 * 取消候选人收藏
	 * 
	 * @param candidate
	 */
	private void cancelCollectCandidate(final Candidate candidate) {
		// Sends the stored collectId from a background thread. If the call throws, nothing is
		// posted, so the buttons stay as they are and no toast appears.
		new Thread() {
			public void run() {
				try {
					// 另起线程上传数据
					CollectDao collectDao = new CollectDao(
							CandidateDetailActivity.this);
					String collectId = candidate.getCollectId();
					String jsonResponse = collectDao
							.cancelCollectCandidate(collectId);
					// 将处理结果封装到Message中
					Message handleMsg = cancelCollectCandidateHandler
							.obtainMessage();
					Bundle bundleData = new Bundle();
					bundleData.putString("response", jsonResponse);
					handleMsg.setData(bundleData);
					// 传递到Handler中处理结果
					cancelCollectCandidateHandler.sendMessage(handleMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 收藏候选人
	 */
	public void collectCandidate(final Candidate candidate) {
		// Sends the whole candidate. The new collectId comes back in the reply and is stored by
		// collectCandidateHandler.
		new Thread() {
			public void run() {
				try {
					// 另起线程上传数据
					CollectDao collectDao = new CollectDao(
							CandidateDetailActivity.this);
					String jsonResponse = collectDao.collectCandidate(candidate);
					// 将处理结果封装到Message中
					Message handleMsg = collectCandidateHandler
							.obtainMessage();
					Bundle bundleData = new Bundle();
					bundleData.putString("response", jsonResponse);
					handleMsg.setData(bundleData);
					// 传递到Handler中处理结果
					collectCandidateHandler.sendMessage(handleMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 显示短消息
	 * 
	 * @param msg
	 */
	public void showMsg(String msg) {
		// Called from the Handlers and from dialog callbacks, so it runs on the main thread as
		// Toast requires.
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 设置浏览器
	 */
	public void loadurl(final WebView view, final String url) {
		// Message 0 is queued before loading starts, so the text preview shows during the load.
		// WebView may only be called on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				mHandler.sendEmptyMessage(0);
				view.loadUrl(url);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is reported as handled. Every other key goes to the default handling.
		return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(
				keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids FIRST+1 to FIRST+3 must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "微信").setIcon(
				R.drawable.logo_wechat);
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, "邮箱").setIcon(
				R.drawable.logo_email);
		menu.add(Menu.NONE, Menu.FIRST + 3, 2, "关闭").setIcon(
				R.drawable.img_cancel);
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both values come from the session holder. The mail branch dereferences them, so a
		// logged-in user and company are expected there.
		final User user = (User) AuthSessionHolder.getHolder().getObject(
				"currentUser");
		final Company company = (Company) AuthSessionHolder.getHolder()
				.getObject("currentCompany");
		// 根据id确定是哪个item
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			shareWeixin();
			break;
		case Menu.FIRST + 2:
			// Builds a mail form prefilled with subject, recipient, sender company and body. The
			// fields are read again when OK is pressed, so any edits the user makes are what
			// transferCandidateToMail sends.
			View view = LayoutInflater.from(this).inflate(R.layout.transfer_mail, null);
			final EditText toMailEdit = (EditText) view
					.findViewById(R.id.et_transfermail);
			final EditText fromPersonEdit = (EditText) view
					.findViewById(R.id.et_transfermail_from);
			final EditText contentEdit = (EditText) view
					.findViewById(R.id.et_transfermail_content);
			final EditText subjectEdit = (EditText) view
					.findViewById(R.id.et_transfermail_subject);
			// For example, candidate name "A" and applied job "B" give the subject "A-B".
			String subject = candidate.getCandidateName() + "-"
					+ candidate.getApplyJobName();
			// 标题
			subjectEdit.setText(subject);
			// 转发
			toMailEdit.setText(user.getUsername());
			fromPersonEdit.setText(company.getCname());
			// 内容
			String content = "";
			content = "您好：\n\n";
			content += "     这是一个申请 " + candidate.getApplyJobName()
					+ " 职位的候选人，请查看: \n";
			content += "----以下内容无需编辑-开始----\n";
			content += "    姓名： " + candidate.getCandidateName() + "\n";
			content += "    就职： " + candidate.getCurrentCompany() + "\n";
			content += "    职位： " + candidate.getCurrentTitle() + "\n";
			content += "    链接： (候选人简历链接)\n";
			content += " ----以上内容无需编辑-结束----\n";
			content += " 签名： " + user.getUserName() + "\n";
			content += "  " + company.getCname() + "\n";
			content += "  " + DateUtil.getCurrentDate() + "\n";
			contentEdit.setText(content);
			toMailEdit.setText(user.getUsername());
			new AlertDialog.Builder(this).setTitle("候选人邮箱分享")
					.setView(view)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String toMail = toMailEdit.getText().toString();
							String content = contentEdit.getText().toString();
							String subject = subjectEdit.getText().toString();
							String from = fromPersonEdit.getText().toString();
							transferCandidateToMail(toMail, candidate
									.getCandidateId()
									+ "", content, subject, from);
						}
					}).setNegativeButton("取消", null).create().show();
			break;
		// The close item adds no action of its own.
		case Menu.FIRST + 3:

			break;
		}
		// Returns false after every item, including the ones that were handled.
		return false;
	}

	// ----------------------------------微信分享-----------------------------
	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type. "webpage" at 12345 ms gives
		// "webpage12345", and a null type gives just "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Runs on a background thread because it opens a network stream to fetch the logo. The link
	 * depends on resumeType "1" or "2"; any other type leaves webpageUrl unset.
	 */
	private void shareWeixin() {
		// 启动线程执行
		new Thread() {
			public void run() {
				try {
					WXWebpageObject webpage = new WXWebpageObject();
					if (candidate.getResumeType().equals("1")) {
						User user = (User) AuthSessionHolder.getHolder()
								.getObject("currentUser");
						webpage.webpageUrl = "https://"
								+ Constants.WEB_BASE_URL
								+ "/wap/wapjob_goWapApplications.do?id="
								+ candidate.getCandidateId() + "&userId="
								+ user.getUserId()
								+ "&source=wechat_app";
					} else if (candidate.getResumeType().equals("2")) {
						webpage.webpageUrl = "https://"
								+ Constants.WEB_BASE_URL
								+ "/wap/wapjob_resumeView.do?resumeNo="
								+ candidate.getCvBaseInfoId() + "&jobId="
								+ candidate.getApplyJobId() + "&aid="
								+ candidate.getCandidateId()
								+ "&source=wechat_app";
					}
					

					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "候选人(" + candidate.getCandidateName() + ")";
					msg.description = "申请职位: "
							+ candidate.getApplyJobName() + "\n 目前公司："
							+ candidate.getCurrentCompany()
							+ "\n目前职位："
							+ candidate.getCurrentTitle();

					// The default picture is replaced by the company logo under /uploadfile when
					// the company has a non-empty logo URL.
					String picUrl = "http://www.hire.example/pic/log.png";
					User object = (User) AuthSessionHolder.getHolder()
							.getObject("currentUser");
					Company company = (Company) AuthSessionHolder.getHolder()
							.getObject("currentCompany");
					if (company.getLogoUrl() != null
							&& !company.getLogoUrl().equals("")) {
						picUrl = "https://"
								+ Constants.WEB_BASE_URL
								+ "/uploadfile"
								+ company.getLogoUrl();
					}
					InputStream picStream = new URL(picUrl).openStream();
					Bitmap bmp = BitmapFactory.decodeStream(picStream);
					picStream.close();
					int fw = bmp.getWidth();
					int fh = bmp.getHeight();
					// Any width or height outside 160 to 200 becomes 180. For example, a 120x300
					// logo gets a 180x180 canvas. The logo is drawn unscaled at the top-left
					// corner, so a larger image is cropped and a smaller one leaves transparent
					// space, before everything is scaled to THUMB_SIZE square.
					if (fw < 160 || fw > 200) {
						fw = 180;
					}
					if (fh < 160 || fh > 200) {
						fh = 180;
					}
					Bitmap newBitmap = Bitmap.createBitmap(fw, fh,
							Config.ARGB_8888);
					Canvas canvas = new Canvas(newBitmap);
					canvas.drawBitmap(bmp, 0, 0, null);

					msg.thumbData = Util.bmpToByteArray(
							Bitmap.createScaledBitmap(newBitmap, THUMB_SIZE,
									THUMB_SIZE, true), true);

					// Both bitmaps are recycled only after the thumbnail bytes have been produced
					// from them.
					bmp.recycle();
					newBitmap.recycle();
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					// 调用api接口发送数据到微信(发送给好友)
					req.scene = SendMessageToWX.Req.WXSceneSession;
					iwapi.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// ----------------------------------//微信分享结束-----------------------------

	public class SelectPopupWindow extends PopupWindow {
		/**
		 * A bottom popup with a grid of three share targets. The position of each entry in
		 * imageRes and itemName is the position GridViewItemOnClick switches on (0 WeChat, 1 mail,
		 * 2 QQ), so the two arrays must stay aligned and in this order.
		 */
		private View mMenuView;
		private Button btn_cancel;
		private GridView mGridView;
		private int[] imageRes = { R.drawable.logo_wechat,
				R.drawable.logo_email, R.drawable.logo_qq };
		private String[] itemName = { "微信", "邮箱", "QQ" };

		public SelectPopupWindow(Activity context, OnClickListener itemsOnClick) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.alert_dialog, null);
			btn_cancel = (Button) mMenuView.findViewById(R.id.ad_btn_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 销毁弹出框
					dismiss();
				}
			});
			mGridView = (GridView) mMenuView.findViewById(R.id.ad_myGridView);
			List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			// Each map's keys match the "from" array given to SimpleAdapter, which binds the icon
			// and the label into alert_dialog_item.
			for (int i = 0, length = itemName.length; i < length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("adi_itemImageView", imageRes[i]);
				map.put("adi_itemTextView", itemName[i]);
				data.add(map);
			}
			SimpleAdapter simpleAdapter = new SimpleAdapter(
					CandidateDetailActivity.this, data,
					R.layout.alert_dialog_item, new String[] {
							"adi_itemImageView", "adi_itemTextView" },
					new int[] { R.id.adi_itemImageView, R.id.adi_itemTextView });
			mGridView.setAdapter(simpleAdapter);
			// 给GridView设置监听器,因为用到item的位置,故应详细写，不能用选择器提供的View id监听
			mGridView.setOnItemClickListener(new GridViewItemOnClick());
			// 设置弹出窗体的view
			this.setContentView(mMenuView);
			// 设置弹出窗体的宽高
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
		
			// A focusable popup receives touches and the back key itself.
			this.setFocusable(true);
		}

		// 给item设置的监听器
		public class GridViewItemOnClick implements
				AdapterView.OnItemClickListener {

			/**
			 * The QQ link and picture are computed for every item. url stays empty when resumeType
			 * is neither "1" nor "2". The mail case duplicates the options-menu mail dialog, and
			 * the popup is dismissed after any item.
			 */
			@Override
			public void onItemClick(AdapterView<?> arg0, View itemView,
					int position, long arg3) {

				// 以下是qq分享数据
				String url = "";
				String picUrl = "http://www.hire.example/pic/log.png";
				User user = (User) AuthSessionHolder.getHolder().getObject(
						"currentUser");
				Company company = (Company) AuthSessionHolder.getHolder()
						.getObject("currentCompany");
				if (company.getLogoUrl() != null
						&& !company.getLogoUrl().equals("")) {
					picUrl = "https://"
							+ Constants.WEB_BASE_URL
							+ "/uploadfile"
							+ company.getLogoUrl();
				}
				if (candidate.getResumeType().equals("1")) { // 系统简历
					url = "https://"
							+ Constants.WEB_BASE_URL
							+ "/wap/wapjob_goWapApplications.do?id="
							+ candidate.getCandidateId() + "&userId="
							+ user.getUserId()
							+ "&source=qq_app";
				} else if (candidate.getResumeType().equals("2")) {// 网络简历
					url = "https://" + Constants.WEB_BASE_URL
							+ "/wap/wapjob_resumeView.do?resumeNo="
							+ candidate.getCvBaseInfoId() + "&jobId="
							+ candidate.getApplyJobId() + "&aid="
							+ candidate.getCandidateId() + "&source=qq_app";
				}

				switch (position) {
				case 0: // 微信

					// Logs through FileLog before and after starting the WeChat share thread.
					FileLog.v(TAG, "微信分享开始");
					shareWeixin();
					FileLog.v(TAG, "微信分享开始");
					break;
				case 1: // 邮箱
					View view = LayoutInflater.from(CandidateDetailActivity.this)
							.inflate(R.layout.transfer_mail, null);
					final EditText toMailEdit = (EditText) view
							.findViewById(R.id.et_transfermail);
					final EditText fromPersonEdit = (EditText) view
							.findViewById(R.id.et_transfermail_from);
					final EditText contentEdit = (EditText) view
							.findViewById(R.id.et_transfermail_content);
					final EditText subjectEdit = (EditText) view
							.findViewById(R.id.et_transfermail_subject);
					String subject = candidate.getCandidateName() + "-"
							+ candidate.getApplyJobName();
					// 标题
					subjectEdit.setText(subject);
					// 转发
					toMailEdit.setText(user.getUsername());
					fromPersonEdit.setText(company.getCname());
					// 内容
					String content = "";
					content = "您好：\n\n";
					content += "     这是一个申请 " + candidate.getApplyJobName()
							+ " 职位的候选人，请查看: \n";
					content += "----以下内容无需编辑-开始----\n";
					content += "    姓名： " + candidate.getCandidateName() + "\n";
					content += "    就职： " + candidate.getCurrentCompany() + "\n";
					content += "    职位： " + candidate.getCurrentTitle() + "\n";
					content += "    链接： (候选人简历链接)\n";
					content += " ----以上内容无需编辑-结束----\n";
					content += " 签名： " + user.getUserName() + "\n";
					content += "  " + company.getCname() + "\n";
					content += "  " + DateUtil.getCurrentDate() + "\n";
					contentEdit.setText(content);
					toMailEdit.setText(user.getUsername());
					new AlertDialog.Builder(CandidateDetailActivity.this)
							.setTitle("候选人邮箱分享")
							.setView(view)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String toMail = toMailEdit.getText()
													.toString();
											String content = contentEdit
													.getText().toString();
											String subject = subjectEdit
													.getText().toString();
											String from = fromPersonEdit
													.getText().toString();
											transferCandidateToMail(
													toMail,
													candidate.getCandidateId()
															+ "", content,
													subject, from);
										}
									}).setNegativeButton("取消", null).create()
							.show();
					break;
				case 2: // QQ
					String title = "候选人(" + candidate.getCandidateName() + ")";
					String description = "申请职位: "
							+ candidate.getApplyJobName()
							+ "\n目前公司："
							+ candidate.getCurrentCompany()
							+ "\n目前职位："
							+ candidate.getCurrentTitle();
					// The QQ SDK reads these keys. Its result comes back through BaseUiListener.
					final Bundle params = new Bundle();
					params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
							QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
					params.putString(QQShare.SHARE_TO_QQ_TITLE, title);// 必填

					params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);// 选填
					params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);// 必填
					params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, picUrl);// 非必填
					params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
					mTencent.shareToQQ(CandidateDetailActivity.this, params,
							new BaseUiListener());
					break;
				}
				// Dismissed for every position, including ones not matched by the switch.
				SelectPopupWindow.this.dismiss();
			}
		}

	}

	/**
	 * 腾讯QQ回调
	 * 
	 */
	public class BaseUiListener implements IUiListener {

		/**
		 * The QQ reply is cast to JSONObject and passed to doComplete, which does nothing here.
		 * Errors are toasted, and cancel is ignored.
		 */
		public void onComplete(Object response) {
			JSONObject obj = (JSONObject) response;
			doComplete(obj);
		}

		protected void doComplete(JSONObject values) {
		}

		public void onError(UiError e) {
			// QQ分享提示
			Toast.makeText(CandidateDetailActivity.this.getApplicationContext(),
					e.errorMessage, Toast.LENGTH_SHORT).show();
		}

		public void onCancel() {
		}
	};

	/**
	 * 阅读候选人
	 */
	private void readCandidate() {
		// Sends the candidate id as a string from a background thread and passes the reply to
		// readHandler.
		new Thread() {
			public void run() {
				try {
					// 另起线程上传数据
					CandidateDao candidateDao = new CandidateDao(
							CandidateDetailActivity.this);
					String jsonResponse = candidateDao.readCandidate(candidate
							.getCandidateId()
							+ "");
					// 将处理结果封装到Message中
					Message handleMsg = readHandler.obtainMessage();
					Bundle bundleData = new Bundle();
					bundleData.putString("response", jsonResponse);
					handleMsg.setData(bundleData);
					// 传递到Handler中处理结果
					readHandler.sendMessage(handleMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * 转发Candidate到mail
	 */
	private void transferCandidateToMail(final String toMail,
			final String candidateId, final String content,
			final String subject, final String from) {
		// Parses the reply on the worker thread itself and posts only 5 or 6 to shareHandler. A
		// non-zero retCode, an unreadable reply or a thrown call all end in 6.
		new Thread() {
			public void run() {
				try {
					// 另起线程上传数据
					CandidateDao candidateDao = new CandidateDao(
							CandidateDetailActivity.this);
					String jsonResponse = candidateDao.transferCandidateToMail(
							toMail, candidateId, content, subject, from);
					// 处理返回结果
					// 将Json转为对象
					ObjectMapper mObjectMapper = new ObjectMapper();
					ResponseObject responseObject = mObjectMapper.readValue(
							jsonResponse, new TypeReference<ResponseObject>() {
							});
					// 分析返回结果
					String retMsg = responseObject.getRetMsg();
					// 结果
					if (responseObject.getRetCode().equals("0")) {
						// 处理成功
						shareHandler.sendEmptyMessage(5);
					} else {
						shareHandler.sendEmptyMessage(6);
					}
				} catch (Exception e) {
					e.printStackTrace();
					shareHandler.sendEmptyMessage(6);
				}
			}
		}.start();
	}

	/**
	 * 给页面数据分析增加数据采集
	 */
	public void onResume() {
		super.onResume(); // 必须调用父类resume
		// Analytics errors are caught so they cannot stop the activity from resuming. The page
		// start here pairs with the page end in onPause.
		try {
			MobclickAgent.onPageStart("CandidateDetailActivity");
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPause() {
		super.onPause(); // 必须调用父类pause
		// Ends the page started in onResume, under the same page name.
		try {
			MobclickAgent.onPageEnd("CandidateDetailActivity");
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Main screen of the app, built around a sliding menu that wraps the content frame. On creation it
 * restores the saved user from the "login_session" preferences into AuthSessionHolder. It then
 * refreshes that user on a background thread, and mHandler stores the server's user and company
 * back into the same holder. The menu list joins selected nav_titles entries with SCREEN_ITEMS. A
 * nav row builds a fragment through showNavFragment, and every other row starts an activity or
 * logs out. mContent tracks the shown fragment so activity results can be forwarded to it.
 */
package com.tordelio.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordelio.app.R;
import com.tordelio.app.biz.EmployeeDao;
import com.tordelio.app.entity.Company;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.entity.User;
import com.tordelio.app.slidingmenu.SlidingActivityBase;
import com.tordelio.app.slidingmenu.SlidingMenu;
import com.tordelio.app.ui.base.BaseActivity;
import com.tordelio.app.utils.AuthSessionHolder;
import com.tordelio.app.utils.IntentUtil;
import com.tordelio.app.view.AddJobFragment;
import com.tordelio.app.view.CandidateFragment;
import com.tordelio.app.view.CollectFragment;
import com.tordelio.app.view.IndexFragment;
import com.tordelio.app.view.JmcSuggestFragment;
import com.tordelio.app.view.JobListFragment;
import com.tordelio.app.view.ReportFragment;
import com.tordelio.app.view.SnsSearchFragment;
import com.tordelio.app.view.SuggestFragment;
import com.tordelio.app.view.TermsFragment;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 主界面：标题栏、侧滑菜单和显示各功能页面的内容区。
 */
public class MainActivity extends BaseActivity implements SlidingActivityBase {

	/** 菜单项：前十项打开页面并以 nav_titles 的下标设置标题，其余打开各自的界面 */
	private static final String[] SCREEN_ITEMS = { "我的资料", "公司信息", "消息设置",
			"修改密码", "意见反馈", "退出登录" };
	/**
	 * Indexes into the nav_titles array, one per leading menu row; row i shows
	 * nav_titles[NAV_POSITIONS[i]] and opens showNavFragment(NAV_POSITIONS[i]), so row 9 opens
	 * position 10.
	 */
	private static final int[] NAV_POSITIONS = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 10 };

	/**
	 * Created in onCreate before setBehindContentView, which hands the menu view to it; every
	 * sliding call below goes through this object.
	 */
	private SlidingMenu mSlidingMenu;
	private TextView tv_main_navtitle;
	private ImageView imgQuery;
	/**
	 * The fragment last passed to showFragment, kept so onActivityResult can forward results to
	 * it.
	 */
	private Fragment mContent;
	private ObjectMapper mMapper = new ObjectMapper();

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch shared session state that the UI reads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// A null or malformed "response" string throws here and is swallowed by the catch,
				// so the values loaded from preferences stay in place.
				ResponseObject responseObject = mMapper.readValue(msg.getData()
						.getString("response"), ResponseObject.class);
				// Only a "0" return code replaces currentUser and sets currentCompany; any other
				// code leaves the holder unchanged.
				if ("0".equals(responseObject.getRetCode())) {
					AuthSessionHolder.getHolder().addObject("currentUser",
							mMapper.readValue(responseObject.getData(), User.class));
					AuthSessionHolder.getHolder().addObject("currentCompany",
							mMapper.readValue(responseObject.getData2(), Company.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Order matters: the content frame must be moved into mSlidingMenu before
	 * setBehindContentView, because that override calls mSlidingMenu.setMenu.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// 侧滑菜单占标题栏以下的区域，标题栏的菜单按钮始终可以点击
		ViewGroup body = (ViewGroup) findViewById(R.id.main_body);
		View content = findViewById(R.id.main_content_frame);
		// The frame is detached first because a view can have only one parent, and setContent
		// re-parents it inside the sliding menu.
		body.removeView(content);
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setContent(content);
		body.addView(mSlidingMenu);
		setBehindContentView(R.layout.main_menu);

		// Registers this activity in the shared holder so other code can reach it by the
		// "mainActivity" key.
		AuthSessionHolder.getHolder().addObject("mainActivity", this);
		final SharedPreferences share = getSharedPreferences("login_session", MODE_PRIVATE);
		try {
			// Seeds currentUser from the cached JSON so getCurrentUser has a value before the
			// server refresh finishes; a missing or unparsable entry is caught and skips the
			// store.
			AuthSessionHolder.getHolder().addObject("currentUser",
					mMapper.readValue(share.getString("login_session_userinfo", null), User.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The username may be null when the preference is absent; it is passed on unchanged to the
		// background request.
		refreshLoginInfo(share.getString("login_session_username", null));

		tv_main_navtitle = (TextView) findViewById(R.id.tv_main_navtitle);
		imgQuery = (ImageView) findViewById(R.id.imageview_above_query);
		// The menu button sits in the title bar outside the sliding area, so it toggles the menu
		// open and closed from any screen.
		findViewById(R.id.iv_main_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		final String[] navTitles = getResources().getStringArray(R.array.nav_titles);
		// With 10 nav positions and 6 screen items the list has 16 rows: rows 0 to 9 are fragments
		// and rows 10 to 15 are screens.
		String[] items = new String[NAV_POSITIONS.length + SCREEN_ITEMS.length];
		for (int i = 0; i < NAV_POSITIONS.length; i++) {
			items[i] = navTitles[NAV_POSITIONS[i]];
		}
		System.arraycopy(SCREEN_ITEMS, 0, items, NAV_POSITIONS.length, SCREEN_ITEMS.length);
		ListView menu = (ListView) findViewById(R.id.lv_main_menu);
		menu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: position 3 maps to NAV_POSITIONS[3] = 3, the social search page;
				// position 12 falls through to SCREEN_ITEMS[2].
				if (position < NAV_POSITIONS.length) {
					showNavFragment(NAV_POSITIONS[position]);
					return;
				}
				// Each screen gets its menu label as the "title" extra.
				String title = SCREEN_ITEMS[position - NAV_POSITIONS.length];
				BasicNameValuePair titlePair = new BasicNameValuePair("title", title);
				switch (position - NAV_POSITIONS.length) {
				case 0:
					IntentUtil.start_activity(MainActivity.this, MyProfileActivity.class, titlePair);
					break;
				case 1:
					IntentUtil.start_activity(MainActivity.this, CompanyInfoActivity.class, titlePair);
					break;
				case 2:
					IntentUtil.start_activity(MainActivity.this, MsgSettingActivity.class, titlePair);
					break;
				case 3:
					IntentUtil.start_activity(MainActivity.this, ChangePwdActivity.class, titlePair);
					break;
				case 4:
					IntentUtil.start_activity(MainActivity.this, FeedbackActivity.class, titlePair);
					break;
				// Position 15, the last SCREEN_ITEMS entry, lands here; commit writes
				// synchronously before goLogin finishes this activity, while
				// login_session_userinfo is kept.
				default:
					// 退出登录：清除保存的用户名和令牌
					share.edit().remove("login_session_username")
							.remove("login_access_token").commit();
					goLogin();
				}
			}
		});
		// The index page is shown first on every creation.
		showNavFragment(0);
	}

	/**
	 * A new fragment instance is built on every call; positions without a case (0, 9 or any other)
	 * fall back to IndexFragment.
	 */
	private void showNavFragment(int navPosition) {
		Fragment f;
		switch (navPosition) {
		case 1:
			f = new JobListFragment(this);
			break;
		case 2:
			f = new CandidateFragment(this);
			break;
		case 3:
			f = new SnsSearchFragment(this);
			break;
		case 4:
			f = new ReportFragment(this);
			break;
		case 5:
			f = new CollectFragment(this);
			break;
		case 6:
			f = new TermsFragment(this);
			break;
		case 7:
			f = new SuggestFragment();
			break;
		case 8:
			f = new JmcSuggestFragment();
			break;
		case 10:
			f = new AddJobFragment(this);
			break;
		default:
			f = new IndexFragment(this);
		}
		// 查询按钮只在列表页面显示
		imgQuery.setVisibility(navPosition == 1 || navPosition == 2 || navPosition == 5
				? View.VISIBLE : View.GONE);
		// The position also indexes nav_titles, so that array must have an entry at every position
		// passed here, including 10.
		setNavTitle(navPosition);
		showFragment(f);
		// Closes the menu so the newly chosen page is visible after a tap.
		showContent();
	}

	/**
	 * The network call runs off the main thread; its raw response text is handed to mHandler,
	 * which parses and stores it on the main thread.
	 */
	private void refreshLoginInfo(final String username) {
		new Thread() {
			@Override
			public void run() {
				String response = new EmployeeDao(MainActivity.this).refreshLoginInfo(username);
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("response", response);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Title text comes from nav_titles at the given index; an index past the array end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setNavTitle(int position) {
		tv_main_navtitle.setText(getResources().getStringArray(R.array.nav_titles)[position]);
	}

	/**
	 * replace removes whatever fragment was in the content frame, and mContent is updated first so
	 * later activity results reach the new page.
	 */
	public void showFragment(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content_frame, fragment).commit();
	}

	/**
	 * Returns null when neither the cached preferences nor the server refresh stored a user.
	 */
	public User getCurrentUser() {
		return (User) AuthSessionHolder.getHolder().getObject("currentUser");
	}

	/** AddJobFragment 从本界面启动 CasSelectActivity，结果转给显示中的页面 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only to the fragment currently shown; if none has been set, they
		// stop here.
		super.onActivityResult(requestCode, resultCode, data);
		if (mContent != null) {
			mContent.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The three setBehindContentView overloads chain: layout id to inflated view, view to
	 * full-size FrameLayout params, and finally setMenu on mSlidingMenu.
	 */
	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(View.inflate(this, id, null));
	}

	@Override
	public void setBehindContentView(View v) {
		setBehindContentView(v, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		v.setLayoutParams(params);
		mSlidingMenu.setMenu(v);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void setSlidingActionBarEnabled(boolean b) {
		// 本应用的主题没有 ActionBar，无需处理
	}
}

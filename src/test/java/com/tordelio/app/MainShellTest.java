/*
 * Robolectric tests of the main screen after login: its sliding menu, the pages and screens each
 * menu entry or index tile opens, the unread badge, the team list with per-role edit rights,
 * profile editing and saving, company info, message settings and suggestion text. Each test starts
 * from login(...), which yields a MainActivity, and then drives views by id. Menu positions are
 * shared with the arrays below: positions below NAV_PAGES.length swap a fragment into the content
 * frame, and later positions start the activities in SCREENS. After clicks the main looper is
 * idled so posted work and fragment transactions finish before the asserts.
 */
package com.tordelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tordelio.app.biz.CandidateDao;
import com.tordelio.app.ui.ChangePwdActivity;
import com.tordelio.app.ui.CompanyInfoActivity;
import com.tordelio.app.ui.FeedbackActivity;
import com.tordelio.app.ui.LoginActivity;
import com.tordelio.app.ui.MainActivity;
import com.tordelio.app.ui.MsgSettingActivity;
import com.tordelio.app.ui.MyProfileActivity;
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
import com.tordelio.app.widget.BadgeView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainShellTest extends AppTestCase {

	/**
	 * Fragment shown for each menu position, in menu order; index 6 (TermsFragment) is the team
	 * page that team() opens, and 9 is the job posting page that the add-job tile also leads to.
	 */
	private static final Class<?>[] NAV_PAGES = { IndexFragment.class, JobListFragment.class,
			CandidateFragment.class, SnsSearchFragment.class, ReportFragment.class, CollectFragment.class,
			TermsFragment.class, SuggestFragment.class, JmcSuggestFragment.class, AddJobFragment.class };
	/**
	 * Navigation bar title expected for the page at the same index in NAV_PAGES, so the two arrays
	 * must keep the same length and order.
	 */
	private static final String[] NAV_TITLES = { "首页", "职位", "候选人", "社交搜索", "报表", "收藏", "团队",
			"使用建议", "集锦建议", "发布职位" };
	/**
	 * Activities started by the menu entries that follow the pages, so MyProfileActivity is
	 * position 10, CompanyInfoActivity 11 and MsgSettingActivity 12; the LoginActivity entry is
	 * last, and the first test expects it to end the main screen and drop the stored token.
	 */
	private static final Class<?>[] SCREENS = { MyProfileActivity.class, CompanyInfoActivity.class,
			MsgSettingActivity.class, ChangePwdActivity.class, FeedbackActivity.class, LoginActivity.class };

	@Test
	public void menuButtonTogglesMenuAndEachEntryOpensItsPage() throws Exception {
		MainActivity main = login("admin@jobsite.example", "admin123");
		// The menu button toggles: the first click opens the sliding menu and the second closes
		// it.
		main.findViewById(R.id.iv_main_menu).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(main.findViewById(R.id.lv_main_menu).isShown() && main.findViewById(R.id.iv_main_menu).isShown());
		main.findViewById(R.id.iv_main_menu).performClick();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		for (int i = 0; i < NAV_PAGES.length; i++) {
			// Opened before each click so the test can check that choosing a page closes the menu
			// again.
			main.showMenu();
			clickMenu(main, i);
			assertEquals(NAV_PAGES[i], shown(main).getClass());
			assertEquals(NAV_TITLES[i], text(main, R.id.tv_main_navtitle));
			assertFalse(main.getSlidingMenu().isMenuShowing());
			// Only the job list, candidate and collect pages (positions 1, 2 and 5) show the query
			// icon above the content; every other page hides it with GONE.
			boolean list = i == 1 || i == 2 || i == 5;
			assertEquals(list ? View.VISIBLE : View.GONE, main.findViewById(R.id.imageview_above_query).getVisibility());
		}
		// Screen entries are clicked without reopening the menu; each must start its activity,
		// checked by the class name in the next started intent.
		for (int i = 0; i < SCREENS.length; i++) {
			clickMenu(main, NAV_PAGES.length + i);
			assertEquals(SCREENS[i].getName(), nextStarted().getComponent().getClassName());
		}
		// The last entry clicked is the LoginActivity one, which must finish the main screen and
		// remove the access token from the login_session preferences.
		assertTrue(main.isFinishing());
		assertFalse(main.getSharedPreferences("login_session", 0).contains("login_access_token"));
	}

	@Test
	public void eachPageSurvivesRecreation() throws Exception {
		// The activity returned by login is not used; a fresh one is built through a controller so
		// that recreate can be called on it.
		login("admin@jobsite.example", "admin123");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < NAV_PAGES.length; i++) {
			clickMenu(controller.get(), i);
			// Recreating destroys and rebuilds the activity; idling lets the restored fragment
			// attach, and the assert checks that the chosen page comes back visible.
			controller.recreate();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shown(controller.get()).getView().isShown());
		}
	}

	@Test
	public void casSelectResultReachesAddJobFragment() throws Exception {
		MainActivity main = login("admin@jobsite.example", "admin123");
		// Position 9 is the job posting page.
		clickMenu(main, 9);
		main.findViewById(R.id.layout_addjob_location).performClick();
		// The location row starts a picker for a result; the picker is launched by hand from that
		// same intent, and its result is handed back by hand below.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity cas = launch(request);
		((Spinner) cas.findViewById(R.id.spinner_casselect_item)).setSelection(2);
		// Spinner selection callbacks are posted, so the looper is idled before the sub item is
		// picked.
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) cas.findViewById(R.id.spinner_casselect_subitem)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing the sub item is what finishes the picker.
		assertTrue(cas.isFinishing());
		// Hands the picker's result code and intent back to the main activity, as a return from
		// the picker would, so the page can fill in the location text.
		shadowOf(main).receiveResult(request, shadowOf(cas).getResultCode(), shadowOf(cas).getResultIntent());
		// The expected text is the two chosen names joined by three spaces.
		assertEquals("上海   浦东新区", text(main, R.id.tv_addjob_location));
	}

	@Test
	public void indexTilesOpenTheirPages() throws Exception {
		MainActivity main = login("admin@jobsite.example", "admin123");
		int[] tiles = { R.id.iv_index_joblist, R.id.iv_index_candidates, R.id.iv_index_report,
				R.id.iv_index_andjob, R.id.iv_index_snssearch, R.id.iv_index_collect };
		// pages[i] is the NAV_PAGES index that tiles[i] should open; for example tiles[3], the
		// add-job tile, maps to 9, AddJobFragment.
		int[] pages = { 1, 2, 4, 9, 3, 5 };
		for (int i = 0; i < tiles.length; i++) {
			// The tiles live on the index page, so each round returns there first.
			clickMenu(main, 0);
			main.findViewById(tiles[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(NAV_PAGES[pages[i]], shown(main).getClass());
			assertEquals(NAV_TITLES[pages[i]], text(main, R.id.tv_main_navtitle));
		}
	}

	@Test
	public void candidatesTileShowsUnreadCount() throws Exception {
		MainActivity main = login("admin@jobsite.example", "admin123");
		// badge() waits, since the count can arrive after the index page is drawn.
		BadgeView badge = badge(main);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("5", badge.getText().toString());
	}

	@Test
	public void badgeHiddenWhenNothingIsUnread() throws Exception {
		MainActivity main = login("employee@jobsite.example", "employee123");
		assertEquals(View.VISIBLE, badge(main).getVisibility());
		// Marks candidate 7 read through the local DAO; the test expects that to leave this user
		// with nothing unread.
		new CandidateDao(main).readCandidate("7");
		// Reselecting the index page makes it read the count again, and the badge must then be
		// GONE.
		clickMenu(main, 0);
		assertEquals(View.GONE, badge(main).getVisibility());
	}

	@Test
	public void addJobTileRefusesIncompleteProfile() throws Exception {
		// This user's profile is incomplete, so the add-job tile must refuse with a toast and
		// leave the index page and its title in place.
		MainActivity main = login("employee@jobsite.example", "employee123");
		main.findViewById(R.id.iv_index_andjob).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先完善您的用户信息", ShadowToast.getTextOfLatestToast());
		assertEquals(IndexFragment.class, shown(main).getClass());
		assertEquals("首页", text(main, R.id.tv_main_navtitle));
	}

	@Test
	public void teamListsEmployeesAndOpensAProfile() throws Exception {
		MainActivity main = login("admin@jobsite.example", "admin123");
		ListView team = team(main);
		// row() skips the list's first position, so team row 0 is list position 1.
		assertEquals("王海 管理员 正常", row(team, 0));
		assertEquals("李娜 经理 正常", row(team, 1));
		assertEquals("张伟 员工 待完善", row(team, 2));
		MyProfileActivity profile = openRow(team, 0);
		assertEquals("员工详细", text(profile, R.id.details_textview_title));
		assertEquals("王海", text(profile, R.id.tv_myprofile_username));
		assertEquals("admin@jobsite.example", text(profile, R.id.tv_myprofile_userName));
		assertEquals("管理员", text(profile, R.id.tv_myprofile_role));
		// The header image view keeps its image address as a string tag; fetching that address
		// must answer HTTP 200.
		String headPic = (String) profile.findViewById(R.id.iv_myprofile_headerPic).getTag();
		assertEquals(200, ((HttpURLConnection) new URL(headPic).openConnection()).getResponseCode());
	}

	@Test
	public void ownProfileEditIsSavedAndStored() throws Exception {
		MainActivity main = login("employee@jobsite.example", "employee123");
		// Position 10 opens the user's own profile.
		clickMenu(main, 10);
		final MyProfileActivity profile = launch(nextStarted());
		assertEquals("我的资料", text(profile, R.id.details_textview_title));
		assertEquals("张伟", text(profile, R.id.tv_myprofile_username));
		assertEquals("招聘专员", text(profile, R.id.tv_myprofile_worktitle));
		assertEquals("员工", text(profile, R.id.tv_myprofile_role));
		// The operator button switches the profile into edit mode, which shows the save button.
		profile.findViewById(R.id.btn_details_operator).performClick();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_myprofile_save).getVisibility());
		((EditText) profile.findViewById(R.id.et_myprofile_telno)).setText("13900000003");
		profile.findViewById(R.id.btn_myprofile_save).performClick();
		// Saving answers with a toast; the checks below run only after it appears.
		waitToast("更新信息成功");
		assertEquals("13900000003", text(profile, R.id.tv_myprofile_telno));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_myprofile_telno).getVisibility());
		// A successful save must reach the main activity's current user and the user info string
		// kept in the login_session preferences.
		assertEquals("13900000003", main.getCurrentUser().getTelPhone());
		assertTrue(main.getSharedPreferences("login_session", 0).getString("login_session_userinfo", "")
				.contains("13900000003"));
		// After the save, this row's status must read the same as the admin and manager rows in
		// the team test, no longer the one it showed for this user there.
		assertEquals("张伟 员工 正常", row(team(main), 2));
	}

	@Test
	public void failedSaveToastsAndKeepsTheEditUnsaved() throws Exception {
		MainActivity main = login("employee@jobsite.example", "employee123");
		clickMenu(main, 10);
		MyProfileActivity profile = launch(nextStarted());
		String telPhone = main.getCurrentUser().getTelPhone();
		profile.findViewById(R.id.btn_details_operator).performClick();
		((EditText) profile.findViewById(R.id.et_myprofile_telno)).setText("13900000003");
		// Stopping the test server makes the save request fail.
		server.stop();
		profile.findViewById(R.id.btn_myprofile_save).performClick();
		waitToast("更新信息失败！");
		// A failed save must leave the current user's phone number unchanged.
		assertEquals(telPhone, main.getCurrentUser().getTelPhone());
		// With the edit still unsaved, going home shows a dialog instead of finishing the screen.
		profile.findViewById(R.id.details_imageview_gohome).performClick();
		assertFalse(profile.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void backWithUnsavedChangesAsksAndCanDiscard() throws Exception {
		MainActivity main = login("admin@jobsite.example", "admin123");
		clickMenu(main, 10);
		MyProfileActivity profile = launch(nextStarted());
		profile.findViewById(R.id.btn_details_operator).performClick();
		((EditText) profile.findViewById(R.id.et_myprofile_worktitle)).setText("人事总监");
		// Leaving with an edited job title brings up a dialog whose positive button reads as save.
		profile.findViewById(R.id.details_imageview_gohome).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("保存", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The negative button discards: the screen finishes and the user keeps the old job title.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(profile.isFinishing());
		assertEquals("招聘总监", main.getCurrentUser().getJobTitle());
	}

	@Test
	public void employeeCannotEditOthers() throws Exception {
		ListView team = team(login("employee@jobsite.example", "employee123"));
		// Row 0 holds the admin role and row 2 is this employee's own entry, so only the own row
		// offers the edit button.
		assertEquals(View.GONE, openRow(team, 0).findViewById(R.id.btn_details_operator).getVisibility());
		assertEquals(View.VISIBLE, openRow(team, 2).findViewById(R.id.btn_details_operator).getVisibility());
	}

	@Test
	public void managerCanEditOnlyEmployees() throws Exception {
		ListView team = team(login("manager@jobsite.example", "manager123"));
		// A manager gets no edit button on the admin row but does get one on the employee row.
		assertEquals(View.GONE, openRow(team, 0).findViewById(R.id.btn_details_operator).getVisibility());
		assertEquals(View.VISIBLE, openRow(team, 2).findViewById(R.id.btn_details_operator).getVisibility());
	}

	@Test
	public void adminEditsAnothersProfile() throws Exception {
		MainActivity main = login("admin@jobsite.example", "admin123");
		// Row 1 holds the manager role, which an admin may edit.
		MyProfileActivity profile = openRow(team(main), 1);
		profile.findViewById(R.id.btn_details_operator).performClick();
		((EditText) profile.findViewById(R.id.et_myprofile_username)).setText("李娜娜");
		profile.findViewById(R.id.btn_myprofile_save).performClick();
		waitToast("更新信息成功");
		assertEquals("李娜娜", text(profile, R.id.tv_myprofile_username));
		// Editing someone else must not change the logged-in user's name, while the team row picks
		// up the new one.
		assertEquals("王海", main.getCurrentUser().getUserName());
		assertEquals("李娜娜 经理 正常", row(team(main), 1));
	}

	@Test
	public void companyInfoShowsTheServersCompany() throws Exception {
		MainActivity main = login("manager@jobsite.example", "manager123");
		// Position 11 opens company info.
		clickMenu(main, 11);
		Activity info = launch(nextStarted());
		assertEquals("公司信息", text(info, R.id.details_textview_title));
		assertEquals("星河数码科技有限公司", text(info, R.id.tv_companyinfo_name));
		assertEquals("互联网/电子商务", text(info, R.id.tv_companyinfo_industry));
		assertEquals("021-55550000", text(info, R.id.tv_companyinfo_telno));
		assertEquals("上海市浦东新区张江路100号", text(info, R.id.tv_companyinfo_caddress));
	}

	@Test
	public void msgSettingIsSavedAndShownOnReopen() throws Exception {
		MainActivity main = login("manager@jobsite.example", "manager123");
		clickMenu(main, 12);
		// The intent is kept so the same screen can be launched again below.
		Intent open = nextStarted();
		Activity setting = launch(open);
		final CheckBox box = (CheckBox) setting.findViewById(R.id.cb_msgsetting_newcandidate);
		assertFalse(box.isChecked());
		box.setChecked(true);
		// The finish button saves, shows a toast and closes the screen.
		setting.findViewById(R.id.btn_jobselect_finish).performClick();
		waitToast("消息设置已保存");
		assertTrue(setting.isFinishing());
		// A second instance built from the same intent may show the saved setting only after
		// creation, so the checked state is awaited rather than asserted at once.
		final CheckBox again = (CheckBox) launch(open).findViewById(R.id.cb_msgsetting_newcandidate);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.isChecked();
			}
		});
	}

	@Test
	public void suggestionPagesShowTheirText() throws Exception {
		MainActivity main = login("admin@jobsite.example", "admin123");
		// Positions 7 and 8 are the two suggestion pages; texts() gathers every text on the page
		// so the check does not depend on layout.
		clickMenu(main, 7);
		assertTrue(texts(shown(main).getView()).contains("完善“我的资料”后即可发布职位"));
		clickMenu(main, 8);
		assertTrue(texts(shown(main).getView()).contains("将社交网络上的优秀人才收藏并关联到职位"));
	}

	// ---------------------------------------------------------------- helpers

	private static void clickMenu(MainActivity main, int position) {
		// Works whether or not the menu is showing: the row view comes from the adapter with no
		// view to recycle, and the position doubles as the item id. Idling afterwards lets the
		// fragment swap or activity start finish.
		ListView menu = (ListView) main.findViewById(R.id.lv_main_menu);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment shown(MainActivity main) {
		// The fragment currently in the content frame, or null if none is there.
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String texts(View v) {
		// Gathers text depth first: a TextView, buttons included, gives its own text, a ViewGroup
		// joins its children's texts each followed by a newline, and any other view gives an empty
		// string; a group holding TextViews "a" and "b" yields "a", newline, "b", newline.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i))).append('\n');
			}
		}
		return sb.toString();
	}

	/** The badge over the candidates tile, once the count has come back. */
	private static BadgeView badge(final MainActivity main) throws Exception {
		// One-slot array, so the anonymous Callable can hand back the view it found.
		final View[] badge = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The badge is expected as the second child of the tile's parent; until that child
				// is a BadgeView the wait goes on.
				badge[0] = ((ViewGroup) main.findViewById(R.id.iv_index_candidates).getParent()).getChildAt(1);
				return badge[0] instanceof BadgeView;
			}
		});
		return (BadgeView) badge[0];
	}

	/** The team page's list, once its rows have come. */
	private static ListView team(MainActivity main) throws Exception {
		// Position 6 is the team page.
		clickMenu(main, 6);
		final ListView list = (ListView) shown(main).getView().findViewById(R.id.list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the adapter holds more than two items, counting the first position
				// that row() skips.
				return list.getAdapter().getCount() > 2;
			}
		});
		return list;
	}

	private static String row(ListView list, int i) {
		// Offsets by one past the list's first position and joins the name, role and status texts
		// with single spaces.
		View v = list.getAdapter().getView(i + 1, null, list);
		return ((TextView) v.findViewById(R.id.tx_termItem_name)).getText() + " "
				+ ((TextView) v.findViewById(R.id.tv_termItem_roles)).getText() + " "
				+ ((TextView) v.findViewById(R.id.tv_termItem_status)).getText();
	}

	private static MyProfileActivity openRow(ListView list, int i) throws Exception {
		// Clicks list position i+1, the same offset row() uses, and launches the profile screen
		// that click starts.
		list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, i + 1);
		return launch(nextStarted());
	}
}

/*
 * Robolectric tests that drive the app's start, login and account screens against a local test
 * server. They check which screen is started next, which toast appears and what is written to the
 * login_session preferences. Each test builds activities directly, reads the next started Intent
 * and relies on the inherited login, launch, nextStarted, waitFor and waitToast helpers and the
 * server and host fields. The private helpers read preferences, type into fields, swap in a server
 * offering a given version, wait for the update dialog and open main-menu entries.
 */
package com.tordelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordelio.app.biz.BaseDao;
import com.tordelio.app.config.Constants;
import com.tordelio.app.ui.AboutActivity;
import com.tordelio.app.ui.ChangePwdActivity;
import com.tordelio.app.ui.ChangeServerActivity;
import com.tordelio.app.ui.FeedbackActivity;
import com.tordelio.app.ui.ForgotPwdActivity;
import com.tordelio.app.ui.GuideActivity;
import com.tordelio.app.ui.LoginActivity;
import com.tordelio.app.ui.MainActivity;
import com.tordelio.app.ui.SplashActivity;
import com.tordelio.app.utils.AuthSessionHolder;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class AccountTest extends AppTestCase {

	/**
	 * The preference file where the assertions find the session keys, the guide flag and the
	 * server host; mode 0 is Context.MODE_PRIVATE.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("login_session", 0);
	}

	/**
	 * Class name of the Intent's explicit component, compared with Activity class names.
	 */
	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The guide has been passed: SplashActivity goes to login or home. */
	private static void guideSeen() {
		// Without this, SplashActivity ends at GuideActivity, as the update tests that skip it
		// show.
		prefs().edit().putBoolean("first_login_flag", false).commit();
	}

	/** Replaces the stand-in by one that offers versionNo in checkVersion. */
	private void serverOffering(String versionNo) throws Exception {
		// The current server is stopped before a new one starts, and the value start(0) returns
		// becomes the port in the new host. Both the in-memory base URL and the saved serverHost
		// point at it, so requests reach it before and after startup reads the preference.
		server.stop();
		server = new StubServer(versionNo);
		host = "localhost:" + server.start(0);
		Constants.WEB_BASE_URL = host;
		prefs().edit().putString("serverHost", host).commit();
	}

	private static AlertDialog updateDialog() throws Exception {
		// Waits for any alert dialog, then checks the title so that a different dialog is not
		// mistaken for the update prompt.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	/** Opens the screen behind the menu entry at position, as a click on it does. */
	private static Activity openMenuEntry(MainActivity main, int position, String title) throws Exception {
		// The adapter item at a position is that entry's title string. The click passes a null
		// view, and the started Intent must carry the same title as an extra before it is
		// launched.
		ListView menu = (ListView) main.findViewById(R.id.lv_main_menu);
		assertEquals(title, menu.getAdapter().getItem(position));
		menu.performItemClick(null, position, 0);
		Intent next = nextStarted();
		assertEquals(title, next.getStringExtra("title"));
		return launch(next);
	}

	@Test
	public void storedUserStartsOnHomeAndIsRefreshed() throws Exception {
		login("admin@jobsite.example", "admin123");
		assertEquals("admin@jobsite.example", prefs().getString("login_session_username", null));
		assertTrue(prefs().getString("login_session_userinfo", "").contains("admin@jobsite.example"));
		assertTrue(prefs().getString("login_access_token", "").length() > 0);
		guideSeen();
		// Clearing the in-memory session means currentCompany can only reappear if it is rebuilt
		// after startup, not left over from login.
		AuthSessionHolder.values.clear();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), started(next));
		MainActivity main = launch(next);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AuthSessionHolder.getHolder().getObject("currentCompany") != null;
			}
		});
		assertEquals("admin@jobsite.example", main.getCurrentUser().getUsername());
	}

	@Test
	public void guideStartOpensLoginAndIsShownOnce() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// The start button both opens login and writes first_login_flag as false, and the second
		// SplashActivity skips the guide because of that write.
		guide.findViewById(R.id.btn_guide_start).performClick();
		assertEquals(LoginActivity.class.getName(), started(nextStarted()));
		assertFalse(prefs().getBoolean("first_login_flag", true));
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), started(nextStarted()));
	}

	@Test
	public void declinedUpdateContinuesStartup() throws Exception {
		serverOffering("9.9");
		Robolectric.buildActivity(SplashActivity.class).setup();
		AlertDialog dialog = updateDialog();
		// No activity starts while the dialog is open, so startup waits for the user's answer.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The guide follows because this test never marks the guide as seen.
		assertEquals(GuideActivity.class.getName(), started(nextStarted()));
	}

	@Test
	public void updateDialogLeftWithBackContinuesStartup() throws Exception {
		serverOffering("9.9");
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Leaving the dialog with back takes the same path as declining.
		updateDialog().onBackPressed();
		assertEquals(GuideActivity.class.getName(), started(nextStarted()));
	}

	@Test
	public void updateNotSignedLikeTheAppIsRefused() throws Exception {
		serverOffering("9.9");
		// a device with its storage mounted (Robolectric starts with it removed)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The positive button starts the download; after the failure toast, startup still goes on
		// to the guide.
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("下载新版本失败");
		assertEquals(GuideActivity.class.getName(), started(nextStarted()));
		// the whole package was fetched (the progress counts its bytes), then refused and deleted
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(new File("stubs/uploadfile/app/jobsite-update.apk").length(), progress.getProgress());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "jobsite.apk").exists());
	}

	@Test
	public void unreachableServerToastsAndContinuesStartup() throws Exception {
		// With the server stopped the version check fails, a toast is shown, and startup
		// continues.
		server.stop();
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitToast("获取服务器更新信息失败");
		assertEquals(GuideActivity.class.getName(), started(nextStarted()));
	}

	@Test
	public void emptyPasswordIsRefused() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_username, "admin@jobsite.example");
		login.findViewById(R.id.btn_login_login).performClick();
		// Only the username is filled; the toast is read straight after the click, without
		// waitToast.
		assertEquals(login.getString(R.string.user_pwd), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginIconsOpenAboutForgotPasswordAndServer() throws Exception {
		int[] ids = { R.id.iv_login_about, R.id.tv_forget_pwd, R.id.iv_login_server };
		Class<?>[] screens = { AboutActivity.class, ForgotPwdActivity.class, ChangeServerActivity.class };
		// A fresh LoginActivity for each icon, since each click starts another screen; ids and
		// screens are matched by index.
		for (int i = 0; i < ids.length; i++) {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), started(nextStarted()));
		}
	}

	@Test
	public void aboutShowsNameAndVersionAndGoesBack() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.app_name), text(about, R.id.tv_about_name));
		assertEquals("版本 1.0", text(about, R.id.tv_about_version));
		// The back image starts LoginActivity rather than only closing the screen.
		about.findViewById(R.id.details_imageview_gohome).performClick();
		assertEquals(LoginActivity.class.getName(), started(nextStarted()));
	}

	@Test
	public void forgotPasswordMailsAKnownAddress() throws Exception {
		ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
		// An empty address is refused at once, while the answer for a filled address arrives later
		// and needs waitToast.
		forgot.findViewById(R.id.btn_getpwd_save).performClick();
		assertEquals("邮箱不为空", ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.et_getpwd_email, "manager@jobsite.example");
		forgot.findViewById(R.id.btn_getpwd_save).performClick();
		waitToast("请检查你的邮箱重置密码。");
		assertEquals(1, server.getOutbox().size());
		assertEquals("manager@jobsite.example", server.getOutbox().get(0).get("to"));
	}

	@Test
	public void forgotPasswordRefusesAnUnknownAddress() throws Exception {
		ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
		type(forgot, R.id.et_getpwd_email, "nobody@jobsite.example");
		forgot.findViewById(R.id.btn_getpwd_save).performClick();
		waitToast("未能成功找回密码！");
		assertTrue(server.getOutbox().isEmpty());
	}

	@Test
	public void changeServerSavesTheOtherHostForLaterRequests() throws Exception {
		prefs().edit().putString("serverHost", "www.product-server.example").commit();
		ChangeServerActivity change = Robolectric.buildActivity(ChangeServerActivity.class).setup().get();
		// The radio button reflects the saved host when the screen opens.
		assertTrue(((RadioButton) change.findViewById(R.id.radio_server_product)).isChecked());
		change.findViewById(R.id.radio_server_demo).performClick();
		// Clicking the other server saves its host at once, and BaseDao builds an https URL from
		// the saved host plus Constants.WEB_URL.
		assertEquals("www.demo-server.example", prefs().getString("serverHost", null));
		assertEquals("https://www.demo-server.example" + Constants.WEB_URL, new BaseDao().getWebURL());
		change.findViewById(R.id.details_imageview_gohome).performClick();
		assertEquals(LoginActivity.class.getName(), started(nextStarted()));
		// the next start reads the saved host (its version check still asks the test's server)
		Constants.WEB_BASE_URL = host;
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Waits for the next screen, so startup has read the saved host before the check.
		nextStarted();
		assertEquals("www.demo-server.example", Constants.WEB_BASE_URL);
	}

	@Test
	public void changePasswordFromMenu() throws Exception {
		MainActivity main = login("employee@jobsite.example", "employee123");
		// Position 13 of the main menu is the change-password entry.
		Activity change = openMenuEntry(main, 13, "修改密码");
		assertTrue(change instanceof ChangePwdActivity);
		assertEquals("修改密码", text(change, R.id.details_textview_title));
		type(change, R.id.et_changepwd_oldpwd, "employee123");
		type(change, R.id.et_changepwd_newpwd, "secret456");
		type(change, R.id.et_changepwd_confirmpwd, "secret456");
		change.findViewById(R.id.btn_changepwd_save).performClick();
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Logging in with the new password and then failing with the old one shows that the change
		// was stored.
		login("employee@jobsite.example", "secret456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_username, "employee@jobsite.example");
		type(login, R.id.et_login_password, "employee123");
		login.findViewById(R.id.btn_login_login).performClick();
		waitToast("用户名或密码错误");
	}

	@Test
	public void changePasswordRefusesWrongOldPassword() throws Exception {
		MainActivity main = login("employee@jobsite.example", "employee123");
		Activity change = openMenuEntry(main, 13, "修改密码");
		// The checks run in order: an empty old password is reported first, a mismatched
		// confirmation next even when the old password is wrong, and only then is the old password
		// found wrong.
		change.findViewById(R.id.btn_changepwd_save).performClick();
		assertEquals("原密码不为空", ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_changepwd_oldpwd, "wrong");
		type(change, R.id.et_changepwd_newpwd, "secret456");
		type(change, R.id.et_changepwd_confirmpwd, "secret789");
		change.findViewById(R.id.btn_changepwd_save).performClick();
		assertEquals("确认密码与密码不一致", ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_changepwd_confirmpwd, "secret456");
		change.findViewById(R.id.btn_changepwd_save).performClick();
		assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
		// Logging in with the original password shows that it was not changed.
		login("employee@jobsite.example", "employee123");
	}

	@Test
	public void feedbackFromMenuReachesTheServer() throws Exception {
		MainActivity main = login("manager@jobsite.example", "manager123");
		Activity feedback = openMenuEntry(main, 14, "意见反馈");
		assertTrue(feedback instanceof FeedbackActivity);
		// Empty content is refused; after sending, the thanks toast appears and the field is
		// cleared.
		feedback.findViewById(R.id.btn_feedback_save).performClick();
		assertEquals("反馈问题不为空", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.et_feedback_content, "希望增加导出简历");
		feedback.findViewById(R.id.btn_feedback_save).performClick();
		assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(feedback, R.id.et_feedback_content));
	}

	@Test
	public void logoutFromMenuForgetsTheUser() throws Exception {
		MainActivity main = login("admin@jobsite.example", "admin123");
		ListView menu = (ListView) main.findViewById(R.id.lv_main_menu);
		// Logout is the last menu entry, found from the adapter's count.
		int last = menu.getAdapter().getCount() - 1;
		assertEquals("退出登录", menu.getAdapter().getItem(last));
		menu.performItemClick(null, last, 0);
		assertEquals(LoginActivity.class.getName(), started(nextStarted()));
		assertNull(prefs().getString("login_session_username", null));
		assertNull(prefs().getString("login_access_token", null));
		// Even with the guide marked as seen, startup goes to login because the stored user and
		// token are gone.
		guideSeen();
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), started(nextStarted()));
	}
}

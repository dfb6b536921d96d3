/*
 * Checks the start of the app: first run going from the splash to the guide, the login form
 * refusing an empty user name, a good login reaching MainActivity with the user stored in the
 * session holder, and a wrong password showing the server's message. nextStarted, login and
 * waitToast come from AppTestCase.
 */
package com.tordelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.tordelio.app.entity.User;
import com.tordelio.app.ui.GuideActivity;
import com.tordelio.app.ui.LoginActivity;
import com.tordelio.app.ui.MainActivity;
import com.tordelio.app.ui.SplashActivity;
import com.tordelio.app.utils.AuthSessionHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartupTest extends AppTestCase {

	@Test
	public void firstRunGoesFromSplashToGuide() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Setting up the splash alone must start GuideActivity; the test compares the started
		// intent's class name.
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void emptyUsernameIsRefusedWithoutSending() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_password)).setText("admin123");
		login.findViewById(R.id.btn_login_login).performClick();
		// The toast must equal the user-name resource string.
		assertEquals(login.getString(R.string.user_username), ShadowToast.getTextOfLatestToast());
		// A null latest dialog means no dialog was created at all during the click.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loginLandsOnHomeWithTheUser() throws Exception {
		MainActivity main = login("admin@jobsite.example", "admin123");
		assertEquals("admin@jobsite.example", main.getCurrentUser().getUsername());
		// The session holder must hold the same login under "currentUser", with authId 1.
		assertEquals(Long.valueOf(1), ((User) AuthSessionHolder.getHolder().getObject("currentUser")).getAuthId());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_username)).setText("admin@jobsite.example");
		((EditText) login.findViewById(R.id.et_login_password)).setText("wrong");
		login.findViewById(R.id.btn_login_login).performClick();
		// This text is the one StubApi.login replies with for an unknown user or a wrong password.
		waitToast("用户名或密码错误");
		// After the failure the password field must be emptied. The user-name field is not
		// checked.
		assertEquals("", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
	}
}

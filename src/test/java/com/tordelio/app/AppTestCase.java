package com.tordelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.tordelio.app.config.Constants;
import com.tordelio.app.ui.LoginActivity;
import com.tordelio.app.ui.MainActivity;
import com.tordelio.app.utils.AuthSessionHolder;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Starts the company server's stand-in on a free port for each test and points the app at it
 * through the saved "serverHost", as ChangeServerActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected StubServer server;
	protected String host;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		host = "localhost:" + server.start(0);
		Constants.WEB_BASE_URL = host;
		Constants.SINA_API_URL = "https://" + host + "/2";
		Constants.LINKEDIN_API_URL = "https://" + host + "/v1";
		RuntimeEnvironment.getApplication().getSharedPreferences("login_session", 0).edit()
				.putString("serverHost", host).commit();
		AuthSessionHolder.values.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, with background work, until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		boolean done = condition.call();
		for (int i = 0; i < 200 && !done; i++) {
			TimeUnit.MILLISECONDS.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			done = condition.call();
		}
		assertTrue("timed out", done);
	}

	/** Waits for a toast with this text; a later wait for the same text then waits for a new one. */
	protected static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ShadowToast.reset();
	}

	/** The screen the app starts next, once it has started one. */
	protected static Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Builds the activity that the intent names, as the system would start it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws Exception {
		return (T) Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** Sets the saved session token, returns the previous one; the server answers an unknown one without data. */
	protected static String session(String token) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("login_session", 0);
		String before = prefs.getString("login_access_token", null);
		prefs.edit().putString("login_access_token", token).commit();
		return before;
	}

	/** Logs in through the login screen and returns the home screen, with the user refreshed. */
	protected MainActivity login(String username, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_username)).setText(username);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.btn_login_login).performClick();
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = launch(next);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AuthSessionHolder.getHolder().getObject("currentCompany") != null;
			}
		});
		return main;
	}
}

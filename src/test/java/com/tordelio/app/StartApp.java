/*
 * Drives the app under Robolectric from its launcher intent. show builds and sets up each started
 * activity, lets the main looper run, and prints the visible texts of its window, any showing
 * dialog and the latest toast. start then loops in rounds: a newly started activity is shown and
 * resets the round count to zero. Otherwise the round performs at most one scripted input, the
 * login first and then the presses in order. The run ends after 30 rounds in a row that start no
 * activity.
 */
package com.tordelio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as the system would: launches the manifest's launcher activity, follows every
 * activity it starts and prints each screen, until the app waits for the user. Not part of the
 * test run; README names the command. -Dapp.press=ID[,ID...] presses those views, each when a screen
 * shows it; -Dapp.login=USER:PASSWORD types them into the login screen and presses 登录.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// An empty string means no login is scripted.
		String login = System.getProperty("app.login", "");
		// With no property, split gives [""], so a head of "" means nothing is left to press. For
		// "a,b" the list is [a,b]; after pressing a it is [b,""], and after b it is ["",""].
		List<String> press = new ArrayList<String>(Arrays.asList(System.getProperty("app.press", "").split(",")));
		Activity activity = show(launcher);
		// quiet counts rounds in a row without a new activity; each round costs about 100 ms of
		// real sleep plus 100 ms of looper time.
		for (int quiet = 0; quiet < 30; quiet++) {
			// Each call takes one queued intent, so several activities started in one round are
			// shown one per round, and the last one shown becomes the current activity.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				activity = show(next);
				quiet = 0;
			} else if (!login.isEmpty() && activity.getClass().getSimpleName().equals("LoginActivity")) {
				// The limit of 2 keeps any further colons in the password, so "u:p:q" gives user
				// "u" and password "p:q".
				String[] userPassword = login.split(":", 2);
				((EditText) activity.findViewById(R.id.et_login_username)).setText(userPassword[0]);
				((EditText) activity.findViewById(R.id.et_login_password)).setText(userPassword[1]);
				// Only the user name is printed, never the password.
				System.out.println("   (types " + userPassword[0] + " and the password, presses 登录)");
				activity.findViewById(R.id.btn_login_login).performClick();
				// Clearing login makes this branch run at most once.
				login = "";
			} else if (!press.get(0).isEmpty()) {
				// The id name is looked up at run time in the app's package. If the view is
				// missing or not shown, the name stays at the head and is retried on every later
				// round, and the ids after it wait.
				View view = activity.findViewById(activity.getResources().getIdentifier(press.get(0), "id",
						activity.getPackageName()));
				if (view != null && view.isShown()) {
					System.out.println("   (presses " + press.remove(0) + ")");
					view.performClick();
					// Appending "" after each removal keeps the list non-empty, so get(0) stays
					// valid.
					press.add("");
				}
			}
			idle();
		}
		System.out.println("== waits for input on " + activity.getClass().getSimpleName());
		print(activity);
	}

	private Activity show(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Ten rounds, about one second of looper time, let messages posted during setup run before
		// the screen is printed.
		for (int i = 0; i < 10; i++) {
			idle();
		}
		System.out.println("== " + cls.getSimpleName());
		print(activity);
		return activity;
	}

	private static void idle() throws InterruptedException {
		// The real sleep gives other threads time to progress, while idleFor advances the paused
		// main looper's clock and runs the tasks that are due.
		TimeUnit.MILLISECONDS.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void print(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("   screen: " + texts);
		// The latest dialog may belong to an earlier screen, so it is printed only while it is
		// still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			List<String> dialogTexts = new ArrayList<String>();
			collect(dialog.getWindow().getDecorView(), dialogTexts);
			System.out.println("   dialog: " + dialogTexts);
		}
		// The latest toast is not cleared between screens, so this text may come from an earlier
		// one.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their labels and typed text appear in the
		// list; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited depth-first in child order, which gives roughly the on-screen
			// reading order of the layout.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}

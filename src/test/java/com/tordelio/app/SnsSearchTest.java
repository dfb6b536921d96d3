/*
 * Robolectric tests of the social search page: keyword searches on its two networks, the collected
 * mark in the results, opening a person and collecting them, and the toasts shown when the keyword
 * or a bound account is missing. Rows are found by the name the adapter draws, and results that
 * arrive later are awaited with waitFor over small Callables.
 */
package com.tordelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tordelio.app.ui.DetailWebviewFullActivity;
import com.tordelio.app.ui.MainActivity;
import com.tordelio.app.ui.SnsPersonActivity;
import com.tordelio.app.view.CollectFragment;
import com.tordelio.app.view.SnsSearchFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SnsSearchTest extends AppTestCase {

	@Test
	public void sinaSearchMarksCollectedAndCollectingAPersonMarksItNextTime() throws Exception {
		MainActivity main = login("admin@jobsite.example", "admin123");
		// Position 3 is the social search page.
		openMenu(main, 3);
		final View screen = shown(main, SnsSearchFragment.class);
		search(screen, "Java");
		// An uncollected person's third line is a single space; a collected one's shows the
		// collected mark.
		waitFor(rowIs(screen, "Android开发者联盟", " "));
		assertEquals("已收藏", line3(screen, "Java老王"));
		// This name must be absent from the Java results.
		assertNull(row(screen, "设计师小美"));

		click(screen, "Android开发者联盟");
		Intent next = nextStarted();
		assertEquals(SnsPersonActivity.class.getName(), next.getComponent().getClassName());
		// The person screen is told whether the person is already collected, here 0 for not.
		assertEquals("0", next.getStringExtra("collectedFlag"));
		final SnsPersonActivity person = launch(next);
		collect(person);

		// Searching again after collecting must now mark that person collected.
		search(screen, "Java");
		waitFor(rowIs(screen, "Android开发者联盟", "已收藏"));
	}

	@Test
	public void linkedinSearchFromTheTileOpensTheProfileAndCollectsIt() throws Exception {
		MainActivity main = login("admin@jobsite.example", "admin123");
		// Any fragment type is accepted here; the index page shown after login holds the search
		// tile.
		shown(main, Fragment.class).findViewById(R.id.iv_index_snssearch).performClick();
		final View screen = shown(main, SnsSearchFragment.class);
		// The linkedin button switches the network before searching.
		screen.findViewById(R.id.btn_snssearch_linkedin).performClick();
		search(screen, "software");
		waitFor(rowIs(screen, "David Liu", "3"));
		assertEquals("已收藏", line3(screen, "Kevin Zhang"));
		assertNull(row(screen, "Lily Chen"));

		click(screen, "David Liu");
		Intent next = nextStarted();
		assertEquals(DetailWebviewFullActivity.class.getName(), next.getComponent().getClassName());
		// These results open a full web view keyed by the person's linkedin_id instead of the
		// person screen.
		assertEquals("L1003", next.getStringExtra("linkedin_id"));
		collect((DetailWebviewFullActivity) launch(next));

		// Position 5 is the collect page, where the newly collected person must appear.
		openMenu(main, 5);
		final View collects = shown(main, CollectFragment.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(collects, "David Liu") != null;
			}
		});
	}

	@Test
	public void withoutATokenNothingIsSent() throws Exception {
		// This user has no bound account, so every search stops at a toast.
		MainActivity main = login("manager@jobsite.example", "manager123");
		openMenu(main, 3);
		View screen = shown(main, SnsSearchFragment.class);
		// An empty keyword is refused first, before the account check.
		search(screen, "");
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		search(screen, "Java");
		assertEquals("请先绑定新浪微博账号", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.btn_snssearch_linkedin).performClick();
		assertEquals("请先绑定LinkedIn账号", ShadowToast.getTextOfLatestToast());
		// After idling, neither the loading view nor the failure view may be shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, screen.findViewById(R.id.view_loading).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.view_load_fail).getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	private static void openMenu(MainActivity main, int entry) {
		ListView menu = (ListView) main.findViewById(R.id.lv_main_menu);
		// Passes no row view and does not idle; shown() waits for the fragment instead.
		menu.performItemClick(null, entry, entry);
	}

	/** The view of the fragment in the content frame, once it is of the given class. */
	private static View shown(final MainActivity main, final Class<? extends Fragment> type) throws Exception {
		// Polls until the content frame holds a fragment of the given type whose view exists.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
				return type.isInstance(f) && f.getView() != null;
			}
		});
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame).getView();
	}

	private static void search(View screen, String keyword) {
		((EditText) screen.findViewById(R.id.et_snssearch_keyword)).setText(keyword);
		screen.findViewById(R.id.btn_snssearch_search).performClick();
	}

	/** Clicks 收藏 on the person's screen and waits until it offers 取消收藏. */
	private static void collect(android.app.Activity person) throws Exception {
		final Button op = (Button) person.findViewById(R.id.btn_details_operator);
		assertEquals("收藏", op.getText().toString());
		op.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "取消收藏".equals(op.getText().toString());
			}
		});
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	/** The list row (as the adapter draws it) whose name is the given one, or null. */
	private static View row(View screen, String name) {
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		// Scans only data rows, from the first position after the headers up to but not including
		// the footers; with 12 items, 1 header and 1 footer it checks positions 1 to 10.
		int rows = list.getAdapter().getCount() - list.getFooterViewsCount();
		for (int i = list.getHeaderViewsCount(); i < rows; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.tx_collectItem_name)).getText().toString())) {
				// Keeps the adapter position on the row so click() can reuse it.
				row.setTag(R.id.list_view, i);
				return row;
			}
		}
		return null;
	}

	private static String line3(View screen, String name) {
		// Expects the row to exist; with no row of that name this call throws
		// NullPointerException.
		return ((TextView) row(screen, name).findViewById(R.id.tv_collectItem_line3)).getText().toString();
	}

	private static Callable<Boolean> rowIs(final View screen, final String name, final String line3) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Checks that the row exists first so the line3 lookup cannot throw while results
				// are still loading.
				return row(screen, name) != null && line3.equals(line3(screen, name));
			}
		};
	}

	private static void click(View screen, String name) {
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		View row = row(screen, name);
		int position = (Integer) row.getTag(R.id.list_view);
		// Clicks with the tagged position and the adapter's item id for it, the arguments a tap on
		// that row would pass.
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}
}

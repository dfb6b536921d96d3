/*
 * Drives the candidate and collect screens against the local StubServer that AppTestCase starts
 * for each test. Most tests log in as admin through open, tap a side-menu entry, wait for the
 * list's rows, then click rows, tabs, footers and detail buttons, and check views, toasts, logs,
 * started intents and the server's outbox. The helpers read rows through the
 * HeaderViewListAdapter, so an adapter index is one below its list position. Failures come from
 * swapping the saved token for "expired" or stopping the server mid-test. A few tests call
 * Candidate parceling, DownloadUtil and a stricter WebView shadow directly.
 */
package com.tordelio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordelio.app.entity.Candidate;
import com.tordelio.app.entity.Collect;
import com.tordelio.app.entity.Job;
import com.tordelio.app.ui.CandidateDetailActivity;
import com.tordelio.app.ui.DetailWebviewFullActivity;
import com.tordelio.app.ui.JobCandidateActivity;
import com.tordelio.app.ui.JobSelectActivity;
import com.tordelio.app.ui.MainActivity;
import com.tordelio.app.ui.SnsPersonActivity;
import com.tordelio.app.utils.DownloadUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class CandidatesTest extends AppTestCase {

	/**
	 * Set by open and used by the tests afterwards; it is null until open has run.
	 */
	private MainActivity main;

	/** Logs in as admin and opens the menu entry (2 候选人, 5 收藏); returns its list. */
	private ListView open(int menuPosition) throws Exception {
		main = login("admin@jobsite.example", "admin123");
		ListView menu = (ListView) main.findViewById(R.id.lv_main_menu);
		// The menu position is passed as both position and id, as a real tap would report it.
		menu.performItemClick(null, menuPosition, menuPosition);
		// A one-element array lets the lambda hand the found list back out.
		final ListView[] list = new ListView[1];
		// list_view only exists once the new fragment is in place, and the first page arrives
		// later, so both must hold; a first page with no rows would make this time out.
		waitFor(() -> {
			list[0] = (ListView) main.findViewById(R.id.list_view);
			return list[0] != null && data(list[0]).getCount() > 0;
		});
		return list[0];
	}

	/**
	 * The ListView wraps its own adapter in a HeaderViewListAdapter when it has a header or
	 * footer, so this cast depends on the list having one.
	 */
	private static ListAdapter data(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The index of the row with this candidate name, collect user name or job title; -1 if none. */
	private static int row(ListView list, String name) {
		// data(list) is read again on each pass, so the count is always the current one.
		for (int i = 0; i < data(list).getCount(); i++) {
			Object o = data(list).getItem(i);
			// The name comes from the item's type: Candidate name, Job title, otherwise a
			// Collect's user name. Any other item type fails the cast.
			String n = o instanceof Candidate ? ((Candidate) o).getCandidateName()
					: o instanceof Job ? ((Job) o).getTitle() : ((Collect) o).getUserName();
			// Only the first row with this name is returned.
			if (name.equals(n)) {
				return i;
			}
		}
		return -1;
	}

	private static View rowView(ListView list, String name) {
		// Builds a fresh row view with no view to recycle. The name must be present, since a
		// missing one gives index -1.
		return data(list).getView(row(list, name), null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void waitRows(final ListView list, final int count) throws Exception {
		waitFor(() -> {
			// Requiring visibility as well as the exact count keeps a list hidden behind the
			// failure view from passing.
			return list.getVisibility() == View.VISIBLE && data(list).getCount() == count;
		});
	}

	/** Taps the row (the list's position is one past the adapter's) and returns the screen it starts. */
	private static Intent click(ListView list, String name) throws Exception {
		// For example, adapter index 0 is clicked at list position 1, because the header takes
		// position 0.
		int i = row(list, name);
		assertTrue(name, i >= 0);
		list.performItemClick(null, i + 1, i + 1);
		return nextStarted();
	}

	private CandidateDetailActivity detail(ListView list, String name) throws Exception {
		return launch(click(list, name));
	}

	private static void waitVisible(final Activity a, final int id) throws Exception {
		waitFor(() -> {
			// The view must exist, or the lookup fails inside the condition instead of waiting.
			return a.findViewById(id).getVisibility() == View.VISIBLE;
		});
	}

	/**
	 * On the my tab 8 rows are expected. A row whose status mark is GONE counts as read. The
	 * source logo is compared by constant state because each drawable is its own instance.
	 */
	@Test
	public void myTabListsTheUsersCandidatesWithUnreadMarks() throws Exception {
		ListView list = open(2);
		waitRows(list, 8);
		View seen = rowView(list, "陈晨");
		assertEquals("Java开发工程师", text(seen, R.id.tv_candidateItem_applyJob));
		assertEquals(View.GONE, seen.findViewById(R.id.iv_candidateItem_status).getVisibility());
		assertEquals(main.getDrawable(R.drawable.logo_51job).getConstantState(),
				((ImageView) seen.findViewById(R.id.iv_candidateItem_srclogo)).getDrawable().getConstantState());
		assertEquals(View.VISIBLE, rowView(list, "赵敏").findViewById(R.id.iv_candidateItem_status).getVisibility());
	}

	@Test
	public void termTabPagesThroughTheCompanysCandidates() throws Exception {
		ListView list = open(2);
		main.findViewById(R.id.btn_candidate_term).performClick();
		waitRows(list, 10);
		// None of the 10 rows on the term tab shows a status mark.
		for (int i = 0; i < 10; i++) {
			assertEquals(View.GONE, data(list).getView(i, null, list).findViewById(R.id.iv_candidateItem_status).getVisibility());
		}
		// The wrapping adapter's last entry is the footer; clicking it loads the next page, 10 to
		// 12 rows.
		ListAdapter all = list.getAdapter();
		all.getView(all.getCount() - 1, null, list).performClick();
		waitRows(list, 12);
		main.findViewById(R.id.imageview_above_query).performClick();
		EditText keyword = (EditText) main.findViewById(R.id.et_search_keyword);
		// Focus is set on the keyword field and Enter is dispatched to it, so the empty keyword is
		// submitted from the keyboard rather than the button.
		shadowOf(main).setCurrentFocus(keyword);
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("请输入查询关键词！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, list.getVisibility());
		// The refused search leaves the list visible with all 12 loaded rows.
		assertEquals(12, data(list).getCount());
	}

	/**
	 * An empty keyword is refused from the button. A keyword sent with Enter narrows the list to
	 * one row, and cancel reloads the 8 rows and hides the bar.
	 */
	@Test
	public void searchFiltersRefusesAnEmptyKeywordAndCancelRestores() throws Exception {
		ListView list = open(2);
		main.findViewById(R.id.imageview_above_query).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_search_bar).getVisibility());
		main.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入查询关键词！", ShadowToast.getTextOfLatestToast());
		EditText keyword = (EditText) main.findViewById(R.id.et_search_keyword);
		keyword.setText("刘洋");
		shadowOf(main).setCurrentFocus(keyword);
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitRows(list, 1);
		main.findViewById(R.id.iv_search_cancel).performClick();
		waitRows(list, 8);
		assertEquals(View.GONE, main.findViewById(R.id.layout_search_bar).getVisibility());
	}

	@Test
	public void failedLoadsShowTheFailureAndLeaveLoadMoreUsable() throws Exception {
		ListView list = open(2);
		main.findViewById(R.id.btn_candidate_term).performClick();
		waitRows(list, 10);
		// The old token is kept so the session can be restored after the failed page.
		String token = session("expired");
		// The footer is fetched once and reused. Its first child holds the load-more hint.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		TextView hint = (TextView) ((ViewGroup) footer).getChildAt(0);
		footer.performClick();
		// When the page fails, the hint goes back to "查看更多", so the footer can load again.
		waitFor(() -> "查看更多".equals(hint.getText().toString()));
		session(token);
		// With the real token back, the same footer loads the second page, 10 to 12 rows.
		footer.performClick();
		waitRows(list, 12);
		// Once the server is down, switching tabs shows view_load_fail instead of the list.
		server.stop();
		main.findViewById(R.id.btn_candidate_my).performClick();
		waitVisible(main, R.id.view_load_fail);
		assertEquals(View.GONE, list.getVisibility());
	}

	private void waitBadge(final String count) throws Exception {
		waitFor(() -> {
			// The home icon may not be there until the home fragment is shown, so null is allowed.
			View home = main.findViewById(R.id.iv_index_candidates);
			// The badge is taken as the second child of the icon's parent and must be a visible
			// TextView with this exact count.
			View badge = home == null ? null : ((ViewGroup) home.getParent()).getChildAt(1);
			return badge instanceof TextView && badge.getVisibility() == View.VISIBLE
					&& count.equals(((TextView) badge).getText().toString());
		});
	}

	@Test
	public void openingACandidateMarksItReadAndTheHomeBadgeDrops() throws Exception {
		final ListView list = open(2);
		// Opening 赵敏's detail reports the row as read; the log line shows the server accepted it.
		CandidateDetailActivity d = detail(list, "赵敏");
		assertEquals("赵敏", text(d.getWindow().getDecorView(), R.id.tv_candidate_name));
		waitLog(CandidateDetailActivity.class.getName(), "反馈读取状态成功");
		// Reloading the my tab must show 赵敏's status mark gone.
		main.findViewById(R.id.btn_candidate_my).performClick();
		waitFor(() -> {
			return list.getVisibility() == View.VISIBLE && rowView(list, "赵敏")
					.findViewById(R.id.iv_candidateItem_status).getVisibility() == View.GONE;
		});
		((ListView) main.findViewById(R.id.lv_main_menu)).performItemClick(null, 0, 0);
		waitBadge("4");
	}

	@Test
	public void collectThenCancelIsFollowedByTheStarTab() throws Exception {
		ListView list = open(2);
		CandidateDetailActivity d = detail(list, "赵敏");
		// Collecting swaps the detail's buttons: cancel collect shows and collect hides.
		d.findViewById(R.id.btn_candidate_collect).performClick();
		waitVisible(d, R.id.btn_candidate_cancelcollect);
		assertEquals(View.GONE, d.findViewById(R.id.btn_candidate_collect).getVisibility());
		main.findViewById(R.id.btn_candidate_star).performClick();
		// The star tab now lists 2 collected candidates, and a second detail of 赵敏 opened from it
		// starts in the collected state.
		waitRows(list, 2);
		assertEquals(View.VISIBLE, detail(list, "赵敏").findViewById(R.id.btn_candidate_cancelcollect).getVisibility());
		// Cancelling on the first detail restores its collect button. The star tab then drops to 1
		// row, without 赵敏.
		d.findViewById(R.id.btn_candidate_cancelcollect).performClick();
		waitVisible(d, R.id.btn_candidate_collect);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.btn_candidate_star).performClick();
		waitRows(list, 1);
		assertEquals(-1, row(list, "赵敏"));
	}

	/** WebView as the platform has it: a call off the UI thread throws. */
	@Implements(WebView.class)
	public static class UiThreadWebView extends ShadowWebView {
		@Implementation
		protected void loadUrl(String url) {
			// A thread without a looper also fails here, because its myLooper is null.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new RuntimeException("A WebView method was called on thread " + Thread.currentThread().getName());
			}
			// Passing the call on keeps getLastLoadedUrl working for the checks.
			super.loadUrl(url);
		}
	}

	/**
	 * 孙磊 previews a server page, 赵敏 an uploaded HTML file, and 陈晨 plain text. The strict shadow
	 * fails the test if any of these loads runs off the main thread.
	 */
	@Test
	@Config(shadows = UiThreadWebView.class)
	public void resumePreviewShowsThePageTheHtmlFileOrTheText() throws Exception {
		ListView list = open(2);
		CandidateDetailActivity d = detail(list, "孙磊");
		WebView web = (WebView) d.findViewById(R.id.web_resume_preview);
		// The URL is set only after the detail's data arrives, so it must be waited for.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("https://" + host + "/wap/wapjob_resumeView.do?resumeNo=CV2004&jobId=102&aid=4&iswx=0",
				shadowOf(web).getLastLoadedUrl());
		String page = shadowOf(web).getLastLoadedUrl();
		// a link tapped inside the page opens in the preview
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "#cv"));
		waitFor(() -> (page + "#cv").equals(shadowOf(web).getLastLoadedUrl()));
		// Full progress makes the preview visible and hides the text preview.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		waitVisible(d, R.id.web_resume_preview);
		assertEquals(View.GONE, d.findViewById(R.id.tv_candidate_cvpreview).getVisibility());

		d = detail(list, "赵敏");
		WebView web2 = (WebView) d.findViewById(R.id.web_resume_preview);
		waitFor(() -> shadowOf(web2).getLastLoadedUrl() != null);
		// A candidate whose resume is an uploaded HTML file gets that file's URL in the preview.
		assertEquals("https://" + host + "/uploadfile/resume/zhaomin_resume.html", shadowOf(web2).getLastLoadedUrl());

		d = detail(list, "陈晨");
		// With neither page nor file, the text view shows the resume and the WebView stays hidden.
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_candidate_cvpreview).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.web_resume_preview).getVisibility());
		assertTrue(text(d.getWindow().getDecorView(), R.id.tv_candidate_cvpreview).length() > 0);
	}

	@Test
	public void tappingTheFileDownloadsItToTheEndAndOpensIt() throws Exception {
		ListView list = open(2);
		final CandidateDetailActivity d = detail(list, "刘洋");
		TextView file = (TextView) d.findViewById(R.id.tv_candidate_resumeFileName);
		assertEquals("liuyang_resume.doc", file.getText().toString());
		// While the download runs, the progress layout shows and the file name cannot be clicked,
		// so it cannot be started twice.
		file.performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_candidate_downloadProgress).getVisibility());
		assertFalse(file.isClickable());
		// The app opens the finished file with an ACTION_VIEW intent typed for .doc.
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/msword", view.getType());
		File saved = new File(view.getData().getPath());
		// The relative path resolves against the test's working directory. Matching sizes show the
		// whole file was written before it was opened.
		assertEquals(new File("stubs/uploadfile/resume/liuyang_resume.doc").length(), saved.length());
		// After the download, the bar stands at 100, its layout is hidden and the file name is
		// clickable again.
		assertEquals(100, ((ProgressBar) d.findViewById(R.id.downloadProgressBar)).getProgress());
		assertEquals(View.GONE, d.findViewById(R.id.layout_candidate_downloadProgress).getVisibility());
		assertTrue(file.isClickable());
	}

	@Test
	public void aCandidateWithoutAnAppliedJobPassesThroughAParcel() {
		Candidate c = new Candidate();
		c.setCandidateId(7L);
		c.setCandidateName("王芳");
		Parcel p = Parcel.obtain();
		c.writeToParcel(p, 0);
		// Rewinding to 0 is needed so the reader starts at the first written field.
		p.setDataPosition(0);
		Candidate back = Candidate.CREATOR.createFromParcel(p);
		assertEquals("王芳", back.getCandidateName());
		// An unset applied job must come back null, not a default value.
		assertNull(back.getApplyJobId());
	}

	@Test
	public void getDownloadFileSavesTheWholeFileBeforeItReportsIt() throws Exception {
		// The nested "candidate" folder path is given to DownloadUtil as is.
		File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "candidate/liuyang_resume.doc");
		final String[] loaded = new String[1];
		DownloadUtil.getDownloadFile(target.getPath(), "https://" + host + "/uploadfile/resume/liuyang_resume.doc",
				null, path -> loaded[0] = path, false);
		waitFor(() -> loaded[0] != null);
		// Comparing every byte, not just the length, shows the callback comes after the last byte
		// is written.
		assertArrayEquals(Files.readAllBytes(new File("stubs/uploadfile/resume/liuyang_resume.doc").toPath()),
				Files.readAllBytes(target.toPath()));
	}

	private GridView share(CandidateDetailActivity d) {
		// Each tap opens a new popup, so the grid is read from the latest popup window. The tests
		// use cell 0 for WeChat, 1 for mail and 2 for QQ.
		d.findViewById(R.id.btn_candidate_share).performClick();
		return (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.ad_myGridView);
	}

	private static void waitLog(final String tag, final String part) throws Exception {
		waitFor(() -> {
			// Every entry logged under the tag is scanned, and a substring of its message is
			// enough.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
				if (item.msg.contains(part)) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void shareSendsTheCandidateToWeChatAndQQ() throws Exception {
		ListView list = open(2);
		CandidateDetailActivity d = detail(list, "刘洋");
		share(d).performItemClick(null, 0, 0);
		// The shared link carries the candidate's id and the user's id, and its source differs by
		// channel.
		waitLog("IWXAPI", "webpageUrl=https://" + host + "/wap/wapjob_goWapApplications.do?id=2&userId=1&source=wechat_app");
		share(d).performItemClick(null, 2, 2);
		waitLog("Tencent", "targetUrl=https://" + host + "/wap/wapjob_goWapApplications.do?id=2&userId=1&source=qq_app");
	}

	@Test
	public void shareByMailSendsTheFilledMail() throws Exception {
		ListView list = open(2);
		CandidateDetailActivity d = detail(list, "刘洋");
		share(d).performItemClick(null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is confirmed unedited, so its prefilled recipient is the logged-in admin.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("转发mail成功!");
		// The server's outbox records the sent mail. Its subject joins candidate name and job, and
		// the sender is the company name.
		assertEquals("admin@jobsite.example", server.getOutbox().get(0).get("to"));
		assertEquals("刘洋-Java开发工程师", server.getOutbox().get(0).get("subject"));
		assertEquals("星河数码科技有限公司", server.getOutbox().get(0).get("from"));
	}

	@Test
	public void collectListShowsEachTypeAndOpensItsScreen() throws Exception {
		// Menu entry 5 lists 4 collects of different kinds: a Sina user with followers, a LinkedIn
		// profile and a candidate.
		ListView list = open(5);
		waitRows(list, 4);
		View sina = rowView(list, "Java老王");
		assertEquals("Java老王", text(sina, R.id.tx_collectItem_name));
		assertEquals("Kevin Zhang", text(rowView(list, "Kevin Zhang"), R.id.tx_collectItem_name));
		assertTrue(text(rowView(list, "小龙在路上"), R.id.tv_collectItem_line1).startsWith("听众: "));
		assertEquals("刘洋", text(rowView(list, "刘洋"), R.id.tx_collectItem_name));
		// A Sina collect opens SnsPersonActivity with its collect id and follower count.
		Intent person = click(list, "Java老王");
		assertEquals(SnsPersonActivity.class.getName(), person.getComponent().getClassName());
		assertEquals("504", person.getStringExtra("collectId"));
		assertEquals("3200", person.getStringExtra("fans_num"));
		// A LinkedIn collect opens the full-page web view at its profile URL on the local host.
		Intent linkedin = click(list, "Kevin Zhang");
		assertEquals(DetailWebviewFullActivity.class.getName(), linkedin.getComponent().getClassName());
		assertEquals("https://" + host + "/in/L1001", linkedin.getStringExtra("webUrl"));
		// The link-job button works on a detached row view and starts JobSelectActivity for that
		// collect.
		sina.findViewById(R.id.btn_collectItem_connectjob).performClick();
		Intent select = nextStarted();
		assertEquals(JobSelectActivity.class.getName(), select.getComponent().getClassName());
		assertEquals("504", select.getStringExtra("collectId"));
	}

	@Test
	public void collectLoadFailuresShowTheFailure() throws Exception {
		ListView list = open(5);
		session("expired");
		// The search cancel button is tapped here to reload the collect list.
		main.findViewById(R.id.iv_search_cancel).performClick();
		waitVisible(main, R.id.view_load_fail);
		assertEquals(View.GONE, list.getVisibility());
		// A stopped server must also end on the failure view.
		server.stop();
		main.findViewById(R.id.iv_search_cancel).performClick();
		waitVisible(main, R.id.view_load_fail);
	}

	@Test
	public void collectSearchFiltersTheList() throws Exception {
		ListView list = open(5);
		main.findViewById(R.id.imageview_above_query).performClick();
		((EditText) main.findViewById(R.id.et_search_keyword)).setText("Kevin");
		main.findViewById(R.id.btn_search).performClick();
		waitRows(list, 1);
		assertEquals(0, row(list, "Kevin Zhang"));
	}

	private static void checkJob(ListView list, String title, boolean checked) {
		CheckBox box = (CheckBox) rowView(list, title).findViewById(R.id.cb_jobsItem_jobid);
		// Clicking only when the state differs sets the box to the wanted state whatever it was
		// before.
		if (box.isChecked() != checked) {
			box.performClick();
		}
	}

	@Test
	public void jobSelectSavesTheTickedJobsAndTheJobListsTheCollect() throws Exception {
		ListView collects = open(5);
		rowView(collects, "Java老王").findViewById(R.id.btn_collectItem_connectjob).performClick();
		Intent select = nextStarted();
		final JobSelectActivity js = launch(select);
		ListView jobs = (ListView) js.findViewById(R.id.list_view);
		// All 12 jobs are listed, and the job already linked to this collect starts ticked.
		waitRows(jobs, 12);
		assertTrue(((CheckBox) rowView(jobs, "Java开发工程师").findViewById(R.id.cb_jobsItem_jobid)).isChecked());
		checkJob(jobs, "Java开发工程师", false);
		checkJob(jobs, "Android开发工程师", true);
		// Finishing saves the ticks, shows a toast and closes the screen.
		js.findViewById(R.id.btn_jobselect_finish).performClick();
		waitToast("关联职位成功");
		assertTrue(js.isFinishing());

		// Relaunching the same intent reloads the saved links: Java unticked, Android ticked.
		ListView again = (ListView) ((JobSelectActivity) launch(select)).findViewById(R.id.list_view);
		waitRows(again, 12);
		assertFalse(((CheckBox) rowView(again, "Java开发工程师").findViewById(R.id.cb_jobsItem_jobid)).isChecked());
		assertTrue(((CheckBox) rowView(again, "Android开发工程师").findViewById(R.id.cb_jobsItem_jobid)).isChecked());

		Job job = new Job();
		job.setJobId(102L);
		job.setTitle("Android开发工程师");
		// The job is handed over as a Parcelable under "data_0". Its sns tab must now include the
		// newly linked collect.
		JobCandidateActivity jc = launch(new Intent(RuntimeEnvironment.getApplication(), JobCandidateActivity.class)
				.putExtra("data_0", job));
		jc.findViewById(R.id.btn_jobcandidate_sns).performClick();
		ListView sns = (ListView) jc.findViewById(R.id.list_view);
		waitRows(sns, 2);
		assertEquals("3200", click(sns, "Java老王").getStringExtra("fans_num"));
	}

	@Test
	public void jobSelectShowsTheFailureViewWhenTheJobsCannotLoad() throws Exception {
		ListView collects = open(5);
		rowView(collects, "Java老王").findViewById(R.id.btn_collectItem_connectjob).performClick();
		Intent select = nextStarted();
		// The server is stopped before launch, so the screen's first job load fails.
		server.stop();
		JobSelectActivity js = launch(select);
		waitVisible(js, R.id.view_load_fail);
		assertEquals(View.GONE, js.findViewById(R.id.list_view).getVisibility());
	}

	@Test
	public void snsPersonFromACollectCancelsIt() throws Exception {
		ListView list = open(5);
		SnsPersonActivity p = launch(click(list, "Java老王"));
		Button op = (Button) p.findViewById(R.id.btn_details_operator);
		assertEquals("取消收藏", op.getText().toString());
		assertEquals("3200", text(p.getWindow().getDecorView(), R.id.tv_snsperson_fansNum));
		// Cancelling turns the button back to collect. The reloaded list then has 3 rows, without
		// this person.
		op.performClick();
		waitToast("已取消收藏");
		assertEquals("收藏", op.getText().toString());
		main.findViewById(R.id.iv_search_cancel).performClick();
		waitRows(list, 3);
		assertEquals(-1, row(list, "Java老王"));
	}

	@Test
	public void snsPersonFromTheSearchCollectsAndCancelsTheNewCollect() throws Exception {
		ListView list = open(5);
		// Opened as from a search, not yet collected and with an empty collect id, so the first
		// tap creates a collect.
		SnsPersonActivity p = launch(new Intent(RuntimeEnvironment.getApplication(), SnsPersonActivity.class)
				.putExtra("from", "snsSearch").putExtra("collectedFlag", "0").putExtra("collectId", "")
				.putExtra("id", "1850001003").putExtra("username", "产品汪阿杰").putExtra("fans_num", "950"));
		Button op = (Button) p.findViewById(R.id.btn_details_operator);
		assertEquals("收藏", op.getText().toString());
		op.performClick();
		waitToast("收藏成功");
		assertEquals("取消收藏", op.getText().toString());
		main.findViewById(R.id.iv_search_cancel).performClick();
		// The new collect is listed, 4 to 5 rows, and keeps the follower count from the extras.
		waitRows(list, 5);
		assertEquals("950", ((Collect) data(list).getItem(row(list, "产品汪阿杰"))).getSina_followers_count());
		// The same button then cancels the new collect without reopening the screen, and the list
		// is back to 4.
		op.performClick();
		waitToast("已取消收藏");
		assertEquals("收藏", op.getText().toString());
		main.findViewById(R.id.iv_search_cancel).performClick();
		waitRows(list, 4);
	}

	@Test
	public void linkedinProfileCollectsAndCancelsAndCancelsACollect() throws Exception {
		ListView list = open(5);
		// A LinkedIn profile opened from search loads its webUrl in the full-page WebView. Its
		// button collects it and then cancels it.
		DetailWebviewFullActivity w = launch(new Intent(RuntimeEnvironment.getApplication(), DetailWebviewFullActivity.class)
				.putExtra("from", "snsSearch").putExtra("collectedFlag", "0").putExtra("collectId", "")
				.putExtra("webUrl", "https://" + host + "/in/L1002").putExtra("linkedin_id", "L1002")
				.putExtra("linkedin_firstname", "Lily").putExtra("linkedin_lastname", "Chen"));
		assertEquals("https://" + host + "/in/L1002", shadowOf((WebView) w.findViewById(R.id.webview_detail_full)).getLastLoadedUrl());
		Button op = (Button) w.findViewById(R.id.btn_details_operator);
		op.performClick();
		waitToast("收藏成功");
		assertEquals("取消收藏", op.getText().toString());
		op.performClick();
		waitToast("已取消收藏");
		assertEquals("收藏", op.getText().toString());

		// Opened from the collect list, Kevin Zhang starts collected. Cancelling removes the row,
		// leaving 3.
		w = launch(click(list, "Kevin Zhang"));
		op = (Button) w.findViewById(R.id.btn_details_operator);
		assertEquals("取消收藏", op.getText().toString());
		op.performClick();
		waitToast("已取消收藏");
		main.findViewById(R.id.iv_search_cancel).performClick();
		waitRows(list, 3);
		assertEquals(-1, row(list, "Kevin Zhang"));
	}
}

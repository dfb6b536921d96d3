/*
 * Drives the job screens against the local StubServer: list tabs and the draft bar, paging, failed
 * loads, search, job detail with questions, candidates, mail sharing and close/reopen, the add-job
 * form with its CasSelectActivity pickers, and the report page. open logs in once per test and
 * switches the main menu's content fragment, whose view the checks then read. The job lists keep a
 * header and a footer around their rows, so row views sit at index i + 1 and waitRows expects n +
 * 2 adapter entries. Failures come from an "expired" session token or a stopped server.
 */
package com.tordelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tordelio.app.entity.Job;
import com.tordelio.app.ui.CasSelectActivity;
import com.tordelio.app.ui.JobCandidateActivity;
import com.tordelio.app.ui.JobQuestionActivity;
import com.tordelio.app.ui.JobsDetailActivity;
import com.tordelio.app.ui.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class JobsTest extends AppTestCase {

	/**
	 * JUnit 4 makes a new instance for each test, so this is null at the start of each one and
	 * open logs in only once per test.
	 */
	private MainActivity main;

	/** Logs in as the admin and opens the menu entry at this position. */
	private View open(int menuPosition) throws Exception {
		if (main == null) {
			main = login("admin@jobsite.example", "admin123");
		}
		((ListView) main.findViewById(R.id.lv_main_menu)).performItemClick(null, menuPosition, menuPosition);
		// Idling runs the posted work from the menu click, so the lookup below finds the new
		// fragment.
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment is the one now shown in the main content frame. Its view is the root that
		// the tests search.
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
		return f.getView();
	}

	/** Waits until the list shows n rows (the XListView adds a header and a footer). */
	private static void waitRows(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// For example, 10 rows need 12 adapter entries, counting the header and the
				// footer.
				return list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == n + 2;
			}
		});
	}

	private static View row(ListView list, int i) {
		// The adapter has no view to recycle, so each call builds a fresh row view.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Opens the job list and the detail of the job in row i of 我负责的. */
	private JobsDetailActivity detail(int i) throws Exception {
		// Menu entry 1 is the job list, whose first tab shows the admin's own jobs.
		ListView list = (ListView) open(1).findViewById(R.id.list_view);
		waitRows(list, 10);
		// The row view and its list position are passed as a real tap would pass them.
		list.performItemClick(row(list, i), i + 1, i + 1);
		return launch(nextStarted());
	}

	private static String fetch(String url) throws Exception {
		// Fetches the report page straight from the test JVM and reads the whole body as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = c.getInputStream();
		String s = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return s;
	}

	@Test
	public void jobListShowsTabsAndDraftBar() throws Exception {
		View v = open(1);
		ListView list = (ListView) v.findViewById(R.id.list_view);
		waitRows(list, 10);
		View first = row(list, 0);
		assertEquals("Java开发工程师", text(first, R.id.tv_jobsItem_title));
		assertEquals("北京 / 互联网/电子商务", text(first, R.id.tv_jobsItem_short_content));
		// The four fields of the first row are joined with spaces, so one check covers views,
		// applies, update date and owner.
		assertEquals("120 2 2026-12-14 by: 王海", text(first, R.id.tv_jobsItem_viewCount) + " "
				+ text(first, R.id.tv_jobsItem_applyCount) + " " + text(first, R.id.tv_jobsItem_updateTime) + " "
				+ text(first, R.id.tv_jobsItem_jobowner));
		// The draft bar counts one draft, and tapping it lists only that job.
		assertEquals("职位草稿箱（1）", text(v, R.id.tv_jobs_draft));
		click(v, R.id.tv_jobs_draft);
		waitRows(list, 1);
		assertEquals("市场推广专员", text(row(list, 0), R.id.tv_jobsItem_title));
		// The open-jobs bar counts 12 jobs, though the first page shows only 10.
		assertEquals("在招职位（12）", text(v, R.id.tv_jobs_zaizhao));
		click(v, R.id.tv_jobs_zaizhao);
		waitRows(list, 10);
		click(v, R.id.btn_jobs_close);
		waitRows(list, 1);
		// A closed job shows the status icon. On the term tab the first job shows none, and the
		// second belongs to another owner.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_jobsItem_jobstatus_icon).getVisibility());
		click(v, R.id.btn_jobs_term);
		waitRows(list, 10);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_jobsItem_jobstatus_icon).getVisibility());
		assertEquals("by: 李娜", text(row(list, 1), R.id.tv_jobsItem_jobowner));
	}

	@Test
	public void pagingLoadsUntilNoneIsLeft() throws Exception {
		ListView list = (ListView) open(1).findViewById(R.id.list_view);
		waitRows(list, 10);
		// Index 11 is the footer: header at 0, 10 rows at 1 to 10.
		View footer = list.getAdapter().getView(11, null, list);
		TextView hint = (TextView) ((android.view.ViewGroup) footer).getChildAt(0);
		assertEquals("查看更多", hint.getText().toString());
		footer.performClick();
		waitRows(list, 12);
		assertEquals("财务专员", text(row(list, 11), R.id.tv_jobsItem_title));
		// After the last two jobs load, the hint says no more data.
		assertEquals("没有更多数据了", hint.getText().toString());
		footer.performClick();
		// A further tap gets time for any background work, then the main looper runs. The 14
		// entries (12 rows + 2) show nothing more was loaded.
		TimeUnit.MILLISECONDS.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有更多数据了", hint.getText().toString());
		assertEquals(14, list.getAdapter().getCount());
	}

	@Test
	public void failedLoadsShowTheFailureAndLeaveLoadMoreUsable() throws Exception {
		View v = open(1);
		ListView list = (ListView) v.findViewById(R.id.list_view);
		waitRows(list, 10);
		// The old token is returned so the session can be restored after the failed page.
		String token = session("expired");
		View footer = list.getAdapter().getView(11, null, list);
		final TextView hint = (TextView) ((android.view.ViewGroup) footer).getChildAt(0);
		footer.performClick();
		// When the page fails, the hint returns to "查看更多", so the footer can be used again.
		waitFor(() -> "查看更多".equals(hint.getText().toString()));
		session(token);
		footer.performClick();
		waitRows(list, 12);
		// Once the server is down, switching to the term tab shows the failure view and hides the
		// list.
		server.stop();
		click(v, R.id.btn_jobs_term);
		waitFor(() -> v.findViewById(R.id.view_load_fail).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void searchFiltersAndCancelRestores() throws Exception {
		View v = open(1);
		ListView list = (ListView) v.findViewById(R.id.list_view);
		waitRows(list, 10);
		// The search icon is in the activity, but the search bar it opens is in the fragment's
		// view.
		main.findViewById(R.id.imageview_above_query).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.layout_search_bar).getVisibility());
		// An empty keyword is refused with a toast before any request is made.
		click(v, R.id.btn_search);
		assertEquals("请输入查询关键词！", ShadowToast.getTextOfLatestToast());
		((EditText) v.findViewById(R.id.et_search_keyword)).setText("Android");
		click(v, R.id.btn_search);
		waitRows(list, 1);
		assertEquals("Android开发工程师", text(row(list, 0), R.id.tv_jobsItem_title));
		// Cancel reloads all 10 rows, hides the bar and shows the search icon again.
		click(v, R.id.iv_search_cancel);
		waitRows(list, 10);
		assertEquals(View.GONE, v.findViewById(R.id.layout_search_bar).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.imageview_above_query).getVisibility());
	}

	@Test
	public void detailShowsJobAndOpensQuestionsAndCandidates() throws Exception {
		final JobsDetailActivity d = detail(0);
		// Title and salary are there at once; the question count arrives later, so it is waited
		// for.
		assertEquals("Java开发工程师", text(d.getWindow().getDecorView(), R.id.tv_jobdetail_title));
		assertEquals("15k-25k", text(d.getWindow().getDecorView(), R.id.tv_jobdetail_salary));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "问题(3)".equals(text(d.getWindow().getDecorView(), R.id.btn_jobdetail_question));
			}
		});
		d.findViewById(R.id.btn_jobdetail_question).performClick();
		Intent q = nextStarted();
		assertEquals(JobQuestionActivity.class.getName(), q.getComponent().getClassName());
		// The job goes to the questions screen as a Parcelable under "data_0" with id 101.
		assertEquals(Long.valueOf(101), ((Job) q.getParcelableExtra("data_0")).getJobId());
		d.findViewById(R.id.btn_jobdetail_candidate).performClick();
		assertEquals(JobCandidateActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void shareByMailSendsTheMail() throws Exception {
		JobsDetailActivity d = detail(0);
		d.findViewById(R.id.btn_jobdetail_share).performClick();
		// The share button opens a menu, and item Menu.FIRST + 1 picks sharing by mail.
		shadowOf(d).clickMenuItem(android.view.Menu.FIRST + 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_transfermail)).setText("friend@mail.example");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("转发mail成功!");
		// The server's outbox records the mail, including the entered address and the job's title
		// in subject and body.
		Map<String, String> mail = server.getOutbox().get(0);
		assertEquals("friend@mail.example", mail.get("to"));
		assertTrue(mail.get("subject").startsWith("Java开发工程师-"));
		assertTrue(mail.get("content").contains("职位： Java开发工程师"));
	}

	@Test
	public void operatorClosesAndReopensTheJob() throws Exception {
		JobsDetailActivity d = detail(0);
		View bar = d.findViewById(R.id.btn_details_operator);
		// The operator button's text follows the job's state: close while open, reopen while
		// closed.
		assertEquals("关闭职位", ((TextView) bar).getText().toString());
		bar.performClick();
		waitToast("职位已关闭");
		assertEquals("开放职位", ((TextView) bar).getText().toString());
		// The job list fragment is still in main, so its closed tab can be checked right after the
		// change.
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
		ListView list = (ListView) f.getView().findViewById(R.id.list_view);
		click(f.getView(), R.id.btn_jobs_close);
		// The closed tab grows from 1 to 2 rows with this job, and drops back to 1 once it is
		// reopened.
		waitRows(list, 2);
		assertEquals("Java开发工程师", text(row(list, 0), R.id.tv_jobsItem_title));
		bar.performClick();
		waitToast("职位已重新开放");
		click(f.getView(), R.id.btn_jobs_close);
		waitRows(list, 1);
	}

	@Test
	public void addJobChecksFieldsPicksAndSaves() throws Exception {
		View v = open(9);
		// Each save is refused with one toast until the next field is filled: title, job type,
		// location, function, then the description.
		click(v, R.id.btn_addjob_save);
		assertEquals("职位名不为空", ShadowToast.getTextOfLatestToast());
		((EditText) v.findViewById(R.id.et_addjob_title)).setText("Go开发工程师");
		click(v, R.id.btn_addjob_save);
		assertEquals("请选择职位类型", ShadowToast.getTextOfLatestToast());
		((Spinner) v.findViewById(R.id.spinner_addjob_jobtype)).setSelection(1);
		Spinner industry = (Spinner) v.findViewById(R.id.spinner_addjob_industry);
		// The industry spinner has 8 entries; picking one is not checked by a toast of its own.
		assertEquals(8, industry.getAdapter().getCount());
		industry.setSelection(1);
		// Idling lets the spinner's selection listeners run before the next save.
		shadowOf(Looper.getMainLooper()).idle();
		click(v, R.id.btn_addjob_save);
		assertEquals("请选择职位地区", ShadowToast.getTextOfLatestToast());
		pick(v, R.id.layout_addjob_location, 1, 2);
		assertEquals("北京   海淀区", text(v, R.id.tv_addjob_location));
		click(v, R.id.btn_addjob_save);
		assertEquals("请选择职位职能", ShadowToast.getTextOfLatestToast());
		pick(v, R.id.layout_addjob_function, 1, 1);
		assertEquals("计算机/互联网 软件工程师", text(v, R.id.tv_addjob_function));
		click(v, R.id.btn_addjob_save);
		assertEquals("职位描述不为空且不少于50", ShadowToast.getTextOfLatestToast());
		EditText jd = (EditText) v.findViewById(R.id.et_addjob_jd);
		String desc = "负责后端服务的设计与开发，参与需求分析和方案评审，编写高质量代码与单元测试，持续优化系统性能和稳定性，要求三年以上经验。";
		// 49 characters give their own message, different from the one for an empty description.
		jd.setText(desc.substring(0, 49));
		click(v, R.id.btn_addjob_save);
		assertEquals("职位描述不少于50字", ShadowToast.getTextOfLatestToast());
		jd.setText(desc);
		click(v, R.id.btn_addjob_save);
		waitToast("职位添加成功，去职位列表看看吧");
		// A saved job clears the form. A second save with title and description asks for the
		// location again.
		assertEquals("", text(v, R.id.et_addjob_title));
		((EditText) v.findViewById(R.id.et_addjob_title)).setText("Java开发工程师");
		jd.setText(desc);
		click(v, R.id.btn_addjob_save);
		assertEquals("请选择职位地区", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) open(1).findViewById(R.id.list_view);
		waitRows(list, 10);
		View first = row(list, 0);
		assertEquals("Go开发工程师", text(first, R.id.tv_jobsItem_title));
		// The new job comes first in the list, shown with the picked district and industry.
		assertEquals("海淀区 / 互联网/电子商务", text(first, R.id.tv_jobsItem_short_content));
	}

	/** Taps a picker row of the add-job form, picks in CasSelectActivity and hands its result back. */
	private void pick(View form, int id, int item, int subItem) throws Exception {
		click(form, id);
		// The request records the intent that CasSelectActivity is built with here.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		CasSelectActivity cas = Robolectric.buildActivity(CasSelectActivity.class, started.intent).setup().get();
		((Spinner) cas.findViewById(R.id.spinner_casselect_item)).setSelection(item);
		// After each selection, idling lets its listener run. The first fills the sub-items, and
		// the second sets the result and finishes.
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) cas.findViewById(R.id.spinner_casselect_subitem)).setSelection(subItem);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cas.isFinishing());
		// The result is handed back to main as if CasSelectActivity had returned it, so the form
		// shows the picked values.
		shadowOf(main).receiveResult(started.intent, shadowOf(cas).getResultCode(), shadowOf(cas).getResultIntent());
	}

	@Test
	public void casSelectFillsSubItemsAndReturnsBothLevels() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CasSelectActivity.class)
				.putExtra("title", "请选择职能").putExtra("dataType", "position");
		CasSelectActivity cas = Robolectric.buildActivity(CasSelectActivity.class, i).setup().get();
		Spinner first = (Spinner) cas.findViewById(R.id.spinner_casselect_item);
		// The "position" data has 7 first-level entries, and item 2 has 4 sub-items.
		assertEquals(7, first.getAdapter().getCount());
		first.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		Spinner second = (Spinner) cas.findViewById(R.id.spinner_casselect_subitem);
		assertEquals(4, second.getAdapter().getCount());
		second.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		Intent r = shadowOf(cas).getResultIntent();
		// Picking a sub-item sets RESULT_OK with both ids and names, for example item 11 and
		// sub-item 1102.
		assertEquals(Activity.RESULT_OK, shadowOf(cas).getResultCode());
		assertEquals("11", r.getStringExtra("itemId"));
		assertEquals("销售", r.getStringExtra("itemName"));
		assertEquals("1102", r.getStringExtra("subItemId"));
		assertEquals("销售经理", r.getStringExtra("subItemName"));
		// putExtra replaces the dataType in the same intent. The test expects an unknown type to
		// give an empty first spinner.
		i.putExtra("dataType", "other");
		cas = Robolectric.buildActivity(CasSelectActivity.class, i).setup().get();
		assertEquals(0, ((Spinner) cas.findViewById(R.id.spinner_casselect_item)).getAdapter().getCount());
	}

	@Test
	public void questionsAreAnsweredAndKept() throws Exception {
		JobsDetailActivity d = detail(0);
		d.findViewById(R.id.btn_jobdetail_question).performClick();
		Intent qi = nextStarted();
		JobQuestionActivity q = launch(qi);
		ListView list = (ListView) q.findViewById(R.id.list_view);
		waitRows(list, 3);
		// Child 0 is the header, so child 1 is the first question row.
		View r0 = list.getChildAt(1);
		assertEquals("钱同学", text(r0, R.id.tx_questionItem_name));
		// The time is formatted in the JVM's default zone, so the check does not rest on the
		// machine's time zone.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(1797069600000L)),
				text(r0, R.id.tv_questionItem_questTime));
		// An unanswered question shows "回复" with its answer area hidden; the second, answered one
		// shows "编辑".
		assertEquals("回复", text(r0, R.id.btn_question_answer));
		assertEquals(View.GONE, r0.findViewById(R.id.qu_anwser).getVisibility());
		assertEquals("编辑", text(list.getChildAt(2), R.id.btn_question_answer));
		click(r0, R.id.btn_question_answer);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The reply dialog starts with the hide option ticked.
		assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.rb_qustion_hide)).isChecked());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// Empty content is refused with a toast, and the dialog stays open.
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.et_questAnswer_content)).setText("欢迎应届生投递");
		((android.widget.RadioButton) dialog.findViewById(R.id.rb_qustion_show)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("回复成功");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!dialog.isShowing());
		// After replying, the row on screen and a freshly built row both show the answer.
		assertEquals("欢迎应届生投递", text(r0, R.id.tv_questionItem_answer));
		assertEquals("编辑", text(r0, R.id.btn_question_answer));
		assertEquals("欢迎应届生投递", text(row(list, 0), R.id.tv_questionItem_answer));
		click(r0, R.id.btn_question_answer);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Editing again fills the dialog with the saved answer and its show option.
		assertEquals("欢迎应届生投递", text(dialog.getWindow().getDecorView(), R.id.et_questAnswer_content));
		assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.rb_qustion_show)).isChecked());
		// Relaunching the questions screen reloads the answer and its show option from the server.
		list = (ListView) ((JobQuestionActivity) launch(qi)).findViewById(R.id.list_view);
		waitRows(list, 3);
		assertEquals("欢迎应届生投递", text(list.getChildAt(1), R.id.tv_questionItem_answer));
		click(list.getChildAt(1), R.id.btn_question_answer);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.rb_qustion_show)).isChecked());
	}

	@Test
	public void jobCandidatesListsBothTabs() throws Exception {
		JobsDetailActivity d = detail(1);
		d.findViewById(R.id.btn_jobdetail_candidate).performClick();
		JobCandidateActivity c = launch(nextStarted());
		ListView list = (ListView) c.findViewById(R.id.list_view);
		// The net tab lists 2 candidates for this job; the first is unread.
		waitRows(list, 2);
		View r = row(list, 0);
		assertEquals("赵敏", text(r, R.id.tx_candidateItem_name));
		assertEquals(View.VISIBLE, r.findViewById(R.id.iv_candidateItem_status).getVisibility());
		// The source logo is matched by the resource it was created from.
		assertEquals(R.drawable.logo_linkedin_src, shadowOf(((android.widget.ImageView) r.findViewById(R.id.iv_candidateItem_srclogo)).getDrawable()).getCreatedFromResId());
		list.performItemClick(r, 1, 1);
		assertEquals(com.tordelio.app.ui.CandidateDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The sns tab lists one LinkedIn collect, which opens in the full-page web view.
		c.findViewById(R.id.btn_jobcandidate_sns).performClick();
		waitRows(list, 1);
		r = row(list, 0);
		assertEquals("Kevin Zhang", text(r, R.id.tx_collectItem_name));
		list.performItemClick(r, 1, 1);
		assertEquals(com.tordelio.app.ui.DetailWebviewFullActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void jobCandidatesDropTheOtherTabsReplyAndShowAFailedLoad() throws Exception {
		JobsDetailActivity d = detail(1);
		d.findViewById(R.id.btn_jobdetail_candidate).performClick();
		Intent i = nextStarted();
		// The page loads are held, so the net page is fetched before the switch to sns and handled after it.
		final List<Runnable> held = new ArrayList<Runnable>();
		// Every AsyncTask's background work is queued in held instead of running, so the test
		// decides when each runs.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		final JobCandidateActivity c = launch(i);
		// This runs the net tab's first load while that tab is still selected.
		held.remove(0).run();
		c.findViewById(R.id.btn_jobcandidate_sns).performClick();
		// Idling hands over the net reply after the switch. The loading view staying visible shows
		// that reply was not shown on the sns tab.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, c.findViewById(R.id.view_loading).getVisibility());
		// Only the sns load's own reply then fills the list.
		held.remove(0).run();
		ListView list = (ListView) c.findViewById(R.id.list_view);
		waitRows(list, 1);
		assertEquals("Kevin Zhang", text(row(list, 0), R.id.tx_collectItem_name));
		// The normal executor is restored, so later loads run without the test.
		ShadowPausedAsyncTask.overrideExecutor(null);
		server.stop();
		c.findViewById(R.id.btn_jobcandidate_net).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return c.findViewById(R.id.view_load_fail).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void reportLoadsMyAndTeamCounts() throws Exception {
		View v = open(4);
		WebView web = (WebView) v.findViewById(R.id.report_webView);
		// The URL is read right after open, with no wait, so the report page is expected to load
		// while the fragment is set up.
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("https://" + host + "/waps/wapreport_ajaxAppReport.do?id=1&myJob=myJob&queryAll=", url);
		// The page is fetched directly to check its content: 14 jobs for the admin's own report.
		assertTrue(fetch(url).contains("<tr><td>职位总数</td><td>14</td></tr>"));
		click(v, R.id.btn_report_term);
		url = shadowOf(web).getLastLoadedUrl();
		// The term button reloads with queryAll set, and the team total is 20.
		assertTrue(url.endsWith("&queryAll=queryAll"));
		assertTrue(fetch(url).contains("<tr><td>职位总数</td><td>20</td></tr>"));
	}
}

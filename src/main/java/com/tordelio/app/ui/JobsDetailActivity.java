/*
 * Detail screen for one Job received as the "data_0" Parcelable extra. onCreate fills the views
 * from that object and starts a background thread that fetches the question count; the status
 * button and the mail share also make their JobDao calls on new threads. Results come back through
 * Handlers created while the activity is constructed on the main thread, so the view updates run
 * there. The job object is shared state: statusHandler changes its status, and showOperator
 * redraws the button from it.
 */
package com.tordelio.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordelio.app.R;
import com.tordelio.app.biz.JobDao;
import com.tordelio.app.entity.Company;
import com.tordelio.app.entity.Job;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.entity.User;
import com.tordelio.app.ui.base.BaseActivity;
import com.tordelio.app.utils.AuthSessionHolder;
import com.tordelio.app.utils.DateUtil;
import com.tordelio.app.utils.IntentUtil;
import com.umeng.analytics.MobclickAgent;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 职位详细：职位信息、候选人、问题、分享和关闭/开放职位
 */
public class JobsDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set once in onCreate. Its status is then changed in place by statusHandler, so later clicks
	 * see the new state.
	 */
	private Job job;

	private TextView detailTitle;
	private ImageView imgGoHome;
	private Button btn_details_operator;

	private TextView tv_jobdetail_title;
	private TextView tv_jobdetail_location;
	private TextView tv_jobdetail_industry;
	private TextView tv_jobdetail_function;
	private TextView tv_jobdetail_salary;
	private TextView tv_jobdetail_jobType;
	private TextView tv_jobdetail_updateTime;
	private TextView tv_jobdetail_counts;
	private TextView tv_jobdetail_description;

	private Button btn_jobdetail_candidate;
	private Button btn_jobdetail_question;
	private Button btn_jobdetail_share;

	/**
	 * 问题数量：data 为该职位的问题数
	 */
	private Handler questionNumHandler = new Handler() {
		// Example: a reply with retCode "0" and data "3" sets the label to 问题(3). Any other code,
		// or a parse error caught below, leaves the label as laid out.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!Thread.currentThread().isInterrupted()) {
				try {
					String response = msg.getData().getString("response");
					ObjectMapper mObjectMapper = new ObjectMapper();
					ResponseObject responseObject = mObjectMapper.readValue(
							response, new TypeReference<ResponseObject>() {
							});
					if (responseObject.getRetCode().equals("0")) {
						btn_jobdetail_question.setText("问题("
								+ responseObject.getData() + ")");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 关闭/开放职位：成功时改变职位状态和按钮文字，服务器的提示总是显示
	 */
	private Handler statusHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!Thread.currentThread().isInterrupted()) {
				try {
					Bundle bundleData = msg.getData();
					String response = bundleData.getString("response");
					String oper = bundleData.getString("oper");
					ObjectMapper mObjectMapper = new ObjectMapper();
					ResponseObject responseObject = mObjectMapper.readValue(
							response, new TypeReference<ResponseObject>() {
							});
					if (responseObject.getRetCode().equals("0")) {
						// The operation is read from the message, not from job, so the new status
						// follows the request that was sent: "close" sets "2", and anything else
						// sets "1".
						if ("close".equals(oper)) {
							job.setStatus("2");
						} else {
							job.setStatus("1");
						}
						// Redrawing the button makes its label match the new status, so the next
						// click sends the opposite operation.
						showOperator();
					}
					showShortToast(responseObject.getRetMsg());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 5 转发成功，6 转发失败
	 */
	private Handler shareHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 5:
					showLongToast("转发mail成功!");
					break;
				case 6:
					showLongToast("转发mail失败!");
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_detail);
		// Callers must put the Job under "data_0"; initData and every handler use job without a
		// null check.
		job = (Job) getIntent().getParcelableExtra("data_0");

		// initControl must run first, because initData and showOperator write into the views it
		// looks up.
		initControl();
		initData();
		getJobQuestionNum();
	}

	private void initControl() {
		detailTitle = (TextView) findViewById(R.id.details_textview_title);
		detailTitle.setText("职位详细");
		imgGoHome = (ImageView) findViewById(R.id.details_imageview_gohome);
		imgGoHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JobsDetailActivity.this.finish();
			}
		});
		btn_details_operator = (Button) findViewById(R.id.btn_details_operator);
		btn_details_operator.setOnClickListener(this);

		tv_jobdetail_title = (TextView) findViewById(R.id.tv_jobdetail_title);
		tv_jobdetail_location = (TextView) findViewById(R.id.tv_jobdetail_location);
		tv_jobdetail_industry = (TextView) findViewById(R.id.tv_jobdetail_industry);
		tv_jobdetail_function = (TextView) findViewById(R.id.tv_jobdetail_function);
		tv_jobdetail_salary = (TextView) findViewById(R.id.tv_jobdetail_salary);
		tv_jobdetail_jobType = (TextView) findViewById(R.id.tv_jobdetail_jobType);
		tv_jobdetail_updateTime = (TextView) findViewById(R.id.tv_jobdetail_updateTime);
		tv_jobdetail_counts = (TextView) findViewById(R.id.tv_jobdetail_counts);
		tv_jobdetail_description = (TextView) findViewById(R.id.tv_jobdetail_description);

		btn_jobdetail_candidate = (Button) findViewById(R.id.btn_jobdetail_candidate);
		btn_jobdetail_candidate.setOnClickListener(this);
		btn_jobdetail_question = (Button) findViewById(R.id.btn_jobdetail_question);
		btn_jobdetail_question.setOnClickListener(this);
		btn_jobdetail_share = (Button) findViewById(R.id.btn_jobdetail_share);
		btn_jobdetail_share.setOnClickListener(this);
	}

	private void initData() {
		tv_jobdetail_title.setText(job.getTitle());
		tv_jobdetail_location.setText(job.getLocation());
		tv_jobdetail_industry.setText(job.getIndustry());
		tv_jobdetail_function.setText(job.getFunction());
		tv_jobdetail_salary.setText(job.getSalary());
		tv_jobdetail_jobType.setText(job.getJobType());
		tv_jobdetail_updateTime.setText(job.getUpdateTime());
		// Example: 12 views and 3 applications show as "浏览: 12  申请: 3".
		tv_jobdetail_counts.setText("浏览: " + job.getViewCounts() + "  申请: "
				+ job.getApplyCounts());
		tv_jobdetail_description.setText(job.getDescription());
		// showOperator runs here and again after each successful status change, so the button
		// always tracks job.getStatus().
		showOperator();
	}

	/**
	 * 开放的职位可关闭，关闭的职位可重新开放，草稿没有此操作
	 */
	private void showOperator() {
		if ("1".equals(job.getStatus())) {
			btn_details_operator.setVisibility(View.VISIBLE);
			btn_details_operator.setText("关闭职位");
		} else if ("2".equals(job.getStatus())) {
			btn_details_operator.setVisibility(View.VISIBLE);
			btn_details_operator.setText("开放职位");
		} else {
			btn_details_operator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_details_operator:
			// For a status other than "1" or "2", nothing is sent; showOperator already hides the
			// button in that case.
			if ("1".equals(job.getStatus())) {
				updateJobStatus("close");
			} else if ("2".equals(job.getStatus())) {
				updateJobStatus("open");
			}
			break;
		case R.id.btn_jobdetail_candidate:
			// The candidate and question screens are both opened with this same job object.
			IntentUtil.start_activity_obj(this, JobCandidateActivity.class, job);
			break;
		case R.id.btn_jobdetail_question:
			IntentUtil.start_activity_obj(this, JobQuestionActivity.class, job);
			break;
		case R.id.btn_jobdetail_share:
			// Share opens the options menu from onCreateOptionsMenu; choosing 邮箱 there leads to
			// showMailDialog.
			openOptionsMenu();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids Menu.FIRST + 1 and Menu.FIRST + 2 must match the cases in
		// onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "邮箱").setIcon(
				R.drawable.logo_email);
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, "关闭").setIcon(
				R.drawable.img_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			showMailDialog();
			return true;
		case Menu.FIRST + 2:
			// 关闭 only consumes the selection, so the menu closes with no further action.
			return true;
		}
		// Ids not handled here fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 职位邮箱分享对话框
	 */
	private void showMailDialog() {
		// User and company come from the session holder and are used below without null checks, so
		// this dialog requires a session that holds both.
		User user = (User) AuthSessionHolder.getHolder().getObject(
				"currentUser");
		Company company = (Company) AuthSessionHolder.getHolder().getObject(
				"currentCompany");
		LayoutInflater inflaterUpd = LayoutInflater.from(this);
		View view = inflaterUpd.inflate(R.layout.transfer_mail, null);
		final EditText toMailEdit = (EditText) view
				.findViewById(R.id.et_transfermail);
		final EditText fromPersonEdit = (EditText) view
				.findViewById(R.id.et_transfermail_from);
		final EditText contentEdit = (EditText) view
				.findViewById(R.id.et_transfermail_content);
		final EditText subjectEdit = (EditText) view
				.findViewById(R.id.et_transfermail_subject);
		// 标题
		subjectEdit.setText(job.getTitle() + "-" + company.getCname());
		// 转发
		toMailEdit.setText(user.getUsername());
		fromPersonEdit.setText(company.getCname());
		// 内容
		String content = "";
		// The body is only a prefill. Whatever the four fields hold when 确定 is pressed is sent,
		// including any edits between the markers.
		content = "您好：\n\n";
		content += "     这是 " + company.getCname() + " 正在招聘的职位，请查看: \n";
		content += "----以下内容无需编辑-开始----\n";
		content += "    职位： " + job.getTitle() + "\n";
		content += "    地点： " + job.getLocation() + "\n";
		content += "    行业： " + job.getIndustry() + "\n";
		content += "    职能： " + job.getFunction() + "\n";
		content += "    薪资： " + job.getSalary() + "\n";
		content += "    类型： " + job.getJobType() + "\n";
		content += " ----以上内容无需编辑-结束----\n";
		content += " 签名： " + user.getUserName() + "\n";
		content += "  " + company.getCname() + "\n";
		content += "  " + DateUtil.getCurrentDate() + "\n";
		contentEdit.setText(content);
		new AlertDialog.Builder(this).setTitle("职位邮箱分享").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String toMail = toMailEdit.getText().toString();
						String content = contentEdit.getText().toString();
						String subject = subjectEdit.getText().toString();
						String from = fromPersonEdit.getText().toString();
						// The Long id is turned into text by concatenation, so 42 becomes "42".
						transferJobToMail(toMail, job.getJobId() + "", content,
								subject, from);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 获取职位的问题数量
	 */
	private void getJobQuestionNum() {
		// The network call runs off the main thread. The raw reply goes to questionNumHandler as
		// "response" in the message Bundle.
		new Thread() {
			public void run() {
				try {
					JobDao jobDao = new JobDao(JobsDetailActivity.this);
					String jsonResponse = jobDao.getJobQuestionNum(job
							.getJobId() + "");
					// obtainMessage takes a pooled Message already aimed at this handler.
					Message handleMsg = questionNumHandler.obtainMessage();
					Bundle bundleData = new Bundle();
					bundleData.putString("response", jsonResponse);
					handleMsg.setData(bundleData);
					questionNumHandler.sendMessage(handleMsg);
				} catch (Exception e) {
					// If the call fails, no message is sent and the question button keeps its
					// layout text.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 关闭(close)或开放(open)职位
	 */
	private void updateJobStatus(final String oper) {
		new Thread() {
			public void run() {
				try {
					JobDao jobDao = new JobDao(JobsDetailActivity.this);
					String jsonResponse = jobDao.updateJobStatus(job.getJobId()
							+ "", oper);
					Message handleMsg = statusHandler.obtainMessage();
					Bundle bundleData = new Bundle();
					bundleData.putString("response", jsonResponse);
					// The operation travels with the reply, so statusHandler can set the matching
					// status without reading the button.
					bundleData.putString("oper", oper);
					handleMsg.setData(bundleData);
					statusHandler.sendMessage(handleMsg);
				} catch (Exception e) {
					// If the call fails, no message is sent: there is no toast and the status
					// stays unchanged.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 转发职位到mail
	 */
	private void transferJobToMail(final String toMail, final String jobId,
			final String content, final String subject, final String from) {
		new Thread() {
			public void run() {
				try {
					JobDao jobDao = new JobDao(JobsDetailActivity.this);
					String jsonResponse = jobDao.transferJobToMail(toMail,
							jobId, content, subject, from);
					// Parsing happens on this worker thread, and only the outcome code 5 or 6
					// crosses to the main thread.
					ObjectMapper mObjectMapper = new ObjectMapper();
					ResponseObject responseObject = mObjectMapper.readValue(
							jsonResponse, new TypeReference<ResponseObject>() {
							});
					if (responseObject.getRetCode().equals("0")) {
						shareHandler.sendEmptyMessage(5);
					} else {
						shareHandler.sendEmptyMessage(6);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions are also reported as code 6, so every attempt ends in exactly one
					// toast.
					shareHandler.sendEmptyMessage(6);
				}
			}
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Page start and resume are recorded with the analytics agent; any error there is
			// caught so it cannot stop the screen from resuming.
			MobclickAgent.onPageStart("JobsDetailActivity");
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// The page name matches the one given in onResume, so the agent can pair the start and
			// end of this page.
			MobclickAgent.onPageEnd("JobsDetailActivity");
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

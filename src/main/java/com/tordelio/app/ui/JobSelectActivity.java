/*
 * Shows the current user's jobs as a checkbox list and links the ticked ones to the collect entry
 * whose id arrives in the launching intent. onCreate starts MyTask, which fetches the jobs
 * together with the ones already linked and pre-ticks those through selectJobIds. The row
 * checkboxes then add and remove ids in that same set, and the finish button sends a copy of it to
 * the server on a plain thread. The answer comes back to the main thread through
 * connectStatusHandler, which closes the screen on success.
 */
package com.tordelio.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordelio.app.R;
import com.tordelio.app.biz.BaseDao;
import com.tordelio.app.biz.CollectDao;
import com.tordelio.app.biz.JobDao;
import com.tordelio.app.config.Constants;
import com.tordelio.app.entity.CollectJob;
import com.tordelio.app.entity.Job;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.ui.base.BaseActivity;
import com.tordelio.app.utils.AuthSessionHolder;
import com.tordelio.app.utils.CommonUtil;
import com.tordelio.app.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;

public class JobSelectActivity extends BaseActivity implements XListView.IXListViewListener,
	View.OnClickListener {
	/**
	 * Read from AuthSessionHolder under the key "mainActivity" in onCreate and handed to JobDao
	 * and CollectDao as their constructor argument.
	 */
	private MainActivity mActivity;
	private String mTitle;
	private Integer pageSize;// 每页条数
	private Integer pageNo;// 页码
	/**
	 * Overwritten with the reply's totalSize on each successful load; onLoadMore reads it together
	 * with pageSize.
	 */
	private Integer totalSize;
	private TextView detailTitle;
	private Button btn_jobselect_finish;
	private ImageView imgGoHome;
	protected XListView listview;
	LayoutInflater mInflater;
	private MyAdapter mAdapter;
	private LinearLayout loadLayout, loadFaillayout;
	ObjectMapper mMapper = new ObjectMapper();
	private String keyword;
	private String collectId;
	/**
	 * Ids of ticked jobs kept as strings built as "" + jobId, so job 42 becomes "42". Load fills
	 * it with the already linked jobs and the row checkboxes change it; since it is a set, adding
	 * an id twice keeps one entry.
	 */
	private Set<String> selectJobIds = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_multi_select);
		mInflater = LayoutInflater.from(this);
		pageSize = Constants.DEFAULT_PAGE_SIZE;
		pageNo = Constants.DEFAULT_PAGE_NO;
		totalSize = 0;
		mActivity = (MainActivity) AuthSessionHolder.getHolder().getObject("mainActivity");
		Intent i = getIntent();
		String username = i.getStringExtra("username");
		collectId = i.getStringExtra("collectId");
		// With no "username" extra, string concatenation puts the text "null" into the title.
		mTitle = "选择关联职位(" + username + ")";
		detailTitle = (TextView) findViewById(R.id.details_textview_title);
		detailTitle.setText(this.mTitle);
		imgGoHome = (ImageView) findViewById(R.id.details_imageview_gohome);
		imgGoHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (XListView) findViewById(R.id.list_view);

		// Both pull gestures are off, so the list is filled once by the MyTask started at the end
		// of onCreate.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.setXListViewListener(this);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		loadLayout = (LinearLayout) findViewById(R.id.view_loading);
		loadFaillayout = (LinearLayout) findViewById(R.id.view_load_fail);
		btn_jobselect_finish = (Button) findViewById(R.id.btn_jobselect_finish);
		btn_jobselect_finish.setOnClickListener(this);
		// false marks a first load, so MyTask shows the loading view first and clears the adapter
		// before filling it.
		new MyTask(false).execute();
	}

	@Override
	public void onClick(View v) {
		Integer viewId = v.getId();
		if (viewId.intValue() == R.id.btn_jobselect_finish) {
			// Sends a copy of whatever is ticked at the moment, which can be an empty set; ticks
			// made while the request runs do not touch the set it reads.
			connectCollectToJob(new HashSet<String>(selectJobIds), collectId);
		}
	}

	private void connectCollectToJob(final Set<String> jobs, final String collectId) {
		// The request runs off the main thread and the result goes through connectStatusHandler to
		// the main thread. If the call throws, an empty message (no response) is sent, which the
		// handler reports as a failure.
		new Thread() {
			@Override
			public void run() {
				try {
					CollectDao collectDao = new CollectDao(mActivity);
					String jsonResponse = collectDao.connectCollectToJob(jobs, collectId);
					Message handleMsg = connectStatusHandler.obtainMessage();
					Bundle bundleData = new Bundle();
					bundleData.putString("response", jsonResponse);
					handleMsg.setData(bundleData);
					connectStatusHandler.sendMessage(handleMsg);
				} catch (Exception e) {
					e.printStackTrace();
					connectStatusHandler.sendEmptyMessage(0);
				}

			}
		}.start();
	}

	/**
	 * retCode "0" means the link was saved: toast and close. Any other code shows the server
	 * message and keeps the selection. No response, a parse failure or a null retCode ends in the
	 * catch, which shows a failure toast and keeps the selection.
	 */
	private Handler connectStatusHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			try {
				Bundle bundleData = msg.getData();
				String response = bundleData.getString("response");
				ObjectMapper mObjectMapper = new ObjectMapper();
				ResponseObject responseObject = mObjectMapper.readValue(response,
					new TypeReference<ResponseObject>() {
					});
				String retMsg = responseObject.getRetMsg();
				if (responseObject.getRetCode().equals("0")) {
					showMsg(retMsg);
					finish();
				} else {
					showMsg(retMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMsg("关联职位失败");
			}
		}
	};

	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Holds the jobs in arrival order; getItemId is the row position, and appendToList ignores a
	 * null list and redraws after adding.
	 */
	class MyAdapter extends BaseAdapter {
		List<Job> mList = new ArrayList<Job>();

		public MyAdapter() {
		}

		public void appendToList(List<Job> lists) {
			if (lists == null) {
				return;
			}
			mList.addAll(lists);
			notifyDataSetChanged();
		}

		public void clear() {
			mList.clear();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Job item = mList.get(position);
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.job_multi_select_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_jobsItem_title);
			holder.shortContent = (TextView) convertView.findViewById(R.id.tv_jobsItem_short_content);
			holder.viewCounts = (TextView) convertView.findViewById(R.id.tv_jobsItem_viewCount);
			holder.applyCounts = (TextView) convertView.findViewById(R.id.tv_jobsItem_applyCount);
			holder.updateTime = (TextView) convertView.findViewById(R.id.tv_jobsItem_updateTime);
			holder.jobid = (CheckBox) convertView.findViewById(R.id.cb_jobsItem_jobid);
			// The listener is attached before setChecked below, so restoring a tick reports back
			// to it; that is harmless because the id is already in selectJobIds.
			holder.jobid.setOnCheckedChangeListener(new MyCheckChangeListener(item.getJobId()));
			holder.title.setText(item.getTitle());
			holder.shortContent.setText(item.getLocation() + " / " + item.getIndustry());
			holder.viewCounts.setText(item.getViewCounts().toString());
			holder.applyCounts.setText(item.getApplyCounts().toString());
			holder.updateTime.setText(item.getUpdateTime().toString());
			// The tick comes from selectJobIds rather than the row, so a row redrawn after
			// scrolling shows the choice made earlier.
			if (selectJobIds.contains("" + item.getJobId())) {
				holder.jobid.setChecked(true);
			} else {
				holder.jobid.setChecked(false);
			}
			return convertView;
		}
	}

	class MyCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		private Long jobId;

		MyCheckChangeListener(Long jobId) {
			this.jobId = jobId;
		}

		/**
		 * The contains checks only guard calls that the set would treat the same way anyway:
		 * adding a present id or removing an absent one changes nothing.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				if (!selectJobIds.contains("" + jobId)) {
					selectJobIds.add("" + jobId);
				}
			} else {
				if (selectJobIds.contains("" + jobId)) {
					selectJobIds.remove("" + jobId);
				}
			}
		}
	}

	static class ViewHolder {
		public TextView title;
		public TextView shortContent;
		public TextView viewCounts;
		public TextView applyCounts;
		public TextView updateTime;
		public CheckBox jobid;
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Returns the list header and footer to their idle state and sets the label shown as the last
	 * refresh time.
	 */
	protected void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * Moves the footer to its no-more-data state instead of asking for another page.
	 */
	@Override
	public void onLoadMore() {
		CommonUtil.getMaxPage(totalSize, pageSize);
		// 职位一次全部加载，没有更多数据
		listview.nodataLoadMore();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			MobclickAgent.onPageStart("JobSelectActivity"); // 统计页面
			MobclickAgent.onResume(this); // 统计时长
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPageEnd("JobSelectActivity"); // 统计页面
			MobclickAgent.onPause(this); // 统计时长
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// JOB查询 process
	public class MyTask extends AsyncTask<BaseDao, String, Map<String, Object>> {
		// 异步任务查询标识
		private boolean mMoreQueryFlag;

		public MyTask(boolean moreQueryFlag) {
			mMoreQueryFlag = moreQueryFlag;
		}

		/**
		 * On a first load, the loading view replaces both the list and the failure view until
		 * onPostExecute decides which one to show.
		 */
		@Override
		protected void onPreExecute() {
			if (!mMoreQueryFlag) {
				loadLayout.setVisibility(View.VISIBLE);
				loadFaillayout.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
			}
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(BaseDao... params) {
			// An empty map tells onPostExecute that the load failed, so the reply is stored only
			// when it is not null.
			Map<String, Object> map = new HashMap<String, Object>();

			JobDao jobDao = new JobDao(mActivity);
			// The query is scoped by collectId, and onPostExecute reads two arrays from the reply:
			// the jobs in data and the already linked jobs in data2.
			String jsonResponse = jobDao.getJobList("my", keyword, pageNo, 1000, "0", collectId);
			if (jsonResponse != null) {
				map.put("jsonResponse", jsonResponse);
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);

			// An empty result shows the failure view, but only on a first load, because later
			// loads keep the list on screen.
			if (!result.isEmpty()) {
				if (!mMoreQueryFlag) {
					loadLayout.setVisibility(View.GONE);
					loadFaillayout.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}

				try {
					String response = (String) result.get("jsonResponse");
					// 获取ResponseObject对象的data、data2属性值
					List<Job> list = new ArrayList<Job>();
					ResponseObject responseObject = mMapper.readValue(response,
						new TypeReference<ResponseObject>() {
						});
					// Set before the arrays are parsed, so it keeps the new value even when
					// parsing fails further down.
					totalSize = responseObject.getTotalSize();
					String data = responseObject.getData();

					JSONArray array = new JSONArray(data);
					for (int i = 0; i < array.length(); i++) {
						Job job = mMapper.readValue(array.getString(i), Job.class);
						list.add(job);
					}

					// Each linked job's id goes into selectJobIds, which makes getView show it
					// ticked. If parsing stops partway through, ids added before the error stay in
					// the set.
					String data2 = responseObject.getData2();
					array = new JSONArray(data2);
					for (int i = 0; i < array.length(); i++) {
						CollectJob collectJob = mMapper.readValue(array.getString(i), CollectJob.class);
						selectJobIds.add("" + collectJob.getJobId());
					}

					// The list is replaced on a first load and appended on later loads; a reply
					// that throws before this point leaves the adapter as it was.
					if (!mMoreQueryFlag) {
						mAdapter.clear();
					}
					mAdapter.appendToList(list);
					listview.emptyFootHit();
				} catch (Exception e) {
					e.printStackTrace();
					// An unreadable reply is handled as a failed load.
					onPostExecute(new HashMap<String, Object>());
				}
			} else {
				if (!mMoreQueryFlag) {
					loadLayout.setVisibility(View.GONE);
					loadFaillayout.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}
			}
		}
	}
}

package com.tordelio.app.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordelio.app.R;
import com.tordelio.app.biz.BaseDao;
import com.tordelio.app.biz.JobDao;
import com.tordelio.app.biz.ReportDao;
import com.tordelio.app.config.Constants;
import com.tordelio.app.entity.Job;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.ui.JobsDetailActivity;
import com.tordelio.app.ui.MainActivity;
import com.tordelio.app.utils.CommonUtil;
import com.tordelio.app.utils.IntentUtil;
import com.tordelio.app.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;

/**
 * 职位列表
 * 
 * 
 */
public class JobListFragment extends Fragment implements XListView.IXListViewListener,
		View.OnClickListener {

	private MainActivity mActivity;

	protected XListView listview;

	private String keyword = "";

	private String currentTab;

	private MyAdapter mAdapter;

	private LinearLayout loadLayout;

	private LinearLayout loadFaillayout;

	private Button btn_jobs_my;

	private Button btn_jobs_term;

	private Button btn_jobs_close;

	private TextView tv_jobs_draft;

	private TextView tv_jobs_zaizhao;

	private Button btn_search;

	private EditText et_search_keyword;

	private LinearLayout layout_search_bar;

	private ImageView iv_search_cancel;

	private LinearLayout layout_jobs_statusbar_caogao;

	private LinearLayout layout_jobs_statusbar_zaizhao;

	// 顶部右侧的查询按钮
	private ImageView imgQuery;

	private Integer pageNo;

	private Integer pageSize;

	private Integer totalSize;

	LayoutInflater mInflater;

	ObjectMapper mMapper = new ObjectMapper();

	public JobListFragment() {
		this(null);
	}

	/**
	 * 构造函数
	 * 
	 * @param mainActivity
	 */
	public JobListFragment(MainActivity mainActivity) {
		this.mActivity = mainActivity;
		// 构造时，分页信息初始化
		this.pageSize = Constants.DEFAULT_PAGE_SIZE;
		this.pageNo = Constants.DEFAULT_PAGE_NO;
		// Stays 0 until the first response arrives and sets it from the server's total.
		this.totalSize = 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.jobs, null);

		this.mInflater = inflater;
		this.listview = (XListView) view.findViewById(R.id.list_view);
		this.listview.setPullLoadEnable(true); // 设置为true 可以实现底部翻页
		// Pull-to-refresh is off, so onRefresh only stops the indicators. Only paging at the
		// bottom loads data.
		this.listview.setPullRefreshEnable(false);
		this.listview.setXListViewListener(this);

		// 职位列表的adapter
		this.mAdapter = new MyAdapter();
		this.listview.setAdapter(mAdapter);

		// 点击查看职位详情
		this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one because list position 1 maps to adapter item 0; list row 0 is not
				// a job.
				Job job = (Job) mAdapter.getItem(position - 1);

				IntentUtil.start_activity_obj(mActivity,
						JobsDetailActivity.class, job);
			}
		});

		// loading提示
		this.loadLayout = (LinearLayout) view.findViewById(R.id.view_loading);
		// 加载失败
		this.loadFaillayout = (LinearLayout) view
				.findViewById(R.id.view_load_fail);

		// 我负责的职位Tab
		this.btn_jobs_my = (Button) view.findViewById(R.id.btn_jobs_my);
		this.btn_jobs_my.setOnClickListener(this);

		// 开放职位Tab
		this.btn_jobs_term = (Button) view.findViewById(R.id.btn_jobs_term);
		this.btn_jobs_term.setOnClickListener(this);

		// 关闭职位Tab
		this.btn_jobs_close = (Button) view.findViewById(R.id.btn_jobs_close);
		this.btn_jobs_close.setOnClickListener(this);

		// 职位草稿箱状态栏
		this.tv_jobs_draft = (TextView) view.findViewById(R.id.tv_jobs_draft);
		this.tv_jobs_draft.setOnClickListener(this);

		// 在招职位状态栏
		this.tv_jobs_zaizhao = (TextView) view.findViewById(R.id.tv_jobs_zaizhao);
		this.tv_jobs_zaizhao.setOnClickListener(this);

		// 职位名和负责人查询控件
		this.et_search_keyword = (EditText) view
				.findViewById(R.id.et_search_keyword);
		// 监听回车事件
		this.et_search_keyword.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A non-empty keyword restarts from page 1 and replaces the list. An empty one
				// only shows a toast. Only the key press counts, not its release.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// 回车键点击时，关闭键盘
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
			        imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
			        
			        // 查询key
					String key = et_search_keyword.getText().toString();
					if (key == null || key.equals("")) {
						Toast.makeText(mActivity, "请输入查询关键词！", Toast.LENGTH_SHORT)
								.show();
					} else {
						keyword = key;
						// 查询页码恢复成1
						pageNo = Constants.DEFAULT_PAGE_NO;
						// 无法确定是否向后追加数据显示，所以全部调用fasle
						new MyTask(false).execute();
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// Enter itself.
				return false;
			}
		});
		// 查询按钮
		this.btn_search = (Button) view.findViewById(R.id.btn_search);
		this.btn_search.setOnClickListener(this);

		// 查询取消
		this.iv_search_cancel = (ImageView) view
				.findViewById(R.id.iv_search_cancel);
		this.iv_search_cancel.setOnClickListener(this);

		// 查询条
		this.layout_search_bar = (LinearLayout) view
				.findViewById(R.id.layout_search_bar);

		// 顶部右侧的查询按钮,首页不显示
		imgQuery = (ImageView) mActivity.findViewById(R.id.imageview_above_query);
		// Replaces the listener on the activity's shared query button. Tapping it opens the search
		// bar and hides the button until cancel shows it again.
		imgQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_search_bar.setVisibility(View.VISIBLE);
				imgQuery.setVisibility(View.GONE);
			}
		});
		
		// 默认选中我负责的职位
		this.currentTab = "my";
		// 打开"我负责的职位"列表不可点击
		this.btn_jobs_my.setEnabled(false);

		// 草稿箱职位状态栏
		this.layout_jobs_statusbar_caogao = (LinearLayout) view.findViewById(R.id.layout_jobs_statusbar_caogao);
		// 在招职位状态栏
		this.layout_jobs_statusbar_zaizhao = (LinearLayout) view.findViewById(R.id.layout_jobs_statusbar_zaizhao);
		
		// 初始化我负责的职位列表
		// 加载职位列表数据
		new MyTask(false).execute();

		return view;
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		// 停止刷新
		this.onLoad();
	}

	/**
	 * 停止刷新和加载更多
	 */
	protected void onLoad() {
		this.listview.stopRefresh();
		this.listview.stopLoadMore();
		this.listview.setRefreshTime("刚刚");
	}

	/**
	 * 加载更多数据</br>
	 * 1.判断页码是否超过最大页</br> 2.加载更多数据
	 */
	@Override
	public void onLoadMore() {
		// 判断页码是否超过最大页数
		if (this.pageNo < CommonUtil.getMaxPage(this.totalSize, this.pageSize)) {
			// 页数+1
			this.pageNo++;
			// 加载更多数据
			new MyTask(true).execute();
		} else {
			// 没有更多数据可以显示
			listview.nodataLoadMore();
		}
	}

	/**
	 * pageNo is reset only right before the reload, so an empty search that returns early keeps
	 * the paging of the rows on screen.
	 */
	@Override
	public void onClick(View v) {
		// 控件的ID
		Integer i = v.getId();

		// Cancel clears the keyword and then falls through to the reload below, so the list
		// returns to the unfiltered current tab.
		if (i == R.id.iv_search_cancel) {// 点击查询工具条的取消按钮
			// 隐藏输入键盘
			if (mActivity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {  
				if (mActivity.getCurrentFocus()!=null)
		            ((InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
		    }
			
			// 关键词设置为空
			this.keyword = "";
			// 清空查询输入框
			this.et_search_keyword.setText("");
			// 隐藏查询输入条
			this.layout_search_bar.setVisibility(View.GONE);

			this.imgQuery.setVisibility(View.VISIBLE);

		} else if (i == R.id.btn_search) {// 点击查询工具条的查询按钮
			// 隐藏输入键盘
			if (mActivity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {  
				if (mActivity.getCurrentFocus()!=null)
		            ((InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
		    }
			// 查询key
			String key = this.et_search_keyword.getText().toString();
			// An empty keyword stops here without reloading, so the current rows and keyword stay.
			if (key == null || key.equals("")) {
				Toast.makeText(mActivity, "请输入查询关键词！", Toast.LENGTH_SHORT).show();
				// 终端方法的继续处理
				return;
			}
			this.keyword = key;
		} else {
			// 点击我负责的职位Tab
			if (i == R.id.btn_jobs_my) {
				// currentTab is the filter sent with every request: "my", "term", "close" or
				// "draft".
				this.currentTab = "my";
				this.btn_jobs_my.setEnabled(false);
			} else {
				this.btn_jobs_my.setEnabled(true);
			}
			// 点击开放职位Tab
			if (i == R.id.btn_jobs_term) {
				this.currentTab = "term";
				this.btn_jobs_term.setEnabled(false);
			} else {
				this.btn_jobs_term.setEnabled(true);
			}
			// 点击关闭职位Tab
			if (i == R.id.btn_jobs_close) {
				this.currentTab = "close";
				this.btn_jobs_close.setEnabled(false);
			} else {
				this.btn_jobs_close.setEnabled(true);
			}
			// 点击草稿箱提示条
			if (i == R.id.tv_jobs_draft) {
				// Both status-bar links disable the my-jobs button. Draft becomes its own
				// currentTab, while in-recruitment maps back to "my".
				this.currentTab = "draft";
				this.btn_jobs_my.setEnabled(false);
			} else if (i == R.id.tv_jobs_zaizhao) {// 点击在招职位提示条
				this.currentTab = "my";
				this.btn_jobs_my.setEnabled(false);
			} else {
				// 我负责的职位TAB打开
				this.btn_jobs_my.setEnabled(true);
			}
		}
		// Every path reaching here reloads from page 1 and replaces the rows.
		// 查询页码恢复成1
		this.pageNo = Constants.DEFAULT_PAGE_NO;
		new MyTask(false).execute(new ReportDao());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("JobListFragment"); // 统计页面
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("JobListFragment");
	}

	/**
	 * 职位列表的adapter 类
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * Holds all loaded pages in order. Load-more appends to it, and a fresh query clears it
		 * first.
		 */
		List<Job> mList = new ArrayList<Job>();

		public MyAdapter() {
		}

		public void appendToList(List<Job> lists) {
			if (lists != null) {
				this.mList.addAll(lists);
				notifyDataSetChanged();
			}
		}

		/**
		 * Does not notify the list. The caller follows with appendToList, which notifies even for
		 * an empty page.
		 */
		public void clear() {
			this.mList.clear();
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
			// 动态添加数据的每一项
			Job item = mList.get(position);
			// Rows are recycled through the tag holder, so every field and the status icon must be
			// set on each call.
			ViewHolder holder = null;
			// list列表row模板
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.jobs_item_layout, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_jobsItem_title);
				holder.shortContent = (TextView) convertView
						.findViewById(R.id.tv_jobsItem_short_content);
				holder.viewCounts = (TextView) convertView
						.findViewById(R.id.tv_jobsItem_viewCount);
				holder.applyCounts = (TextView) convertView
						.findViewById(R.id.tv_jobsItem_applyCount);
				holder.updateTime = (TextView) convertView
						.findViewById(R.id.tv_jobsItem_updateTime);
				holder.jobStatus = (ImageView) convertView
						.findViewById(R.id.iv_jobsItem_jobstatus_icon);
				holder.jobOwner = (TextView) convertView
						.findViewById(R.id.tv_jobsItem_jobowner);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(item.getTitle());
			holder.shortContent.setText(item.getLocation() + " / " + item.getIndustry());
			holder.viewCounts.setText(item.getViewCounts().toString());
			holder.applyCounts.setText(item.getApplyCounts().toString());
			holder.updateTime.setText(item.getUpdateTime().toString());

			// 关闭的职位显示icon
			if (item.getStatus().equals("2")) {
				// Status "2" shows the closed icon. Both branches set visibility, so a recycled
				// row never keeps an icon from a job it showed before.
				holder.jobStatus.setVisibility(View.VISIBLE);
			} else {
				holder.jobStatus.setVisibility(View.GONE);
			}

			holder.jobOwner.setText("by: " + item.getUserName());
			return convertView;
		}

	}

	static class ViewHolder {
		public TextView title;
		public TextView shortContent;
		public TextView viewCounts;
		public TextView applyCounts;
		public TextView updateTime;
		public ImageView jobStatus;
		public TextView jobOwner;
	}

	/**
	 * Each instance runs once. With true it appends the next page below the existing rows. With
	 * false it shows the loading view and replaces the rows.
	 */
	public class MyTask extends AsyncTask<BaseDao, String, Map<String, Object>> {

		// 是否有缓存
		private boolean mUseCache;

		// 是否要向后追加数据显示
		private boolean mMoreQueryFlag;

		// 创建任务时的查询条件
		private String mCurrentTab = currentTab, mKeyword = keyword;
		private Integer mPageNo = pageNo;
		
		public MyTask(boolean moreQueryFlag) {
			this.mMoreQueryFlag = moreQueryFlag;
		}

		// 该方法运行在UI线程当中,并且运行在UI线程当中 可以对UI空间进行设置
		@Override
		protected void onPreExecute() {
			// 加载数据前提示“加载中...
			if (!this.mMoreQueryFlag) {
				// Only a full reload hides the list and both status bars; a load-more keeps the
				// current rows on screen.
				loadLayout.setVisibility(View.VISIBLE);
				loadFaillayout.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				layout_jobs_statusbar_caogao.setVisibility(View.GONE);
				layout_jobs_statusbar_zaizhao.setVisibility(View.GONE);
			}
			super.onPreExecute();
		}
		
		/**
		 * Fetches the tab, keyword and page taken when the task was created, so a click in between
		 * does not change what is fetched.
		 */
		@Override
		protected Map<String, Object> doInBackground(BaseDao... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// 初始化JobDao
			JobDao jobDao = new JobDao(mActivity);
			
			// 调用getJobList取得数据
			String jsonResponse = jobDao.getJobList(mCurrentTab, mKeyword,
					mPageNo, Constants.DEFAULT_PAGE_SIZE, "0", null);
			
			// 请求失败时map为空
			if (jsonResponse != null) {
				map.put("jsonResponse", jsonResponse);
			}
			return map;
		}

		// 运行在UI线程当中，可以对UI控件进行设置
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (result.isEmpty()) {// 加载失败
				if (!this.mMoreQueryFlag) {
					loadLayout.setVisibility(View.GONE);
					loadFaillayout.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				} else {
					// 加载更多失败，页码退回，可以再次加载
					pageNo--;
					mHandler.sendEmptyMessage(1);
				}
			} else {// 加载成功
				if (!this.mMoreQueryFlag) {
					loadLayout.setVisibility(View.GONE);
					loadFaillayout.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				// 解析数据
				try {
					// Json数据
					String response = (String) result.get("jsonResponse");

					// 解析到的职位列表
					List<Job> list = new ArrayList<Job>();

					// A parse error is handled as a failed load (see the catch below).
					ResponseObject responseObject = mMapper.readValue(
							response, new TypeReference<ResponseObject>() {
							});
					
					// 取得数据
					String data = responseObject.getData();

					// json格式数据
					JSONArray array = new JSONArray(data);
					for (int k = 0; k < array.length(); k++) {
						Job job = mMapper.readValue(array.getString(k),
								Job.class);
						list.add(job);
					}
					
					// 取得总数（解析成功后才更新）
					totalSize = responseObject.getTotalSize();

					// 不向后追加直接显示
					if (!this.mMoreQueryFlag) {
						// Clearing only after a successful parse means a failed reload leaves the
						// previous rows in the adapter.
						mAdapter.clear();
					}
					
					mAdapter.appendToList(list);
					
					// 显示职位状态栏信息
					if ("my".equals(currentTab)) {
						// The "my" tab shows the draft bar and "draft" shows the in-recruitment
						// bar, each with data3 as the count. onPreExecute hid both bars for a full
						// reload.
						layout_jobs_statusbar_caogao.setVisibility(View.VISIBLE);
						tv_jobs_draft.setText("职位草稿箱（" + responseObject.getData3() + "）");
					} else if ("draft".equals(currentTab)) {
						layout_jobs_statusbar_zaizhao.setVisibility(View.VISIBLE);
						tv_jobs_zaizhao.setText("在招职位（" + responseObject.getData3() + "）");
					}
					
					// More pages exist while the total exceeds the rows fetched so far. With a
					// total of 45 and a page size of 20, page 2 gives 45 > 40, so more remain.
					// Page 3 gives 45 > 60, which is false, so there are no more.
					if (!(totalSize == 0)
							&& totalSize > pageNo * Constants.DEFAULT_PAGE_SIZE) {
						// 显示更多
						mHandler.sendEmptyMessage(1);
					} else {
						// 显示无更多
						mHandler.sendEmptyMessage(0);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					// 解析失败按加载失败处理
					onPostExecute(new HashMap<String, Object>());
				}
			}
		}
	}

	// 用于控制列表加载状态的更新
	private Handler mHandler = new Handler() {
		// The field initializer runs at construction, so the handler is bound to the looper of the
		// constructing thread. IndexFragment constructs this fragment inside a click handler,
		// which runs on the main thread.
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// Marks the footer as having no more data.
				case 0:// 没有更多数据
					listview.nodataLoadMore();
					break;

				// Stops the load-more indicator so the next page can be requested.
				case 1:
					onLoad();
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}

	};
}

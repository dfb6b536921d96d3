/*
 * Shows the candidates for one job, passed in the intent, in a paged list with two tabs: "net"
 * lists Candidate records from CandidateDao and "sns" lists Collect records from CollectDao.
 * Opening the screen or pressing a tab button starts a MyTask on the first page. The task fetches
 * in the background, then on the UI thread parses the JSON reply into entities that MyAdapter
 * renders with a row layout chosen by currentTab. Scrolling to the end calls onLoadMore, which
 * advances pageNo and appends the next page while totalSize says more rows exist. currentTab,
 * pageNo and totalSize are shared by the click handlers, the task and the adapter, and tapping a
 * row opens a detail screen.
 */
package com.tordelio.app.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordelio.app.R;
import com.tordelio.app.biz.BaseDao;
import com.tordelio.app.biz.CandidateDao;
import com.tordelio.app.biz.CollectDao;
import com.tordelio.app.config.Constants;
import com.tordelio.app.entity.Candidate;
import com.tordelio.app.entity.Collect;
import com.tordelio.app.entity.Job;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.entity.User;
import com.tordelio.app.ui.base.BaseActivity;
import com.tordelio.app.utils.AuthSessionHolder;
import com.tordelio.app.utils.CommonUtil;
import com.tordelio.app.utils.ImageUtil;
import com.tordelio.app.utils.IntentUtil;
import com.tordelio.app.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;

/**
 * 岗位 根据关键词查询candidate所有简历列表。
 */
public class JobCandidateActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	/** 页面标题 */
	private String mTitle;
	/** 返回首页 */
	private ImageView imgGoHome;
	/** 详细上方标题 */
	private TextView detailTitle;
	/** listView */
	protected XListView listview;
	/** 加载中进度 */
	private LinearLayout loadLayout;
	/** 加载失败panel */
	private LinearLayout loadFaillayout;
	/** 每页记录数 */
	private Integer pageSize;
	/** 当前页码 */
	private Integer pageNo;
	/** 总数 */
	private Integer totalSize;

	/** 脉络网，微简历 */
	private Button btn_jobcandidate_net, btn_jobcandidate_sns;
	/** 当前TAB */
	private String currentTab;

	/**
	 * Shared by every MyTask and reused for each reply that is parsed.
	 */
	ObjectMapper mMapper = new ObjectMapper();
	LayoutInflater mInflater;
	private MyAdapter mAdapter;
	/**
	 * Only assigned here, so every query sends an empty keyword.
	 */
	private String keyword = "";
	private Job job;
	/**
	 * Taken from AuthSessionHolder and used, instead of this activity, as the context for starting
	 * the detail screens.
	 */
	private MainActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.job_candidates);
		mInflater = LayoutInflater.from(this);
		// Paging starts at the default page with no known total; totalSize stays 0 until a reply
		// parses.
		pageSize = Constants.DEFAULT_PAGE_SIZE;
		pageNo = Constants.DEFAULT_PAGE_NO;
		totalSize = 0;

		// The main activity must have been stored under "mainActivity" beforehand; it is only used
		// when a row is tapped.
		mActivity = (MainActivity) AuthSessionHolder.getHolder().getObject(
				"mainActivity");

		// The job comes as a Parcelable under "data_0"; its title and id are read without a null
		// check, so the caller must supply it.
		job = (Job) this.getIntent().getParcelableExtra("data_0");

		detailTitle = (TextView) this.findViewById(R.id.details_textview_title);
		mTitle = "候选人(" + job.getTitle() + ")";
		detailTitle.setText(mTitle);

		imgGoHome = (ImageView) findViewById(R.id.details_imageview_gohome);
		imgGoHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JobCandidateActivity.this.finish();
			}
		});

		listview = (XListView) findViewById(R.id.list_view);
		// 上拉加载更多
		listview.setPullLoadEnable(true);
		// 下拉刷新
		listview.setPullRefreshEnable(false);
		// Load-more events come back to onLoadMore; onRefresh is wired too, though pull refresh is
		// off.
		listview.setXListViewListener(this);

		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到简历详细
				if ("net".equals(currentTab)) {
					// The clicked position is shifted down by one before indexing the adapter, so
					// position 1 maps to the first loaded record.
					Candidate candi = (Candidate) mAdapter
							.getItem(position - 1);
					try {
						// The whole Candidate is serialized to JSON and handed over as the
						// "candidateJson" string extra; if serialization throws, the trace is
						// printed and no screen opens.
						ObjectMapper objectMapper = new ObjectMapper();
						String candiStr = objectMapper
								.writeValueAsString(candi);
						IntentUtil.start_activity(
								mActivity,
								CandidateDetailActivity.class,
								new BasicNameValuePair("title", "候选人详细"),
								new BasicNameValuePair("currentTab", currentTab),
								new BasicNameValuePair("candidateJson",
										candiStr));
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if ("sns".equals(currentTab)) {
					Collect collect = (Collect) mAdapter
							.getItem(position - 1);

					// Only type ids 2, 3 and 4 open a screen; type 1 and any other id fall to
					// default and the tap does nothing.
					switch (collect.getTypeId().intValue()) {
					case 2: // LinkedIn
						// LinkedIn records open a full web view on the public profile URL, with
						// each profile field also passed as its own extra.
						IntentUtil
								.start_activity(
										mActivity,
										DetailWebviewFullActivity.class,
										new BasicNameValuePair("from",
												"snsCollect"),
										new BasicNameValuePair("collectId", ""
												+ collect.getCollectId()),
										new BasicNameValuePair("title",
												"LinkedIn Profile"),
										new BasicNameValuePair("webUrl",
												collect
														.getLinkedin_publicProfileUrl()),
										new BasicNameValuePair("linkedin_id",
												collect.getLinkedin_id()),

										new BasicNameValuePair(
												"linkedin_firstname",
												collect.getLinkedin_firstname()),
										new BasicNameValuePair(
												"linkedin_lastname",
												collect.getLinkedin_lastName()),
										new BasicNameValuePair(
												"linkedin_headline",
												collect.getLinkedin_headline()),
										new BasicNameValuePair(
												"linkedin_industry",
												collect.getLinkedin_industry()),

										new BasicNameValuePair(
												"linkedin_pictureUrl",
												collect.getLinkedin_pictureUrl()),
										new BasicNameValuePair(
												"linkedin_publicProfileUrl",
												collect.getLinkedin_publicProfileUrl()),

										new BasicNameValuePair(
												"linkedin_distance",
												collect.getLinkedin_distance()));
						break;
					case 3: // 腾讯微博
						// A null head URL becomes an empty string; otherwise "/100" is appended,
						// the same rule getView uses for the row thumbnail.
						String headPicUrl = collect.getTx_head() == null ? ""
								: collect.getTx_head() + "/100";
						IntentUtil
								.start_activity(
										mActivity,
										SnsPersonActivity.class,
										new BasicNameValuePair("title", "腾讯博主详细"),
										new BasicNameValuePair("from",
												"snsCollect"),
										new BasicNameValuePair("collectId", ""
												+ collect.getCollectId()),
										new BasicNameValuePair("username",
												collect.getTx_nick()),
										new BasicNameValuePair("headerPic",
												headPicUrl),
										new BasicNameValuePair("weibo_num",
												"未知"),
										new BasicNameValuePair("fans_num",
												collect.getTx_fansnum()),
										new BasicNameValuePair("focus_num",
												collect.getTx_idolnum()),
										new BasicNameValuePair("location",
												collect.getTx_location()),
										new BasicNameValuePair("description",
												collect.getTx_tag()));
						break;
					case 4:// 新浪微博
						IntentUtil
								.start_activity(
										mActivity,
										SnsPersonActivity.class,
										new BasicNameValuePair("title", "新浪博主详细"),
										new BasicNameValuePair("from",
												"snsCollect"),
										new BasicNameValuePair("collectId", ""
												+ collect.getCollectId()),
										new BasicNameValuePair("username",
												collect.getSina_screen_name()),
										new BasicNameValuePair(
												"headerPic",
												collect.getSina_profile_image_url()),
										new BasicNameValuePair(
												"weibo_num",
												collect.getSina_statuses_count()),
										new BasicNameValuePair(
												"fans_num",
												collect.getSina_followers_count()),
										new BasicNameValuePair(
												"focus_num",
												collect.getSina_friends_count()),
										new BasicNameValuePair(
												"location",
												collect.getSina_location()),
										new BasicNameValuePair(
												"description",
												collect.getSina_description()));
						break;
					default:
						break;
					}
				}
			}
		});
		// 加载中位置初始化
		loadLayout = (LinearLayout) findViewById(R.id.view_loading);
		// 下载失败
		loadFaillayout = (LinearLayout) findViewById(R.id.view_load_fail);
		// 网站简历，微简历
		btn_jobcandidate_net = (Button) findViewById(R.id.btn_jobcandidate_net);
		btn_jobcandidate_net.setOnClickListener(this);
		btn_jobcandidate_sns = (Button) findViewById(R.id.btn_jobcandidate_sns);
		btn_jobcandidate_sns.setOnClickListener(this);
		// The screen opens on the net tab, with its button disabled so it reads as selected, and
		// the first page is fetched with a full reload.
		currentTab = "net";

		btn_jobcandidate_net.setEnabled(false);

		new MyTask(false).execute();
	}

	@Override
	public void onClick(View v) {
		// Both tab buttons share this handler. The pressed one becomes currentTab and is disabled,
		// and the other is enabled again. For example, pressing sns enables net in the first
		// branch and sets currentTab to "sns" in the second.
		pageNo = Constants.DEFAULT_PAGE_NO;
		Integer viewId = v.getId();
		if (viewId == R.id.btn_jobcandidate_net) {
			currentTab = "net";
			btn_jobcandidate_net.setEnabled(false);
		} else {
			btn_jobcandidate_net.setEnabled(true);
		}
		if (viewId == R.id.btn_jobcandidate_sns) {
			currentTab = "sns";
			btn_jobcandidate_sns.setEnabled(false);
		} else {
			btn_jobcandidate_sns.setEnabled(true);
		}
		// currentTab is set before the task is built, because MyTask copies it into mTab at
		// construction.
		new MyTask(false).execute();
	}

	/**
	 * 结束刷新和加载更多状态
	 */
	protected void onLoad() {
		// Stops both header and footer indicators; called after each finished page and after a
		// failed load-more.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Pull refresh is disabled in onCreate, so this only resets the indicators and fetches
		// nothing.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// CommonUtil.getMaxPage turns totalSize and pageSize into the last page number. pageNo is
		// incremented before the task starts, so doInBackground reads the new page.
		if (pageNo < CommonUtil.getMaxPage(totalSize, pageSize)) {
			pageNo++;
			new MyTask(true).execute();
		} else {
			listview.nodataLoadMore();
		}
	}

	/**
	 * Called when a thumbnail finishes loading. The row's ImageView is looked up with the image
	 * path as its tag. If no view in the list carries that tag now, findViewWithTag returns null,
	 * and the exception is caught and logged instead of the bitmap being set.
	 */
	ImageUtil.ImageCallback imageCallback = new ImageUtil.ImageCallback() {

		@Override
		public void loadImage(Bitmap bImage, String imagePath) {
			try {
				ImageView imageViewByTag = (ImageView) listview
						.findViewWithTag(imagePath);
				imageViewByTag.setImageBitmap(bImage);
			} catch (NullPointerException e) {
				Log.e("error", "ImageView = null");
			}
		}
	};

	/**
	 * The task keeps the tab that was current when it was created and queries that tab; a reply
	 * that arrives after the user switched to the other tab is dropped.
	 */
	public class MyTask extends AsyncTask<BaseDao, String, Map<String, Object>> {
		/** true更多查询，false重新查询 **/
		private boolean mMoreQueryFlag;
		/** 创建任务时的TAB */
		private String mTab = currentTab;

		/**
		 * With true the next page is appended under the visible list; with false the list is
		 * replaced and the loading panel shows meanwhile.
		 */
		public MyTask(boolean moreQueryFlag) {
			this.mMoreQueryFlag = moreQueryFlag;
		}

		@Override
		protected void onPreExecute() {

			// A load-more keeps the list on screen while the footer works; only a full reload
			// swaps in the loading panel.
			if (!mMoreQueryFlag) {
				loadLayout.setVisibility(View.VISIBLE);
				loadFaillayout.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
			}
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(BaseDao... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The map stays empty when the request failed (null reply) or the tab is neither "net"
			// nor "sns".
			if ("net".equals(mTab)) {
				// pageNo, keyword and job are read from the activity on the background thread when
				// the request runs; the job id is sent as a string.
				CandidateDao candiDao = new CandidateDao(
						JobCandidateActivity.this);
				String jsonResult = candiDao.getCandidateList("job", keyword,
						pageNo, "" + job.getJobId());
				if (jsonResult != null) {
					map.put("jsonResponse", jsonResult);
				}
			} else if ("sns".equals(mTab)) {
				CollectDao collectDao = new CollectDao(
						JobCandidateActivity.this);
				String jsonResult = collectDao.getCollectList(keyword, pageNo,
						"" + job.getJobId());
				if (jsonResult != null) {
					map.put("jsonResponse", jsonResult);
				}
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (!mTab.equals(currentTab)) {
				return;
			}
			if (!result.isEmpty()) {
				if (!mMoreQueryFlag) {
					loadLayout.setVisibility(View.GONE);
					loadFaillayout.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}

				try {
					// The reply wraps the records as a JSON array string in
					// ResponseObject.getData; each element is parsed on its own into a Candidate
					// or a Collect.
					String jsonResponse = (String) result.get("jsonResponse");
					List dataList = new ArrayList();
					// 如果是脉络网简历
					if ("net".equals(currentTab)) {
						ResponseObject mResponse = null;
						mResponse = mMapper.readValue(jsonResponse,
								new TypeReference<ResponseObject>() {
								});
						String jsonArray = mResponse.getData();
						JSONArray jsonA = new JSONArray(jsonArray);
						Candidate candi = null;
						for (int i = 0; i < jsonA.length(); i++) {
							candi = mMapper.readValue(jsonA.getString(i),
									Candidate.class);
							dataList.add(candi);
						}
						// Both tabs take totalSize from a reply that parsed, and it drives the
						// no-more check below and onLoadMore.
						totalSize = mResponse.getTotalSize();
					} else if ("sns".equals(currentTab)) {
						ResponseObject mResponse = null;
						mResponse = mMapper.readValue(jsonResponse,
								new TypeReference<ResponseObject>() {
								});
						String jsonArray = mResponse.getData();
						JSONArray jsonA = new JSONArray(jsonArray);
						Collect collect = null;
						DateFormat customFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss");
						DeserializationConfig config = mMapper
								.getDeserializationConfig();
						// Collect dates in the form yyyy-MM-dd'T'HH:mm:ss parse with this format.
						// It is set on the shared mapper, so it persists for later replies on
						// either tab.
						config.setDateFormat(customFormat);
						mMapper.configure(
								SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS,
								false);
						for (int i = 0; i < jsonA.length(); i++) {
							collect = mMapper.readValue(jsonA.getString(i),
									Collect.class);
							dataList.add(collect);
						}
						totalSize = mResponse.getTotalSize();
					}

					// A full reload clears first. clear does not notify, so appendToList's
					// notifyDataSetChanged refreshes the list once for both steps, even when
					// dataList is empty.
					if (!mMoreQueryFlag) {
						mAdapter.clear();
					}
					// 显示数据
					mAdapter.appendToList(dataList);
					// 没有更多数据
					if (totalSize == 0
							|| totalSize <= pageNo
									* Constants.DEFAULT_PAGE_SIZE) {
						// Example with a page size of 10: totalSize 25 on page 2 gives 25 > 20, so
						// the footer is reset for more. On page 3, 25 <= 30, and the footer shows
						// no more data.
						listview.nodataLoadMore();
					} else {
						onLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An unreadable reply is handled as a failed load.
					onPostExecute(new HashMap<String, Object>());
				}
			} else {
				// A failed load-more leaves the list as it was, steps pageNo back and stops the
				// footer, so the same page can be asked for again.
				if (!mMoreQueryFlag) {
					// A failed full reload shows the failure panel in place of both the list and
					// the loading panel.
					loadLayout.setVisibility(View.GONE);
					loadFaillayout.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				} else {
					pageNo--;
					onLoad();
				}
			}
		}
	}

	/**
	 * Holds either Candidate or Collect records, whichever the current tab loaded; getView picks
	 * the row layout from currentTab and casts each item to match.
	 */
	class MyAdapter extends BaseAdapter {
		List mList = new ArrayList();

		public void appendToList(List list) {
			if (list != null) {
				mList.addAll(list);
				notifyDataSetChanged();
			}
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
			// Indexes mList directly; the item click handler subtracts one from the list position
			// before calling this.
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Bind data
			if ("net".equals(currentTab)) {
				// Each call inflates a fresh row and builds a new holder; convertView is replaced
				// rather than reused.
				ViewHolder holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.candidate_item_layout, null);
				// headerPic
				holder.headerPic = (ImageView) convertView
						.findViewById(R.id.iv_candidateItem_header);
				// 浏览状态
				holder.statusIcon = (ImageView) convertView
						.findViewById(R.id.iv_candidateItem_status);
				// 姓名
				holder.candidateName = (TextView) convertView
						.findViewById(R.id.tx_candidateItem_name);
				// 申请岗位
				holder.applyJob = (TextView) convertView
						.findViewById(R.id.tv_candidateItem_applyJob);

				// 当前工作
				holder.currentCompany = (TextView) convertView
						.findViewById(R.id.tv_candidateItem_currentCompany);

				// 当前职位
				holder.currentTitle = (TextView) convertView
						.findViewById(R.id.tv_candidateItem_currentTitle);
				// 候选人来源图标
				holder.srcLogo = (ImageView) convertView
						.findViewById(R.id.iv_candidateItem_srclogo);

				Candidate item = (Candidate) mList.get(position);
				holder.candidateName.setText(item.getCandidateName());

				holder.applyJob.setText(item.getApplyJobName());

				holder.currentCompany.setText(item.getCurrentCompany());
				holder.currentTitle.setText(item.getCurrentTitle());

				// The source text selects the logo; an unknown or null source keeps the default,
				// the same logo as the first listed source.
				Integer srcImgId = R.drawable.logo_xdhire;
				if ("玄德社交".equals(item.getSource())) {
					srcImgId = R.drawable.logo_xdhire;
				} else if ("新浪微博".equals(item.getSource())) {
					srcImgId = R.drawable.logo_sina;
				} else if ("腾讯微博".equals(item.getSource())) {
					srcImgId = R.drawable.logo_tencent;
				} else if ("LinkedIn".equals(item.getSource())) {
					srcImgId = R.drawable.logo_linkedin_src;
				} else if ("微信".equals(item.getSource())) {
					srcImgId = R.drawable.logo_weixin_src;
				} else if ("51job".equals(item.getSource())) {
					srcImgId = R.drawable.logo_51job;
				} else if ("智联".equals(item.getSource())) {
					srcImgId = R.drawable.logo_zhilian;
				}

				holder.srcLogo.setImageResource(srcImgId);

				User currentUser = (User) AuthSessionHolder.getHolder()
						.getObject("currentUser");
				// The current user must be stored under "currentUser", and viewUserId, a
				// comma-separated id list, must not be null. The four tests match the id as a
				// whole token: for "3,17,42", user 17 matches the inner ",17," test and the icon
				// is left as laid out. User 7 matches none, since "7" only appears inside "17",
				// and the icon is made visible.
				String currentUserId = "" + currentUser.getUserId();
				// 当前用户未浏览过时显示状态图标
				if (item.getViewUserId().equals(currentUserId)
						|| item.getViewUserId()
								.endsWith("," + currentUserId)
						|| item.getViewUserId().startsWith(
								currentUserId + ",")
						|| item.getViewUserId().indexOf(
								"," + currentUserId + ",") >= 0) {

				} else {
					holder.statusIcon.setVisibility(View.VISIBLE);
				}
			} else if ("sns".equals(currentTab)) {
				Collect item = (Collect) mList.get(position);
				ViewHolderCollect holder = new ViewHolderCollect();

				convertView = mInflater.inflate(R.layout.collect_item_layout,
						null);
				// headerPic
				holder.headerPic = (ImageView) convertView
						.findViewById(R.id.iv_collectItem_header);
				// 姓名
				holder.name = (TextView) convertView
						.findViewById(R.id.tx_collectItem_name);

				holder.line1 = (TextView) convertView
						.findViewById(R.id.tv_collectItem_line1);
				holder.line2 = (TextView) convertView
						.findViewById(R.id.tv_collectItem_line2);
				holder.line3 = (TextView) convertView
						.findViewById(R.id.tv_collectItem_line3);

				Button btnToJob = (Button) convertView
						.findViewById(R.id.btn_collectItem_connectjob);
				// The link-to-job button is hidden in this list.
				btnToJob.setVisibility(View.GONE);

				// 候选人来源图标
				holder.srcLogo = (ImageView) convertView
						.findViewById(R.id.iv_collectItem_srclogo);

				String name = "";
				String headPicUrl = "";
				String line1 = "";
				String line2 = "";
				String line3 = "";
				Integer srcImgId = R.drawable.logo_xdhire;
				// Each type id fills the name, three text lines, the thumbnail URL and the logo
				// from its own fields; an unknown id leaves empty text and the default logo.
				switch (item.getTypeId().intValue()) {
				case 1:
					name = item.getUserName();
					line1 = item.getRemark();
					line2 = item.getEmail();
					srcImgId = R.drawable.logo_xdhire;
					break;

				case 2: // LinkedIn
					headPicUrl = item.getLinkedin_pictureUrl();
					name = item.getLinkedin_firstname() + " "
							+ item.getLinkedin_lastName();
					line1 = item.getLinkedin_headline();
					line2 = item.getLinkedin_industry();
					line3 = item.getLinkedin_distance();
					srcImgId = R.drawable.logo_linkedin_src;
					break;

				case 3: // 腾讯微博
					// Same head URL rule as the item click: null gives an empty string, which
					// skips the thumbnail load below.
					headPicUrl = item.getTx_head() == null ? "" : item.getTx_head() + "/100";
					name = item.getTx_nick();
					line1 = "听众: " + item.getTx_fansnum() + ",收听:"
							+ item.getTx_idolnum();
					line2 = "标签: " + item.getTx_tag();
					line3 = "地区: " + item.getTx_location();
					srcImgId = R.drawable.logo_tencent;
					break;

				case 4:// 新浪微博
					headPicUrl = item.getSina_profile_image_url();
					name = item.getSina_screen_name();
					line1 = item.getSina_description();
					line2 = "地区: " + item.getSina_location();
					line3 = " ";
					srcImgId = R.drawable.logo_sina;
					break;

				default:
					break;
				}

				// A thumbnail loads only for a non-empty URL, and type 1 never sets one; the
				// bitmap arrives later through imageCallback.
				if (headPicUrl != null && !headPicUrl.equals("")) {
					holder.headerPic.setVisibility(View.VISIBLE);
					ImageUtil.setThumbnailView(headPicUrl, holder.headerPic,
							JobCandidateActivity.this, imageCallback, false);
				}

				// 绑定数据
				holder.name.setText(name);
				holder.line1.setText(line1);
				holder.line2.setText(line2);
				holder.line3.setText(line3);
				holder.srcLogo.setImageResource(srcImgId);
			}
			return convertView;
		}
	}

	/**
	 * Holds the views of one candidate row; a new one is built in each getView call.
	 */
	static class ViewHolder {
		public ImageView headerPic;
		public ImageView statusIcon;
		public TextView candidateName;
		public TextView applyJob;
		public TextView currentTitle;
		public TextView currentCompany;
		public ImageView srcLogo;
	}

	/**
	 * Holds the views of one collected-profile row; a new one is built in each getView call.
	 */
	static class ViewHolderCollect {
		public ImageView headerPic;
		public TextView name;
		public TextView line1;
		public TextView line2;
		public TextView line3;
		public ImageView srcLogo;
	}

	/**
	 * 友盟页面统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			// The page is reported under the same name used in onPause; any exception is printed
			// so the lifecycle call still completes.
			MobclickAgent.onPageStart("JobCandidateActivity");
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Mirrors onResume: the page end uses the same name, and failures are only printed.
			MobclickAgent.onPageEnd("JobCandidateActivity");
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows a paged, searchable list of candidates under three tabs ("my", "term" and "star") and
 * opens a detail screen when a row is tapped. Tab buttons, the search button, the Enter key, the
 * cancel icon and the first view creation each reset paging and start a MyTask that replaces the
 * list; scrolling to the bottom starts a MyTask that appends the next page. Each task copies the
 * tab, keyword and page number when it is created, fetches JSON through CandidateDao off the UI
 * thread, then parses it and updates MyAdapter on the UI thread. The fields currentTab, keyword,
 * pageNo and totalSize are shared between the click handlers and the tasks, so they must be set
 * before a task is constructed.
 */
package com.tordelio.app.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.tordelio.app.biz.CandidateDao;
import com.tordelio.app.biz.ReportDao;
import com.tordelio.app.config.Constants;
import com.tordelio.app.entity.Candidate;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.entity.User;
import com.tordelio.app.ui.CandidateDetailActivity;
import com.tordelio.app.ui.MainActivity;
import com.tordelio.app.utils.AuthSessionHolder;
import com.tordelio.app.utils.CommonUtil;
import com.tordelio.app.utils.IntentUtil;
import com.tordelio.app.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;

public class CandidateFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {
	
	private Activity mActivity;
	
	private Button btn_candidate_my;
	private Button btn_candidate_term;
	private Button btn_candidate_star;
	/**
	 * Holds "my", "term" or "star". Each MyTask copies it when created, and its results are
	 * applied only if the adapter is still on that tab.
	 */
	private String currentTab;
	private ImageView imgQuery;
	private LinearLayout layout_search_bar;
	private EditText et_search_keyword;
	private Button btn_search;
	private ImageView iv_search_cancel;
	/**
	 * Stays empty until a search is made and is set back to empty by the cancel icon; each new
	 * MyTask copies the value it has at that moment.
	 */
	private String keyword = "";
	
	private LinearLayout loadLayout;
	private LinearLayout loadFaillayout;	
	LayoutInflater mInflater;
	protected XListView listview;
    private MyAdapter mAdapter;
    ObjectMapper mMapper = new ObjectMapper();
    private Integer pageSize;
    /**
     * The last page requested: onLoadMore raises it before creating a task, a failed append lowers
     * it again, and any new search or tab load resets it to the default.
     */
    private Integer pageNo;
    /**
     * Set from the last response parsed without error; onLoadMore and onPostExecute use it to
     * decide whether another page is offered.
     */
    private Integer totalSize;
	
	public CandidateFragment() {
		// Leaves mActivity null; onAttach, which runs before onCreateView, fills it in.
		this(null);
	}

	public CandidateFragment(MainActivity mainActivity) {
		this.mActivity = mainActivity;
		
		pageSize = Constants.DEFAULT_PAGE_SIZE;
		pageNo = Constants.DEFAULT_PAGE_NO;
		totalSize = 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Replaces any activity passed to the constructor, so mActivity is the hosting activity
		// once the fragment is attached.
		this.mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.candidates, null);
        mInflater = inflater;
		
		listview = (XListView) view.findViewById(R.id.list_view);
        listview.setPullLoadEnable(true); // 设置可以到底部自动加载数据
        listview.setPullRefreshEnable(false); // 设置是否下拉刷新
        listview.setXListViewListener(this);
        
        // 设置默认
        currentTab = "my";
        // The adapter starts on the same tab as currentTab, so the first task's results pass the
        // tab check in onPostExecute.
        mAdapter = new MyAdapter(currentTab);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// One is subtracted from the list position before indexing the adapter, so list
				// position 1 maps to the first candidate in mList.
				Candidate item = (Candidate) mAdapter.getItem(position-1);
				
				try {
					// json序列化对象，用string对象方式传递
					ObjectMapper mapper = new ObjectMapper();	                    
					// The candidate travels to the detail screen as a JSON string extra; if
					// serialization throws, the stack trace is printed and no screen opens.
					String candidateJson = mapper.writeValueAsString(item);
					
					IntentUtil.start_activity(mActivity, CandidateDetailActivity.class, new BasicNameValuePair(
							"title", "候选人详细"), new BasicNameValuePair("currentTab", currentTab),
							new BasicNameValuePair("candidateJson", candidateJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        
        loadLayout = (LinearLayout) view.findViewById(R.id.view_loading);
		loadFaillayout = (LinearLayout) view.findViewById(R.id.view_load_fail);	

		this.btn_candidate_my = (Button) view.findViewById(R.id.btn_candidate_my);
		this.btn_candidate_my.setOnClickListener(this);
		this.btn_candidate_term = (Button) view.findViewById(R.id.btn_candidate_term);
		this.btn_candidate_term.setOnClickListener(this);
		this.btn_candidate_star = (Button) view.findViewById(R.id.btn_candidate_star);
		this.btn_candidate_star.setOnClickListener(this);
		
		// A disabled tab button marks the selected tab; onClick re-enables every tab button except
		// the one clicked.
		this.btn_candidate_my.setEnabled(false);
		
		et_search_keyword = (EditText) view.findViewById(R.id.et_search_keyword);
		et_search_keyword.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//按下回车键（只在按下时处理，松开时不再查询）
	            if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
	            	//隐藏键盘
	            	InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(
	            			Context.INPUT_METHOD_SERVICE);
	            	imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
	            			.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            	
					String key = et_search_keyword.getText().toString();
					if(key == null || key.equals("")){
						Toast.makeText(mActivity, "请输入查询关键词！", Toast.LENGTH_SHORT).show();
		    			// Both branches return false, so the key event is not consumed and the
		    			// field still receives it.
		    			return false;
		    		}else{
		    			keyword = key;
		    			// The page is reset before the task is constructed because MyTask copies
		    			// pageNo in its field initializer.
		    			pageNo = Constants.DEFAULT_PAGE_NO;
	    				
	    				new MyTask(false, currentTab).execute();
		    		}
	            }
				return false;
			}
		});
		
		this.btn_search = (Button) view.findViewById(R.id.btn_search);
		this.btn_search.setOnClickListener(this);
		this.iv_search_cancel = (ImageView) view.findViewById(R.id.iv_search_cancel);
		this.iv_search_cancel.setOnClickListener(this);
		this.layout_search_bar = (LinearLayout) view.findViewById(R.id.layout_search_bar);
		
		//获取整个界面上的查询按钮
		imgQuery = (ImageView) mActivity.findViewById(R.id.imageview_above_query);
		imgQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_search_bar.setVisibility(View.VISIBLE);
				imgQuery.setVisibility(View.GONE);
			}
		});
		
    	// The first load runs as a replacing (non-append) query on the "my" tab.
    	new MyTask(false, currentTab).execute(new ReportDao());
 		return view;
	}
	
	protected void onLoad() {
        // Ends both the refresh and the load-more indicators; it runs after a page that leaves
        // more to load and after a failed append.
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }

	@Override
	public void onRefresh() {
		// Pull-to-refresh is disabled in onCreateView, so this only resets the indicators.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		if(pageNo < CommonUtil.getMaxPage(totalSize, pageSize)) {
			// pageNo is raised before the task is created because the task copies it then;
			// otherwise the old page would be requested again.
			pageNo += 1;
			new MyTask(true, currentTab).execute();
		}else{
			listview.nodataLoadMore();
		}
	}

	@Override
	public void onClick(View v) {
		
		Integer viewId = v.getId();		
		// The cancel branch clears the keyword and hides the search bar, then falls through to the
		// reload below, so the current tab is fetched again without a keyword.
		if(viewId == R.id.iv_search_cancel){
			//如果软键盘正被使用，则隐藏软键盘
			if(mActivity.getWindow().getAttributes().softInputMode == 
					WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
				if(mActivity.getCurrentFocus() != null){
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			
			//清空查询关键字，重新查询
			keyword = "";
			et_search_keyword.setText("");
			layout_search_bar.setVisibility(View.GONE);
			imgQuery.setVisibility(View.VISIBLE);
		}else if(viewId == R.id.btn_search){
			//如果软键盘正被使用，则隐藏软键盘
			if(mActivity.getWindow().getAttributes().softInputMode == 
					WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
				if(mActivity.getCurrentFocus() != null){
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			
			String key = et_search_keyword.getText().toString();
			if(key == null || key.equals("")){
				Toast.makeText(mActivity, "请输入查询关键词！", Toast.LENGTH_SHORT).show();
    			// An empty keyword returns before any request is made and keeps the keyword.
    			return;
    		}
			keyword = key;
		}else{
			// The three blocks below each either select their own button by disabling it or
			// re-enable it, so after a tab click only the clicked button is disabled. The adapter
			// is emptied only when the tab actually changes; clicking the active tab reloads
			// without clearing first, and the replacing task then clears it. Search and cancel
			// clicks skip these blocks and leave the tab buttons unchanged.
			if(viewId == R.id.btn_candidate_my){
				currentTab = "my";
				btn_candidate_my.setEnabled(false);
				if (!currentTab.equals(mAdapter.getCurrentTab())) {
					mAdapter.setCurrentTab(currentTab);
					mAdapter.clear();
					// clear() does not notify the list view, so the notification must follow it
					// here.
					mAdapter.notifyDataSetChanged();		        	
					listview.emptyFootHit(); // 清除上拉等待
				}
			}else{
				btn_candidate_my.setEnabled(true);
			}

			if(viewId == R.id.btn_candidate_term){
				currentTab = "term";
				btn_candidate_term.setEnabled(false);
				if (!currentTab.equals(mAdapter.getCurrentTab())) {
					mAdapter.setCurrentTab(currentTab);
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();		        	
					listview.emptyFootHit(); // 清除上拉等待
				}
			}else{
				btn_candidate_term.setEnabled(true);
			}
			
			if(viewId == R.id.btn_candidate_star){
				currentTab = "star";
				btn_candidate_star.setEnabled(false);
				if (!currentTab.equals(mAdapter.getCurrentTab())) {
					mAdapter.setCurrentTab(currentTab);
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();		        	
					listview.emptyFootHit(); // 清除上拉等待
				}
			}else{
				btn_candidate_star.setEnabled(true);
			}
		}

		// Every click that reaches the reload restarts paging from the first page.
		pageNo = Constants.DEFAULT_PAGE_NO;
    	new MyTask(false, currentTab).execute();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计代码
		MobclickAgent.onPageStart("CandidateFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计代码
		MobclickAgent.onPageEnd("CandidateFragment");
	}

	class MyAdapter extends BaseAdapter{
		List<Candidate>  mList = new ArrayList<Candidate>();
		/**
		 * The tab is read and written through synchronized methods; onPostExecute compares it with
		 * the tab a task was created for.
		 */
		public synchronized void setCurrentTab(String currentTab) {
			this.currentTab = currentTab;
		}

		public synchronized String getCurrentTab() {
			return currentTab;
		}
		private String currentTab;
		
		public MyAdapter(String currentTab) {
			this.currentTab = currentTab;
		}
		
		public  void  appendToList(List<Candidate> lists){
			// A null list adds nothing and skips the change notification.
			if (lists == null) {
				return;
			}
			mList.addAll(lists);
			notifyDataSetChanged();
		}

		/**
		 * Does not notify the list view; onClick notifies right after, and onPostExecute appends,
		 * which notifies.
		 */
		public void clear() {
			mList.clear();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// An index outside mList throws IndexOutOfBoundsException, so callers must pass an
			// adapter index rather than a raw list-view position.
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Candidate item = mList.get(position);
			ViewHolder holder;
			
			// A new row is inflated on every call, so the status icon starts with the layout's
			// visibility each time and is only ever made visible here.
			View view = mInflater.inflate(R.layout.candidate_item_layout, null);

			holder = new ViewHolder();
			holder.headerPic = (ImageView) view.findViewById(R.id.iv_candidateItem_header);
			holder.statusIcon = (ImageView) view.findViewById(R.id.iv_candidateItem_status);
			holder.candidateName = (TextView) view.findViewById(R.id.tx_candidateItem_name);
			holder.applyJob = (TextView) view.findViewById(R.id.tv_candidateItem_applyJob);
			holder.currentCompany = (TextView) view.findViewById(R.id.tv_candidateItem_currentCompany);
			holder.currentTitle = (TextView) view.findViewById(R.id.tv_candidateItem_currentTitle);
			holder.srcLogo = (ImageView) view.findViewById(R.id.iv_candidateItem_srclogo);
			
			//非 term 标签下，当前用户未查看过的人选显示状态图标
			if(!"term".equals(currentTab)){
				User user = (User) AuthSessionHolder.getHolder().getObject("currentUser");
				String userId = user.getUserId() + "";
				// viewUserId is treated as a comma-separated list of user ids, and the icon shows
				// when the current user's id is not one whole entry. For user 7, "3,7,12" contains
				// ",7," so the icon stays hidden, while "17" matches none of the four checks, so
				// it shows.
				if(!item.getViewUserId().equals(userId) && !item.getViewUserId().endsWith("," + userId) && 
						!item.getViewUserId().startsWith(userId + ",") && 
						!(item.getViewUserId().indexOf("," + userId + ",") >= 0)){
					holder.statusIcon.setVisibility(View.VISIBLE);
				}
			}
			
			holder.candidateName.setText(item.getCandidateName());
			holder.applyJob.setText(item.getApplyJobName());
			holder.currentCompany.setText(item.getCurrentCompany());
			holder.currentTitle.setText(item.getCurrentTitle());
			
			// A source that matches none of the names below, including null, keeps this default
			// logo.
			Integer srcImgId = R.drawable.logo_xdhire;
            if("玄德社交".equals(item.getSource())){
            	srcImgId = R.drawable.logo_xdhire; 
            }else if("新浪微博".equals(item.getSource())){
            	srcImgId = R.drawable.logo_sina;
            }else if("腾讯微博".equals(item.getSource())){
            	srcImgId = R.drawable.logo_tencent;
            }else if("LinkedIn".equals(item.getSource())){
            	srcImgId = R.drawable.logo_linkedin_src;
            }else if("微信".equals(item.getSource())){
            	srcImgId = R.drawable.logo_weixin_src;
            }else if("51job".equals(item.getSource())){
            	srcImgId = R.drawable.logo_51job;
            }else if("智联".equals(item.getSource())){
            	srcImgId = R.drawable.logo_zhilian;
            }
			
            holder.srcLogo.setImageResource(srcImgId);
            
            return view;
		}
	}

	/**
	 * A new holder is created for each row in getView; it only groups the row's views while they
	 * are filled in.
	 */
	static class ViewHolder {
		public ImageView headerPic;
		public ImageView statusIcon;
		public TextView candidateName;
		public TextView applyJob;
		public TextView currentCompany;
		public TextView currentTitle;
		public Button btnConnect;
		public ImageView srcLogo;
	}
	
	/**
	 * The boolean flag separates an append (load-more) query from a replacing one: only a
	 * replacing query shows the full-screen loading and failure views, and only a failed append
	 * rolls pageNo back.
	 */
	public class MyTask extends AsyncTask<BaseDao, String, Map<String, Object>> {
		private boolean mMoreQueryFlag;
		private String mCurrentTab;
		// 创建任务时的查询条件
		private String mKeyword = keyword;
		private Integer mPageNo = pageNo;

		public MyTask(boolean moreQueryFlag, String currentTab) {
			mMoreQueryFlag = moreQueryFlag;
			mCurrentTab = currentTab;
		}

		// 可以在这里显示进度条
		@Override
		protected void onPreExecute() {
			// Only replacing queries swap the list for the loading view; appends keep the current
			// rows visible below the footer indicator.
			if (!mMoreQueryFlag) {
				loadLayout.setVisibility(View.VISIBLE);
				loadFaillayout.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
			}
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(BaseDao... params) {

			Map<String, Object> result = new HashMap<String, Object>();

			CandidateDao dao = new CandidateDao(mActivity);
			// The tab, keyword and page are taken when the task is created, so they must be set
			// before it is created.
			String jsonResponse = dao.getCandidateList(mCurrentTab, mKeyword, mPageNo, null);
			// 请求失败时result为空
			if (jsonResponse != null) {
				// A null response leaves the map empty, which onPostExecute treats as a failed
				// load.
				result.put("jsonResponse", jsonResponse);
			}

			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			
			if (result.isEmpty() == false) {
				// 更新view
				if (!mMoreQueryFlag) {
					loadLayout.setVisibility(View.GONE);
					loadFaillayout.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}

				// All parsing finishes before the adapter is cleared, so a response that fails to
				// parse leaves the current rows in place; it is then handled as a failed load.
				try {
					String response = (String) result.get("jsonResponse");
					List<Candidate> list = new ArrayList<Candidate>();
					ResponseObject responseObj = mMapper.readValue(response,new TypeReference<ResponseObject>(){});
					// The data field holds the text of a JSON array; each element is read back as
					// a string and mapped to a Candidate one at a time.
					String data = responseObj.getData();
					// 取出数组
					JSONArray arr = new JSONArray(data);
					Candidate item;
					for (int i = 0; i < arr.length(); i++) {
						// 循环取出对象，然后加入列表
						String obj = arr.getString(i);
						item = mMapper.readValue(obj, Candidate.class);
						list.add(item);
					}
					// totalSize is updated even when the tab has changed and the rows are
					// discarded.
					totalSize = responseObj.getTotalSize();
					
					// A page that arrives after the user switched tabs neither clears nor is
					// appended to the new tab's list.
					if (mCurrentTab.equals(mAdapter.getCurrentTab())) {
						// 把列表加入到最后显示
						if (!mMoreQueryFlag) {
							// 删除原来数据
							mAdapter.clear();
						}
						// 标签未切换时追加到列表
						mAdapter.appendToList(list);
					}

					// 这里判断是否还有更多
					if (totalSize != 0
							&& totalSize > pageNo
									* Constants.DEFAULT_PAGE_SIZE) {
						onLoad();
					} else {
						listview.nodataLoadMore();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 解析失败按加载失败处理
					onPostExecute(new HashMap<String, Object>());
				}
			} else {
				if (!mMoreQueryFlag) {
					loadLayout.setVisibility(View.GONE);
					loadFaillayout.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				} else {
					// 加载更多失败，页码退回，可以再次加载
					pageNo -= 1;
					onLoad();
				}
			}
		}

	}
	
}

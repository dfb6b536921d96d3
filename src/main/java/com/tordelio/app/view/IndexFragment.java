package com.tordelio.app.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.tordelio.app.R;
import com.tordelio.app.biz.CandidateDao;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.entity.User;
import com.tordelio.app.ui.MainActivity;
import com.tordelio.app.utils.AuthSessionHolder;
import com.tordelio.app.widget.BadgeView;
import com.umeng.analytics.MobclickAgent;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 首页
 * 
 * 
 */
public class IndexFragment extends Fragment implements View.OnClickListener {

	private ImageView iv_joblist;

	private ImageView iv_candidates;

	private ImageView iv_report;

	private ImageView iv_snssearch;

	private ImageView iv_andjob;
	
	private ImageView iv_collect;
	
	private BadgeView badge1;

	/**
	 * Set by the constructor taking the activity and again in onAttach, so a fragment that the
	 * system re-creates through the empty constructor has it too.
	 */
	private MainActivity mainActivity;
	
	// 顶部右侧的查询按钮
	private ImageView imgQuery;

	public IndexFragment() {

	}

	public IndexFragment(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mainActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.index, null);
		
		// 初始化控件
		this.initControl(view);
		
		// 顶部的查询按钮,首页不显示
		imgQuery = (ImageView) mainActivity.findViewById(R.id.imageview_above_query);
		// The query button belongs to the activity and outlives each fragment, so every screen
		// sets its visibility itself. The home page hides it here.
		imgQuery.setVisibility(View.GONE);
		
		return view;
	}
	
	/**
	 * 初始化控件
	 * @param v
	 */
	private void initControl(View v) {
		iv_joblist = (ImageView) v.findViewById(R.id.iv_index_joblist);
		iv_joblist.setOnClickListener(this);

		iv_candidates = (ImageView) v.findViewById(R.id.iv_index_candidates);
		iv_candidates.setOnClickListener(this);

		iv_report = (ImageView) v.findViewById(R.id.iv_index_report);
		iv_report.setOnClickListener(this);
		
		iv_andjob = (ImageView) v.findViewById(R.id.iv_index_andjob);
		iv_andjob.setOnClickListener(this);

		iv_snssearch = (ImageView) v.findViewById(R.id.iv_index_snssearch);
		iv_snssearch.setOnClickListener(this);
		
		iv_collect = (ImageView) v.findViewById(R.id.iv_index_collect);
		iv_collect.setOnClickListener(this);
			
		// Runs on every view creation, so each new view starts a count request and later builds a
		// fresh badge.
		this.getNewCandidateNum();
	
	}

	@Override
	public void onClick(View v) {
		Fragment f = null;
		int menuPosition = 0;

		switch (v.getId()) {
		case R.id.iv_index_joblist:
			f = new JobListFragment(mainActivity);
			// 职位列表显示查询按钮
			imgQuery.setVisibility(View.VISIBLE);
			menuPosition = 1;
			break;
		case R.id.iv_index_candidates:
			f = new CandidateFragment(mainActivity);
			// 候选人列表显示查询按钮
			imgQuery.setVisibility(View.VISIBLE);
			menuPosition = 2;
			break;
		case R.id.iv_index_report:
			f = new ReportFragment(mainActivity);
			// 报表,不显示查询按钮
			imgQuery.setVisibility(View.GONE);
			menuPosition = 4;
			break;
		case R.id.iv_index_andjob:
			f = new AddJobFragment(mainActivity);
			// 发布职位,不显示查询按钮
			imgQuery.setVisibility(View.GONE);
			menuPosition = 10;
			break;
		case R.id.iv_index_snssearch:
			f = new SnsSearchFragment(mainActivity);
			// SNS搜索,不显示查询按钮
			imgQuery.setVisibility(View.GONE);
			menuPosition = 3;
			break;
		case R.id.iv_index_collect:
			f = new CollectFragment(mainActivity);
			imgQuery.setVisibility(View.VISIBLE);
			menuPosition = 5;
			break;
		}
		
		// Menu position 10 opens the add-job screen only when the stored user has a non-empty
		// name, job title and phone. Otherwise a toast is shown and the current screen stays.
		if (menuPosition == 10) {
			User user = (User) AuthSessionHolder.getHolder().getObject("currentUser");
			if ((user.getUserName() == null || "".equals(user.getUserName())) || (user.getJobTitle() == null || "".equals(user.getJobTitle())) || (user.getTelPhone() == null || "".equals(user.getTelPhone()))) {
				Toast.makeText(mainActivity, "请先完善您的用户信息", Toast.LENGTH_LONG).show();
			} else {
				mainActivity.setNavTitle(menuPosition);
				mainActivity.showFragment(f);
				mainActivity.showContent();
			}
		} else {
			mainActivity.setNavTitle(menuPosition);
			mainActivity.showFragment(f);
			mainActivity.showContent();
		}
	}

	/**
	 * Created with no looper argument, so it handles messages on the thread that constructs this
	 * fragment. The count thread posts here so that views are touched only on that thread.
	 */
	private Handler mHandler = new Handler() { 
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			if (!Thread.currentThread().isInterrupted()) {
				try {
					String response = msg.getData().getString("response");
					ObjectMapper mObjectMapper = new ObjectMapper();
					
					ResponseObject responseObject = mObjectMapper.readValue(response, new TypeReference<ResponseObject>() {});
					
					// Only retCode "0" updates the badge. Other codes, JSON errors and a
					// non-numeric count end silently in the catch below.
					if(responseObject.getRetCode().equals("0")) {
						// 获取到未读的新候选人数量
						String unreadNum = responseObject.getData();
						// 设置候选人标签上的数字
				        badge1 = new BadgeView(mainActivity, iv_candidates);
				        badge1.setText(unreadNum);
				        badge1.setTextColor(Color.WHITE);
				        badge1.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				        badge1.setBackgroundResource(R.drawable.badge_ifaux);
				        badge1.setBadgeMargin(0, 0);
				        badge1.setTextSize(14);
				        //新候选人数大于0才显示
				        if (unreadNum != null && unreadNum !="" && Integer.parseInt(unreadNum) != 0) {
				        	// The badge is shown only for a count that parses to a non-zero
				        	// number. Zero leaves it built but hidden.
				        	badge1.show();
				        }
					}
				} catch (Exception e) { 
					e.printStackTrace();
				} 
			}
		} 
	};
	
	/**
	 * 获取到新候选人的数量
	 */
	private void getNewCandidateNum() {
		// The request runs off the main thread. If it throws, no message is sent and the badge
		// stays as it was.
		new Thread() {
			@Override
			public void run() {
				try {
					CandidateDao candidateDao = new CandidateDao(mainActivity);
					
					String jsonResponse = candidateDao.getNewCandidateCount();
					
					Message msg = mHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("response", jsonResponse);
					msg.setData(b);
					mHandler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("IndexFragment");
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("IndexFragment"); 
	}
}

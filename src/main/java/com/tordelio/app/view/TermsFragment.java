/*
 * Lists employees page by page in a pull-to-load-more list and opens a profile screen for a tapped
 * entry. MyTask fetches one page of JSON off the main thread, decodes the data array into Employee
 * objects, and either replaces the adapter's list (first load or reload) or appends to it (load
 * more). pageNo and totalSize are shared by onLoadMore, the task and its failure path: onLoadMore
 * advances pageNo before fetching, and a failed load-more steps it back. Row images arrive later
 * through imageCallback, which finds the target view by its tag.
 */
package com.tordelio.app.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordelio.app.R;
import com.tordelio.app.biz.BaseDao;
import com.tordelio.app.biz.EmployeeDao;
import com.tordelio.app.biz.ReportDao;
import com.tordelio.app.config.Constants;
import com.tordelio.app.entity.Employee;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.ui.MainActivity;
import com.tordelio.app.ui.MyProfileActivity;
import com.tordelio.app.utils.ImageUtil;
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

public class TermsFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {
	private Activity mActivity;
	protected XListView listview;
	LayoutInflater mInflater;
	ObjectMapper mMapper = new ObjectMapper();
	private LinearLayout loadLayout;
	private LinearLayout loadFaillayout;
	private MyAdapter mAdapter;
	private String keyword;

	private Integer pageSize, pageNo, totalSize;


	public TermsFragment() {
		// Delegates so the paging fields are initialized; mActivity stays null until onAttach sets
		// it.
		this(null);
	}

	public TermsFragment(MainActivity activity) {
		mActivity = activity;
		pageSize = Constants.DEFAULT_PAGE_SIZE;
		pageNo = Constants.DEFAULT_PAGE_NO;
		totalSize = 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.terms, null);
		mInflater = inflater;
		listview = (XListView) v.findViewById(R.id.list_view);
		// Pull-up loading is on and pull-to-refresh is off, so onLoadMore is the paging entry
		// point.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(false);
		listview.setXListViewListener(this);// 监听事件

		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one to turn the list position into the adapter index before reading
				// the employee.
				Employee employee = (Employee) mAdapter.getItem(position - 1);
				IntentUtil.start_activity(mActivity, MyProfileActivity.class, new BasicNameValuePair("empId", employee.getEmpId()+""), new BasicNameValuePair("empName", employee.getEmpName()), new BasicNameValuePair("headerPicPath", employee.getHeaderPicPath()),
						new BasicNameValuePair("status", employee.getStatus()),new BasicNameValuePair("email", employee.getEmail()), new BasicNameValuePair("authId", employee.getAuthId()) , new BasicNameValuePair("recruitEmail", employee.getRecruitEmail()), 
						new BasicNameValuePair("telPhone", employee.getTelPhone()), new BasicNameValuePair("jobTitle", employee.getJobTitle()), new BasicNameValuePair("remark", employee.getRemark()) 
						,new BasicNameValuePair("from", "term"),new BasicNameValuePair("title", "员工详细"));
			}
		});
		loadLayout = (LinearLayout) v.findViewById(R.id.view_loading);
		loadFaillayout = (LinearLayout) v.findViewById(R.id.view_load_fail);
		new MyTask(false).execute();
		return v;
	}

	protected void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Fetches another page only while the pages loaded so far cover less than totalSize; e.g.
		// with page size 10, pageNo 2 and totalSize 25, 20 < 25 so page 3 is requested, while at
		// pageNo 3 the check 30 < 25 fails and the list shows no more data.
		if (pageNo * pageSize < totalSize) {
			// Advanced before the task runs because doInBackground reads pageNo; a failed load
			// rolls it back.
			pageNo++;
			new MyTask(true).execute();
		} else {
			listview.nodataLoadMore();
		}

	}
	
	@Override
	public void onClick(View v) {
		// Restarts from the first page in full mode, so the adapter is cleared when the result
		// arrives.
		pageNo = Constants.DEFAULT_PAGE_NO;
		new MyTask(false).execute(new ReportDao()); 
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TermsFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TermsFragment");
	}


	/**查询*/
	public class MyTask extends AsyncTask<BaseDao, String, Map<String,Object>> {
		private Integer innerPageNo;
		/**
		 * True for load-more: the loading and fail layouts stay untouched, and results append
		 * instead of replacing the list.
		 */
		private boolean mMoreQueryFlag;

		public MyTask(boolean moreQueryFlag) {
			this.mMoreQueryFlag = moreQueryFlag;
		}

		/**
		 * Leaves mMoreQueryFlag false, so this task runs as a full reload.
		 */
		public MyTask(Integer pageNo) {
			this.innerPageNo = pageNo;
		}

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
			// An empty map tells onPostExecute the fetch failed; a null response from the DAO
			// leaves it empty.
			Map<String, Object> result = new HashMap<String,Object>();
			EmployeeDao employeeDao = new EmployeeDao(mActivity);
			String jsonResponse = employeeDao.getEmployeeList(keyword, pageNo);
			if (jsonResponse != null) {
				result.put("jsonResponse", jsonResponse);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String,Object> result) {
			super.onPostExecute(result);
			if (!result.isEmpty()) {
				if (!mMoreQueryFlag) {
					loadLayout.setVisibility(View.GONE);
					loadFaillayout.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				try {
					String response = (String) result.get("jsonResponse");
					List<Employee> list = new ArrayList<Employee>();
					// The outer response carries totalSize and a data field holding the employee
					// array as a JSON string, which is parsed again element by element below.
					ResponseObject responseObject= mMapper.readValue(response, new TypeReference<ResponseObject>(){});
					//获取到data的json数据
					String data = responseObject.getData();
					//这里的构造方法一定要用String构造
					JSONArray jsonArray = new JSONArray(data);
					for(int index=0;index<jsonArray.length();index++){
						Employee employee = mMapper.readValue(jsonArray.getString(index), Employee.class);
						list.add(employee);
					}
					totalSize=responseObject.getTotalSize();
					if (!mMoreQueryFlag) {
						// Cleared only on a full load; appendToList then notifies the list of both
						// the removal and the new rows.
						mAdapter.clear();
					}
					mAdapter.appendToList(list);
					// Same check as onLoadMore, using the constant page size: more pages remain
					// only when totalSize exceeds DEFAULT_PAGE_SIZE times pageNo; otherwise
					// load-more is closed off.
					if (totalSize!=0&&totalSize>(Constants.DEFAULT_PAGE_SIZE*pageNo)) {
						onLoad();
					} else {
						listview.nodataLoadMore(); 
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure is handled again as an empty result, which reaches the
					// failure branch: the fail layout for a full load, or a pageNo rollback for
					// load-more.
					onPostExecute(new HashMap<String, Object>());
				}
			} else {
				if (!mMoreQueryFlag) {
					loadLayout.setVisibility(View.GONE);
					loadFaillayout.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				} else {
					// Undoes the increment from onLoadMore so the same page is requested on the
					// next pull.
					pageNo--;
					onLoad();
				}

			}
		}
	}
	

	static class ViewHolder {
		public TextView empName;
		public TextView roleName;// 角色（管理员、经理、员工）
		public TextView status;// 状态
		public TextView email;// email
		public ImageView headerPic;// 头像
	}

	class MyAdapter extends BaseAdapter {
		List<Employee> mList = new ArrayList<Employee>();

		public MyAdapter() {
			super();
		}

		public void appendToList(List<Employee> lists) {
			if (null != lists) {
				this.mList.addAll(lists);
				notifyDataSetChanged();
			}
		}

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
			final Employee employee = mList.get(position);
			ViewHolder viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.term_item_layout, null);
			// 头像
			viewHolder.headerPic = (ImageView) convertView.findViewById(R.id.iv_termItem_header);
			viewHolder.empName = (TextView) convertView.findViewById(R.id.tx_termItem_name);
			viewHolder.roleName = (TextView) convertView.findViewById(R.id.tv_termItem_roles);
			viewHolder.status = (TextView) convertView.findViewById(R.id.tv_termItem_status);
			viewHolder.email = (TextView) convertView.findViewById(R.id.tv_termItem_email);
			// authId 1, 2 or 3 picks a role label; any other value leaves it empty.
			String roleName = "";
			// Status "0" reads as active only when consummate is "1", otherwise as pending
			// completion; any other status, null included, reads as disabled.
			String status = "";
			//1管理员2经理3员工
			if ("1".equals(employee.getAuthId())) {
				roleName = "管理员";
			}else if ("2".equals(employee.getAuthId())) {
				roleName = "经理";
			}else if ("3".equals(employee.getAuthId())) {
				roleName = "员工";
			}
			//0:正常 其他:停用
			if ("0".equals(employee.getStatus())) {
				if ("1".equals(employee.getConsummate())) {
					status = "正常";
				} else {
					status = "待完善";
				}
			} else {
				status = "停用";
			}

			// The avatar is requested only for a non-empty path, built from the base URL,
			// /uploadfile/ and the path; the bitmap arrives later through imageCallback.
			if (employee.getHeaderPicPath() != null && !employee.getHeaderPicPath().equals("")) {
				String headPicUrl = "https://" + Constants.WEB_BASE_URL + "/uploadfile/" + employee.getHeaderPicPath();
				viewHolder.headerPic.setVisibility(View.VISIBLE);
				ImageUtil.setThumbnailView(headPicUrl, viewHolder.headerPic, mActivity, imageCallback, false);
			}

			viewHolder.empName.setText(employee.getEmpName());
			viewHolder.roleName.setText(roleName);
			viewHolder.status.setText(status);
			viewHolder.email.setText(employee.getEmail());
			return convertView;
		}

	}

	/** 获取网络图片 */
	ImageUtil.ImageCallback imageCallback = new ImageUtil.ImageCallback() {

		@Override
		public void loadImage(Bitmap bitmap, String imagePath) {
			try {
				// findViewWithTag returns null when no view in the list carries the image path as
				// its tag; the resulting NullPointerException is caught and logged.
				ImageView img = (ImageView) listview.findViewWithTag(imagePath);
				img.setImageBitmap(bitmap);
			} catch (NullPointerException e) {
				Log.e("error", "ImageView = null");
			}
		}

	};
	
}

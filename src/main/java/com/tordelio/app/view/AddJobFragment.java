/*
 * Collects a new job posting from a form, checks it, and submits it through JobDao on a background
 * thread, with the outcome posted back to a Handler. The job-type spinner is filled from the
 * inline JSON, and the industry spinner from the asset industryBook.json with a prompt entry
 * prepended. Location and function are picked in CasSelectActivity under request codes 0 and 1.
 * The spinner listeners and onActivityResult write the chosen ids into the sel*Id fields, which
 * onClick reads when the save button is pressed. A successful save clears most of that state
 * again.
 */
package com.tordelio.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tordelio.app.R;
import com.tordelio.app.biz.JobDao;
import com.tordelio.app.entity.Job;
import com.tordelio.app.entity.LocationObject;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.entity.SelectItem;
import com.tordelio.app.ui.CasSelectActivity;
import com.tordelio.app.ui.MainActivity;
import com.tordelio.app.utils.AssetsFileUtil;
import com.tordelio.app.utils.IntentUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class AddJobFragment extends Fragment implements OnClickListener{
	
	/**
	 * Parsed in initConstrol into a LocationObject. The first entry has an empty id, so leaving
	 * the spinner on it sets selTypeId to "", which the save check rejects.
	 */
	private static final String JOB_TYPES_json = "{\"data\":[{\"id\":\"\",\"name\":\"请选择类型\",\"enname\":\"\"},{\"id\":\"0\",\"name\":\"全职\",\"enname\":\"\"},{\"id\":\"1\",\"name\":\"兼职\",\"enname\":\"\"}]}";
	
	private EditText et_addjob_title;
	private EditText et_addjob_jobno;
	private EditText et_addjob_salary;
	private TextView tv_addjob_location;
	private TextView tv_addjob_function;
	private LinearLayout layout_addjob_location;
	private LinearLayout layout_addjob_function;
	private Spinner spinner_addjob_jobtype;
	private Spinner spinner_addjob_industry;
	private Button btn_addjob_save;
	private EditText et_addjob_jd;
	ObjectMapper mMapper=new ObjectMapper();//json解析工具
	private IndustryAdapter jobtype_adapter;
	private IndustryAdapter industry_adapter;
	/**
	 * Each of these stays null until a choice is made. Saving rejects a null or empty type,
	 * location or function, but passes selIndustryId through unchecked.
	 */
	private String selTypeId;//选择的岗位类型，全职，兼职
	private String selIndustryId;//选择的行业
	private String selFunctionId;//选择的职能
	private String selLocationId;//选择的城市
	/**
	 * Set by the second constructor and overwritten in onAttach. It is the context for toasts,
	 * adapters and JobDao, and the host that starts the picker activity.
	 */
	private MainActivity mActivity;
	public AddJobFragment(){
	}
	public AddJobFragment(MainActivity mainActivity){
		mActivity=mainActivity;
	}
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The cast throws ClassCastException unless the hosting activity is a MainActivity.
		mActivity=(MainActivity) activity;
	}
    @Override  
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View view=inflater.inflate(R.layout.add_job, null);
        initConstrol(view);
        return view;  
    }
	/**
	 * 初始化控件
	 * @param view
	 */
	private void initConstrol(View view) {
		et_addjob_title=(EditText)view.findViewById(R.id.et_addjob_title);
		et_addjob_jobno=(EditText)view.findViewById(R.id.et_addjob_jobno);
		et_addjob_salary =(EditText)view.findViewById(R.id.et_addjob_salary);
		spinner_addjob_jobtype=(Spinner)view.findViewById(R.id.spinner_addjob_jobtype);
		List<SelectItem> list=new ArrayList<SelectItem>();
		//职位类型下拉框
		try{
			LocationObject jobTypeObject=mMapper.readValue(JOB_TYPES_json,LocationObject.class);
			List<SelectItem> jobTypeList = jobTypeObject.getData();
			jobtype_adapter=new IndustryAdapter(mActivity, jobTypeList);
		}catch(Exception e){
			e.printStackTrace();
		}
		spinner_addjob_jobtype.setAdapter(jobtype_adapter);
		spinner_addjob_jobtype.setOnItemSelectedListener(new JobTypeSelectedListener());
		//行业类型下拉框
		spinner_addjob_industry=(Spinner)view.findViewById(R.id.spinner_addjob_industry);
		// If reading or parsing the asset throws before the prompt is added, the industry spinner
		// gets an empty list.
		list=new ArrayList<SelectItem>();
		try{
			String insdustryjson=AssetsFileUtil.getFromAssets(mActivity, "industryBook.json");
			LocationObject industryObject=mMapper.readValue(insdustryjson,LocationObject.class);
			List<SelectItem> industryList = industryObject.getData();
			// The prompt entry has id "" and sits at position 0, so the spinner opens on it and
			// selIndustryId becomes "" until a real industry is chosen.
			SelectItem selectItem=new SelectItem(); 
			selectItem.setId("");
			selectItem.setName("请选择行业");
			list.add(selectItem);
			list.addAll(industryObject.getData());
		}catch(Exception e){
			e.printStackTrace();
		}
		industry_adapter=new IndustryAdapter(mActivity, list);
		spinner_addjob_industry.setAdapter(industry_adapter);
		spinner_addjob_industry.setOnItemSelectedListener(new IndustrySelectedListener());
		
		tv_addjob_location=(TextView)view.findViewById(R.id.tv_addjob_location);
		tv_addjob_function=(TextView)view.findViewById(R.id.tv_addjob_function);
		layout_addjob_location=(LinearLayout)view.findViewById(R.id.layout_addjob_location);
		// Both picker rows and the save button route to this fragment's onClick.
		layout_addjob_location.setOnClickListener(this);
		layout_addjob_function=(LinearLayout)view.findViewById(R.id.layout_addjob_function);
		layout_addjob_function.setOnClickListener(this);
		et_addjob_jd=(EditText)view.findViewById(R.id.et_addjob_jd);
		btn_addjob_save=(Button)view.findViewById(R.id.btn_addjob_save);
		btn_addjob_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_addjob_location://选择地区
			// Request code 0 is matched by the location branch of onActivityResult. The extras
			// title and dataType=location are passed to the picker.
			IntentUtil.start_activity_result(mActivity, CasSelectActivity.class, 0, new BasicNameValuePair("title", "请选择省市"),new BasicNameValuePair("dataType", "location"));
			break;
		case R.id.layout_addjob_function://选择职能
			// Request code 1 is matched by the function branch of onActivityResult, and dataType
			// here is position.
			IntentUtil.start_activity_result(mActivity, CasSelectActivity.class, 1, new BasicNameValuePair("title", "请选择职能"),new BasicNameValuePair("dataType", "position"));
			break;
		case R.id.btn_addjob_save://保存添加职位信息
			String jobTitle=et_addjob_title.getText().toString();
			String jobNo=et_addjob_jobno.getText().toString();
			String salary=et_addjob_salary.getText().toString();
			String jd=et_addjob_jd.getText().toString();
			// The checks run in order: title, type, location, function, description. The first one
			// that fails shows a toast and returns without saving. Job number, salary and industry
			// are not checked.
			if(jobTitle==null||jobTitle.equals("")){
				Toast.makeText(mActivity, "职位名不为空", Toast.LENGTH_LONG).show();
				return ;	
			}
			if(selTypeId==null||selTypeId.equals("")){
				Toast.makeText(mActivity, "请选择职位类型", Toast.LENGTH_LONG).show();
				return ;
			}
			if(selLocationId==null||selLocationId.equals("")){
				Toast.makeText(mActivity, "请选择职位地区", Toast.LENGTH_LONG).show();
				return ;
			}
			if(selFunctionId==null||selFunctionId.equals("")){
				Toast.makeText(mActivity, "请选择职位职能", Toast.LENGTH_LONG).show();
				return ;
			}
			if(jd==null||jd.equals("")){
				Toast.makeText(mActivity, "职位描述不为空且不少于50", Toast.LENGTH_LONG).show();
				return ;
			}
			
			// The length counts Java chars, so a 49-character description is rejected and a
			// 50-character one is accepted.
			if(jd.length()<50){
				Toast.makeText(mActivity, "职位描述不少于50字", Toast.LENGTH_LONG).show();
				return ;
			}
			
			Job job=new Job();
			job.setTitle(jobTitle);
			job.setJobNo(jobNo);
			job.setSalary(salary);
			job.setDescription(jd);
			job.setJobType(selTypeId);
			job.setLocation(selLocationId);
			job.setIndustry(selIndustryId);
			job.setFunction(selFunctionId);
			// Returns at once. The form is left as it is until the Handler receives the result.
			addJob(job);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// Only subItemId is kept as the location id. The label joins the city and sub-item names
		// with three spaces, e.g. "A   B".
		if(requestCode==0&&resultCode==mActivity.RESULT_OK){
			String cityid=data.getStringExtra("itemId");
			String cityname=data.getStringExtra("itemName");
			String dqid=data.getStringExtra("subItemId");
			String dqname=data.getStringExtra("subItemName");
			selLocationId=dqid;
			tv_addjob_location.setText(cityname + "   " + dqname);
		}
		// The same as the location branch, but only subItemId becomes the function id and the
		// names are joined with a single space.
		if(requestCode==1&&resultCode==mActivity.RESULT_OK){
			String functionid=data.getStringExtra("itemId");
			String functionname=data.getStringExtra("itemName");
			String dqid=data.getStringExtra("subItemId");
			String dqname=data.getStringExtra("subItemName");
			selFunctionId=dqid;
			tv_addjob_function.setText(functionname + " " + dqname);
		}
	}
	
	public void showMsg(String msg){
		Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Runs the request off the UI thread. A retCode of "0" posts 0 (success) and anything else
	 * posts 1, as does an exception, including an unparsable response or a null retCode.
	 */
	public void addJob(final Job job){
		new Thread(){
			public void run(){
				try{
					// The worker thread builds the DAO, gets the raw response string and parses it
					// into a ResponseObject. Any failure along the way falls into the catch below.
					JobDao jobDao=new JobDao(mActivity);
					String response=jobDao.addJob(job);
					ObjectMapper mObjectMapper=new ObjectMapper();
					ResponseObject responseObject=mObjectMapper.readValue(response,new TypeReference<ResponseObject>(){});
					String msg=responseObject.getRetMsg();
					if(responseObject.getRetCode().equals("0")){
						mHandler.sendEmptyMessage(0);
					}else{
						mHandler.sendEmptyMessage(1);
					}
				}catch(Exception e){
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
				
			}
		}.start();
	}
	
	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that constructs
	 * the fragment. handleMessage runs there, which lets it touch the views that the worker thread
	 * must not touch.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			// A message is ignored if the handling thread has been interrupted.
			if(!Thread.currentThread().isInterrupted()){
				switch(msg.what){
				case 0://添加成功
					// The texts and the location and function picks are cleared. selTypeId,
					// selIndustryId and the spinners keep their values, so the next save reuses
					// them.
					selLocationId=null;
					selFunctionId=null;
					et_addjob_title.setText("");
					et_addjob_jobno.setText("");
					et_addjob_salary.setText("");
					tv_addjob_location.setText("");
					tv_addjob_function.setText("");
					et_addjob_jd.setText("");
					showMsg("职位添加成功，去职位列表看看吧");
					break;
				case 1://添加失败
					showMsg("职位添加失败！");
					break;
				}
				
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Backs both spinners over a list of SelectItem. The item id is simply the position. No
	 * drop-down view is overridden, so BaseAdapter uses getView for the drop-down rows too.
	 */
	class IndustryAdapter extends BaseAdapter{

		private Context mContext;
		private List<SelectItem> mList;
		
		public IndustryAdapter(Context pContext,List<SelectItem> pList){
			this.mContext=pContext;
			this.mList=pList;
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
			// Inflates a fresh row on every call without using convertView, and shows both the
			// item's id and its name.
			View view=LayoutInflater.from(mContext).inflate(R.layout.industry_line, null);
			if(view!=null){
				TextView tv_id=(TextView)view.findViewById(R.id.industry_line_id);
				TextView tv_name=(TextView)view.findViewById(R.id.industry_line_name);
				tv_id.setText(mList.get(position).getId());
				tv_name.setText(mList.get(position).getName());
			}
			return view;
		}
		
	}
	
	class IndustrySelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
        	// Looks the item up by position in industry_adapter and stores its id. The prompt at
        	// position 0 yields "".
        	SelectItem item=(SelectItem) industry_adapter.getItem(position);
        	selIndustryId=item.getId();
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}
	
	class JobTypeSelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Same lookup in jobtype_adapter. The empty-id prompt entry leaves selTypeId as "",
			// which blocks saving.
			SelectItem item=(SelectItem) jobtype_adapter.getItem(position);
        	selTypeId=item.getId();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The page start here and the page end in onPause bracket the time the fragment is
		// visible, reported to the analytics agent under the name "AddJobFragment".
		MobclickAgent.onPageStart("AddJobFragment");
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("AddJobFragment");
	}
}

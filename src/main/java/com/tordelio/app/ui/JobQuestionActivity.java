/*
 * Shows the paged questions asked about one job, passed in as the "data_0" extra, and lets the
 * user reply to each or edit its answer. MyTask loads a page on a background thread through
 * QuestionDao and parses the JSON into Questions that MyAdapter appends. pageNo and totalSize are
 * shared between onLoadMore and the task to decide whether another page exists. A reply goes from
 * a row's dialog to transferUpdateQuestion, which saves it on its own thread and then posts to
 * questionHandler for a toast and to replyHandler, which writes the answer into the adapter's
 * question and the visible row. onCreate must run first, since it sets up the views, paging
 * counters and job that the rest reads.
 */
package com.tordelio.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tordelio.app.R;
import com.tordelio.app.biz.BaseDao;
import com.tordelio.app.biz.JobDao;
import com.tordelio.app.biz.QuestionDao;
import com.tordelio.app.config.Constants;
import com.tordelio.app.entity.Job;
import com.tordelio.app.entity.Questions;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.ui.base.BaseActivity;
import com.tordelio.app.utils.AuthSessionHolder;
import com.tordelio.app.utils.CommonUtil;
import com.tordelio.app.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;

public class JobQuestionActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Passed as the search term to getQuestionList; nothing in this class changes it from the
	 * empty string.
	 */
	private String keyword = "";
	private ImageView imgGoHome;
	private TextView detailTitle;
	private String mTitle;
	/**
	 * Shared mapper used by onPostExecute on the UI thread to read the response and each question.
	 */
	ObjectMapper mMapper = new ObjectMapper();

	protected XListView listview;
	private MyAdapter mAdapter;
	/**
	 * Only read by onLoadMore's page-count check; onPostExecute compares against
	 * Constants.DEFAULT_PAGE_SIZE directly.
	 */
	private Integer pageSize;
	/**
	 * The page last asked for: onLoadMore raises it before a task, a failed load-more lowers it
	 * again, and onClick resets it.
	 */
	private Integer pageNo;
	/**
	 * Starts at 0 and is replaced by the total from each parsed response.
	 */
	private Integer totalSize;
	private LinearLayout loadLayout;
	private LinearLayout loadFaillayout;

	/**
	 * These row views are reassigned by every getView call, so they hold the views of the row
	 * inflated last, not of any particular row.
	 */
	private TextView questioner;
	private TextView email;
	private TextView questTime;
	private TextView content;
	private TextView quest_answer;
	private Button answerBtn;

	private Job job;

	private LinearLayout qu_anwser;

	LayoutInflater mInflater;

	private MainActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_questions);
		mInflater = LayoutInflater.from(this);
		pageSize = Constants.DEFAULT_PAGE_SIZE;
		pageNo = Constants.DEFAULT_PAGE_NO;
		totalSize = 0;
		// The stored object must be a MainActivity or this cast throws; it is later passed to
		// QuestionDao in doInBackground.
		mActivity = (MainActivity) AuthSessionHolder.getHolder().getObject("mainActivity");
		// The extra must be present, since its title is read right away for the header.
		job = (Job) this.getIntent().getParcelableExtra("data_0");

		detailTitle = (TextView)findViewById(R.id.details_textview_title);
		mTitle = "所有提问(" + job.getTitle() + ")";
		detailTitle.setText(mTitle);

		imgGoHome = (ImageView)findViewById(R.id.details_imageview_gohome);
		imgGoHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JobQuestionActivity.this.finish();
			}
		});

		// 找到ListView
		listview = (XListView) findViewById(R.id.list_view);
		// Only load-more is enabled; pull refresh is off, and onRefresh just resets the
		// indicators.
		listview.setPullLoadEnable(true);
		// 设置是否允许下拉刷新
		listview.setPullRefreshEnable(false);
		// 设置监听事件
		listview.setXListViewListener(this);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);

		loadLayout = (LinearLayout) this.findViewById(R.id.view_loading);
		loadFaillayout = (LinearLayout) this.findViewById(R.id.view_load_fail);

		// The first load uses the non-append mode, so onPreExecute shows the loading layout and
		// hides the list.
		new MyTask(false).execute();
	}

	public void onClick(View v) {
		// Any click restarts from the first page and reloads the whole list, because the task runs
		// in replace mode.
		pageNo = Constants.DEFAULT_PAGE_NO;
		Integer viewId = v.getId();
		switch (viewId) {
			default:
				break;
		}
		new MyTask(false).execute();
	}

	/**
	 * 界面更新
	 */
	protected void onLoad() {
		// Called after a page arrives or a load-more fails, so the header and footer stop
		// spinning.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		
		onLoad();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		
		// pageNo is raised only while below the page count from CommonUtil.getMaxPage; otherwise
		// the footer is switched to its no-more-data state and no task starts.
		if (pageNo < CommonUtil.getMaxPage(totalSize, pageSize)) {
			pageNo = pageNo + 1;
			new MyTask(true).execute();
		} else {
			listview.nodataLoadMore();
		}
	}
	/**
	 * Created when the activity is built on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler replyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// update gui
			if (!Thread.currentThread().isInterrupted()) {
				try {
					Bundle bundleData = msg.getData();
					String questionId = bundleData.getString("questionId");
					String answer = bundleData.getString("answer");
					// The question in the adapter keeps the saved answer, so the edit dialog and a
					// re-created row show it.
					for (Object o : mAdapter.mList) {
						Questions question = (Questions) o;
						// The bundle holds the id as a string, so each question's id is converted
						// before comparing; every matching question gets the new answer and
						// visibility.
						if (questionId.equals(question.getQuestionId().toString())) {
							question.setAnswer(answer);
							question.setIsShow(bundleData.getString("isShow"));
						}
					}
					updateQuestionItemView(questionId,answer);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Finds the row's views by the tags set in getView. Only rows currently on screen have views,
	 * so for a scrolled-off row a lookup returns null and the NullPointerException is caught and
	 * logged; that row shows the answer when it is drawn again.
	 */
	private void updateQuestionItemView(String questionId,String answer) {
		//这里注意阅读ListView的setTag方法，其实是这里拿到记录对应的view
		try {
			Button answer_Btn = (Button) listview.findViewWithTag(questionId + "-replyBtn");
			LinearLayout lay_answer = (LinearLayout) listview.findViewWithTag(questionId + "-anwser");
			TextView quest_answer = (TextView) listview.findViewWithTag(questionId + "-anwserText");
			quest_answer.setText(answer);
			answer_Btn.setText("编辑");
			lay_answer.setVisibility(View.VISIBLE);
		}catch (NullPointerException e){
			Log.e("error","answer_Btn = null");
		}
	}

	/**
	 * Sends the answer, its show/hide flag and the "answer" type to the server on a new thread,
	 * because the DAO call does network work.
	 */
	private void transferUpdateQuestion(final String qid, final String answer, final String isShow, final String type) {

		Thread mThread = new Thread() {
			public void run() {
				try {
					JobDao jobDao = new JobDao(JobQuestionActivity.this);
					String jsonResponse = jobDao.updateQuestion(qid,
							answer, isShow, type);
					ObjectMapper mObjectMapper = new ObjectMapper();

					ResponseObject responseObject = mObjectMapper.readValue(jsonResponse,
							new TypeReference<ResponseObject>() {
					});
					// A retCode other than "0", or any exception while calling or parsing, posts
					// what 1 so the user sees the failure toast.
					if (responseObject.getRetCode().equals("0")) {
						// The success toast is queued before the row update; both handlers run on
						// the main thread in the order posted.
						questionHandler.sendEmptyMessage(0);

						Message handleMsg = replyHandler.obtainMessage();
						Bundle bundleData = new Bundle();
						bundleData.putString("questionId", qid);
						bundleData.putString("answer", answer);
						bundleData.putString("isShow", isShow);
						handleMsg.setData(bundleData);
						replyHandler.sendMessage(handleMsg);
					} else {
						questionHandler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					e.printStackTrace();
					questionHandler.sendEmptyMessage(1);
				}
			}
		};
		mThread.start();
	}
	/**
	 * Maps what codes to toasts: 0 reply saved, 1 reply failed, 2 empty content. Other codes show
	 * nothing.
	 */
	private Handler questionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
					case 0: {
						showMsg("回复成功");
						break;
					}
					case 1: {
						showMsg("回复失败");
						break;
					}
					case 2:
					{
						showMsg("内容不能为空");
						break;
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	class MyAdapter extends BaseAdapter {
		/**
		 * Raw list of Questions; only appendToList adds to it and only clear empties it.
		 */
		List mList = new ArrayList();

		public MyAdapter() {

		}

		public void appendToList(List lists) {
			if (lists != null) {
				mList.addAll(lists);
				// A null list is ignored, so the adapter is not notified.
				notifyDataSetChanged();
			}
		}

		public void clear() {
			// Doesn't notify the list; onPostExecute always follows a clear with appendToList,
			// which does.
			mList.clear();
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			// The row position doubles as the id, so ids aren't stable across reloads.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on each call instead of reusing convertView, so the tags
			// set at the end belong to exactly one live view per question.
			View view = mInflater.inflate(R.layout.question_item_layout, null);

			questioner = (TextView) view.findViewById(R.id.tx_questionItem_name);
			email = (TextView) view.findViewById(R.id.tv_questionItem_email);
			questTime = (TextView) view.findViewById(R.id.tv_questionItem_questTime);
			content = (TextView) view.findViewById(R.id.tv_questionItem_content);
			qu_anwser = (LinearLayout) view.findViewById(R.id.qu_anwser);
			quest_answer = (TextView) view.findViewById(R.id.tv_questionItem_answer);
			answerBtn = (Button) view.findViewById(R.id.btn_question_answer);

			final Questions item = (Questions) mList.get(position);

			questioner.setText(item.getUserName());
			email.setText(item.getEmail());

			Date date = item.getCreateDate();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Formats the creation time as year-month-day and 24-hour time to the second.
			questTime.setText(sdf.format(date));
			content.setText(item.getContent());

			// A null or empty answer gives the reply button and hides the answer block; any other
			// answer is shown with the edit button.
			if ((item.getAnswer() == null) || "".equals(item.getAnswer())) {
				answerBtn.setText("回复");
				qu_anwser.setVisibility(View.GONE);
			} else {
				quest_answer.setText(item.getAnswer());
				answerBtn.setText("编辑");
			}
			// The listener uses this row's question, not the shared fields above, so each button
			// acts on its own row and shows its current answer. The question id must be non-null.
			final String qid = item.getQuestionId().toString();
			answerBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					View view = LayoutInflater.from(JobQuestionActivity.this).inflate(R.layout.question_answer, null);
					final EditText contentEdit = (EditText) view.findViewById(R.id.et_questAnswer_content);
					contentEdit.setText(item.getAnswer());
					final RadioButton showButton = (RadioButton) view.findViewById(R.id.rb_qustion_show);
					final RadioButton hideButton = (RadioButton) view.findViewById(R.id.rb_qustion_hide);

					// Only the exact value "yes" preselects the show option; anything else, null
					// included, preselects hide.
					if ("yes".equals(item.getIsShow())){
						showButton.setChecked(true);
						hideButton.setChecked(false);
					}else
					{
						showButton.setChecked(false);
						hideButton.setChecked(true);
					}
					
					new AlertDialog.Builder(JobQuestionActivity.this)
					                          .setTitle("回复")
					                          .setView(view)
					                          .setPositiveButton("确定", 
					                                             new DialogInterface.OnClickListener() {
					                                                 @Override
					                                                 public void onClick(DialogInterface dialog, int which) {
					                                                	 String answer = contentEdit.getText().toString();
					                                                	 String isShow = "no";
					                                                	 if(showButton.isChecked()){
					                                                		 isShow = "yes";
					                                                	 }
					                                                	 String type = "answer";
					                                                	 // Only a non-empty answer is sent; an empty one
					                                                	 // posts what 2 for the empty-content toast.
					                                                	 if(!(answer == null || answer.equals(""))){
					                                                		 
					                                                		 transferUpdateQuestion(qid,answer,isShow,type);
												                            try {
												                                // Sets the private mShowing field declared on the
												                                // dialog's superclass; with true, the dismiss that
												                                // follows a button click proceeds, so the dialog
												                                // closes after sending.
												                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
												                                field.setAccessible(true);
												                                field.set(dialog, true);
												                            } catch (Exception e) {
												                                e.printStackTrace();
												                            }
					                                                	 }else
													                     {
			                                                			 questionHandler.sendEmptyMessage(2);
			                                                			 try {
			                                                               Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			                                                               field.setAccessible(true);
			                                                               // With mShowing false, the dialog treats itself as
			                                                               // already hidden and the automatic dismiss after the
			                                                               // click is skipped, so the dialog stays open for the
			                                                               // user to type an answer.
			                                                               field.set(dialog, false);
			                                                			 } catch (Exception e) {
										                                        e.printStackTrace();
										                                 }
												                     }
					                                                 }
					                                             }) 
					                          .setNegativeButton("取消", 
					                                             new DialogInterface.OnClickListener() {
					                                                 @Override
					                                                 public void onClick(DialogInterface dialog, int which) {
					                                                	 try {
					                                                         // Sets mShowing back to true so cancelling closes
					                                                         // the dialog even after an empty submit left it
					                                                         // false.
					                                                         Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					                                                         field.setAccessible(true);
					                                                         field.set(dialog, true);
					                                                	 } catch (Exception e) {
								                                                 e.printStackTrace();
								                                         }
					                                                 }
					                                             }).show();
				}
			});
			// Tags are the question id plus a suffix, for example id 42 gives "42-replyBtn", which
			// updateQuestionItemView uses to find this row's views.
			answerBtn.setTag(item.getQuestionId() + "-replyBtn");
			qu_anwser.setTag(item.getQuestionId() + "-anwser");
			quest_answer.setTag(item.getQuestionId() + "-anwserText");

			return view;
		}
	}

	/**
	 * Loads one page of questions for the job. moreQueryFlag true appends the page and keeps the
	 * list visible; false replaces the list and shows the loading screen.
	 */
	public class MyTask extends AsyncTask<BaseDao, String, Map<String, Object>> {

		private boolean mMoreQueryFlag;

		public MyTask(boolean moreQueryFlag) {
			mMoreQueryFlag = moreQueryFlag;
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

			Map<String, Object> map = new HashMap<String, Object>();

			// Runs off the UI thread but reads the shared keyword, pageNo and job fields directly.
			QuestionDao questionDao = new QuestionDao(mActivity);
			String jsonResponse = questionDao.getQuestionList(keyword,
					pageNo, "" + job.getJobId());
			// A null response leaves the map empty, which onPostExecute treats as a failed load.
			if (jsonResponse != null) {
				map.put("jsonResponse", jsonResponse);
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);

			// A non-empty result holds a response string that still has to parse; parse errors
			// drop to the failure branch through the catch below.
			if (!result.isEmpty()) {

				if (!mMoreQueryFlag) {
					loadLayout.setVisibility(View.GONE);
					loadFaillayout.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
				// A parse failure is handled as a failed load.
				try {
					String jsonResponse = (String) result.get("jsonResponse");
					List questionList = new ArrayList();
					ResponseObject responseObject = mMapper.readValue(
							jsonResponse,
							new TypeReference<ResponseObject>() {
							}
					);

					String data = responseObject.getData();

			   		// The data field is itself a JSON array string; each element is read again
			   		// into a Questions object.
			   		JSONArray questions = new JSONArray(data);
				    for(int i = 0 ;i< questions.length() ; i++){
				    	Questions question = mMapper.readValue(
				    			questions.getString(i),
				    			Questions.class);
				    	
				    	questionList.add(question);
				    	
				    }
					totalSize = responseObject.getTotalSize();
					
					// In replace mode the old rows are dropped before the new page is added; in
					// append mode they are kept.
					if (!mMoreQueryFlag) {
						mAdapter.clear();
					}
					mAdapter.appendToList(questionList);

					// Loading more stays enabled while the total exceeds the rows requested so
					// far. For example, with totalSize 25 and a page size of 10, page 2 gives 25 >
					// 20 so the footer stays active; page 3 gives 25 > 30 false and the footer
					// shows no more data.
					if (totalSize != 0 && totalSize > pageNo * Constants.DEFAULT_PAGE_SIZE) {
						onLoad();
					} else {
						listview.nodataLoadMore();
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Calls itself with an empty map so a parse error takes the same failure path
					// as a missing response.
					onPostExecute(new HashMap<String, Object>());
				}

			} else {

				// A failed load-more steps pageNo back and stops the footer, so the same page can
				// be asked for again.
				if (!mMoreQueryFlag) {
					loadLayout.setVisibility(View.GONE);
					loadFaillayout.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				} else {
					// Undoes the increment made in onLoadMore before this task started.
					pageNo--;
					onLoad();
				}
			}
		}
	}
	
	/**
	 * Shows a long toast; the handlers call it for reply results.
	 */
	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void onResume() {  
		super.onResume();
		try{
        	 // Starts page and session timing for the analytics agent; onPause ends both, and
        	 // errors from the agent are only logged.
        	 MobclickAgent.onPageStart("JobQuestionActivity"); //统计页面
 	     MobclickAgent.onResume(this);          //统计时长
        }catch (Exception e){
        	e.printStackTrace();
        }
	} 
	public void onPause() {   
		 super.onPause();
		 try{
			 // Ends the page and session timing started in onResume, so each visit is recorded as
			 // a matched pair.
			 MobclickAgent.onPageEnd("JobQuestionActivity"); 
			 MobclickAgent.onPause(this);
		 }catch (Exception e){
		    e.printStackTrace();
		 }
	}
}

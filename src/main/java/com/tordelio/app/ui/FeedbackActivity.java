/*
 * Sends free-text feedback to the server. onCreate sets a fixed title, and initControl wires the
 * back image to finish() and the save button to onClick. onClick calls EmployeeDao.feedback on the
 * calling thread, parses the JSON reply into a ResponseObject and toasts the server message. The
 * text field is cleared only when retCode is "0".
 */
package com.tordelio.app.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordelio.app.R;
import com.tordelio.app.biz.EmployeeDao;
import com.tordelio.app.entity.ResponseObject;
import com.tordelio.app.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private String mTitle;

	private TextView detailTitle;

	private ImageView imgGoHome;

	private EditText et_feedback_content;

	private Button btn_feedback_save;

	private int screen_width;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		// The title is fixed here, unlike the activities that read it from the Intent.
		mTitle = "用户反馈";
		initData();
		initControl();
	}

	private void initData() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;

	}

	private void initControl() {
		detailTitle = (TextView) findViewById(R.id.details_textview_title);
		detailTitle.setText(mTitle);
		imgGoHome = (ImageView) findViewById(R.id.details_imageview_gohome);
		imgGoHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
		btn_feedback_save = (Button) findViewById(R.id.btn_feedback_save);
		btn_feedback_save.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feedback_save:
			String content = et_feedback_content.getText().toString();
			// Only an exactly empty string is rejected: whitespace-only text passes the check and
			// is sent.
			if(null != content && !content.equals("")){
				EmployeeDao employeeDao = new EmployeeDao(FeedbackActivity.this);
				try{
					String response = employeeDao.feedback(content);
					ObjectMapper mObjectMapper = new ObjectMapper();
					ResponseObject responseObject = mObjectMapper.readValue(
							response, new TypeReference<ResponseObject>() {
							});
					// On success the field is cleared so the user can type new feedback. On any
					// other code the text stays so it can be sent again.
					if(responseObject.getRetCode().equals("0")){
						et_feedback_content.setText("");
					}
					String msg = responseObject.getRetMsg();
					Toast.makeText(FeedbackActivity.this, msg, Toast.LENGTH_LONG).show();
				}catch(Exception ex){
					ex.printStackTrace();
					Toast.makeText(FeedbackActivity.this, "网络不可用!", Toast.LENGTH_LONG).show();
				}
				
			}else{
				// Empty input shows a toast and returns without contacting the server.
				Toast.makeText(FeedbackActivity.this, "反馈问题不为空", Toast.LENGTH_LONG).show();
				return;
			}
			
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Starts page and session timing. It is paired with onPageEnd and onPause in onPause
			// under the same page name.
			MobclickAgent.onPageStart("FeedbackActivity"); // 统计页面
			MobclickAgent.onResume(this); // 统计时长
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPageEnd("FeedbackActivity");
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

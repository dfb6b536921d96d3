/*
 * Read-only company profile: it binds nine text views and then fills them from the Company stored
 * under "currentCompany" in the shared session holder. Each view shows one getter's value as it
 * is, with no formatting. The title comes from the launching intent, and the home image simply
 * finishes the activity.
 */
package com.tordelio.app.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordelio.app.R;
import com.tordelio.app.entity.Company;
import com.tordelio.app.ui.base.BaseActivity;
import com.tordelio.app.utils.AuthSessionHolder;
import com.umeng.analytics.MobclickAgent;

/**
 * 公司信息查看
 */
public class CompanyInfoActivity extends BaseActivity {

	private String mTitle;

	private int screen_width;

	private TextView detailTitle;

	private ImageView imgGoHome;

	private TextView tv_companyinfo_name;

	private TextView tv_companyinfo_industry;

	private TextView tv_companyinfo_telno;

	private TextView tv_companyinfo_location;

	private TextView tv_companyinfo_microblog;

	private TextView tv_companyinfo_weChat;

	private TextView tv_companyinfo_website;

	private TextView tv_companyinfo_caddress;

	private TextView tv_companyinfo_description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_info);
		mTitle = getIntent().getStringExtra("title");
		// initControl must run first, because initData writes into the views it looks up; swapping
		// the two would call setText on null fields.
		initControl();
		initData();
	}

	private void initControl() {

		detailTitle = (TextView) findViewById(R.id.details_textview_title);
		detailTitle.setText(mTitle);

		imgGoHome = (ImageView) findViewById(R.id.details_imageview_gohome);
		imgGoHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CompanyInfoActivity.this.finish();
			}
		});

		tv_companyinfo_name = (TextView) findViewById(R.id.tv_companyinfo_name);
		tv_companyinfo_industry = (TextView) findViewById(R.id.tv_companyinfo_industry);
		tv_companyinfo_telno = (TextView) findViewById(R.id.tv_companyinfo_telno);
		tv_companyinfo_location = (TextView) findViewById(R.id.tv_companyinfo_location);
		tv_companyinfo_microblog = (TextView) findViewById(R.id.tv_companyinfo_microblog);
		tv_companyinfo_weChat = (TextView) findViewById(R.id.tv_companyinfo_weChat);
		tv_companyinfo_website = (TextView) findViewById(R.id.tv_companyinfo_website);
		tv_companyinfo_caddress = (TextView) findViewById(R.id.tv_companyinfo_caddress);
		tv_companyinfo_description = (TextView) findViewById(R.id.tv_companyinfo_description);
	}

	/**
	 * Also stores the screen width in pixels, which no other code in this class reads.
	 */
	private void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		// Expects a Company under "currentCompany" before this screen opens; any other type stored
		// there fails the cast with ClassCastException.
		Company company = (Company) AuthSessionHolder.getHolder().getObject(
				"currentCompany");
		tv_companyinfo_name.setText(company.getCname());
		tv_companyinfo_industry.setText(company.getIndustryName());
		tv_companyinfo_telno.setText(company.getCphone());
		tv_companyinfo_location.setText(company.getLocationName());
		tv_companyinfo_microblog.setText(company.getMicroblog());
		tv_companyinfo_weChat.setText(company.getWeChat());
		tv_companyinfo_website.setText(company.getWebsite());
		tv_companyinfo_caddress.setText(company.getCaddress());
		tv_companyinfo_description.setText(company.getDescribes());
	}

	/**
	 * Starts Umeng page and session tracking after super.onResume; analytics exceptions are
	 * printed, not rethrown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			MobclickAgent.onPageStart("CompanyInfoActivity");
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the Umeng tracking begun in onResume under the same page name.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPageEnd("CompanyInfoActivity");
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Server switch screen: two radio buttons map to a production host and a demo host. Checking one
 * saves the host under "serverHost" in the "login_session" preferences and also writes it into the
 * static Constants.WEB_BASE_URL. On creation, the saved host, or the production host if none is
 * saved, is copied into Constants and its button is checked. The radio listener is set before that
 * step, so the initial check also runs changeServer. Leaving through the home button calls goLogin
 * before finishing.
 */
package com.tordelio.app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tordelio.app.R;
import com.tordelio.app.config.Constants;
import com.tordelio.app.ui.base.BaseActivity;
import com.tordelio.app.utils.AuthSessionHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 服务器切换
 */
public class ChangeServerActivity extends BaseActivity implements
		View.OnClickListener {

	private String mTitle;
	
    private TextView detailTitle;

    private ImageView imgGoHome;

	private SharedPreferences loginShare;

	private MainActivity mActivity;

	LayoutInflater mInflater;

	public RadioGroup radioGroup;

	public RadioButton radio_server_demo;

	public RadioButton radio_server_product;

	ObjectMapper mMapper = new ObjectMapper();

	private Set<String> checkedIds = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_server);
		mInflater = LayoutInflater.from(this);
		// Reads the object stored under "mainActivity" in the session holder and casts it; a
		// different type stored there throws ClassCastException here.
		mActivity = (MainActivity) AuthSessionHolder.getHolder().getObject(
				"mainActivity");

		mTitle = "服务器选择";

		detailTitle = (TextView)findViewById(R.id.details_textview_title);
		detailTitle.setText(mTitle);
		
		imgGoHome = (ImageView)findViewById(R.id.details_imageview_gohome);
		// Calls goLogin before finish, so leaving this screen by this button always goes through
		// that step.
		imgGoHome.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				goLogin();
				ChangeServerActivity.this.finish();
			}
		});
		
		radio_server_product = (RadioButton) findViewById(R.id.radio_server_product);
		radio_server_demo = (RadioButton) findViewById(R.id.radio_server_demo);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					// A check on the production button saves the production host, a check on the
					// demo button saves the demo host, and any other id changes nothing.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						String serverHost = null;
						if (checkedId == radio_server_product.getId()) {
							serverHost = "www.product-server.example";
							changeServer(serverHost);
						} else if (checkedId == radio_server_demo.getId()) {
							serverHost = "www.demo-server.example";
							changeServer(serverHost);
						}
					}
				});
		// Must be assigned before initCurrentServer, because checking a button there fires the
		// listener above, and changeServer writes through loginShare.
		loginShare = getSharedPreferences("login_session", MODE_PRIVATE);
		initCurrentServer();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		default:
		case 0:
			break;
		}
	}

	/**
	 * Persists with commit, which writes synchronously, then updates the static base URL so later
	 * requests in this process use the new host at once.
	 */
	private void changeServer(String serverHost) {

		SharedPreferences.Editor edit = loginShare.edit();
		edit.putString("serverHost", serverHost);
		edit.commit();
		Constants.WEB_BASE_URL = serverHost;

	}

	/**
	 * A saved production host checks the production button; any other saved value checks the demo
	 * button but keeps that stored value in Constants until the listener rewrites it. With nothing
	 * saved, production is the default.
	 */
	private void initCurrentServer() {
		String host = loginShare.getString("serverHost", null);
		if (host != null) {
			Constants.WEB_BASE_URL = host;
			if ("www.product-server.example".equals(host)) {
				radio_server_product.setChecked(true);
			} else {
				radio_server_demo.setChecked(true);
			}
		} else {
			Constants.WEB_BASE_URL = "www.product-server.example";
			radio_server_product.setChecked(true);
		}
	}

	/**
	 * Shows msg in a long toast on this screen.
	 */
	public void showMsg(String msg) {
		Toast.makeText(ChangeServerActivity.this, msg, Toast.LENGTH_LONG)
				.show();
	}
	
	
	/**
	 * Starts Umeng page and session tracking after super.onResume; any exception there is printed
	 * and ignored.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			MobclickAgent.onPageStart("ChangeServerActivity");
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
			MobclickAgent.onPageEnd("ChangeServerActivity");
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

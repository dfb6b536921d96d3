/*
 * Inflates its layout with no logic of its own and reports page start and end to the analytics
 * agent on resume and pause, under one page name so each visit can be timed.
 */
package com.tordelio.app.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordelio.app.R;
import com.umeng.analytics.MobclickAgent;

public class SuggestFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.suguest, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SuggestFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SuggestFragment");
	}

}

package com.tordelio.app.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordelio.app.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 集锦建议
 * 
 * 
 */
public class JmcSuggestFragment extends Fragment {

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.jmc_suggest, null);
	}

	@Override
	public void onResume(){
		super.onResume();
		// The page name must match the one passed in onPause so the analytics library can pair
		// start and end.
		MobclickAgent.onPageStart("JmcSuggestFragment");
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("JmcSuggestFragment"); 
	}
}

/*
 * Contract for an activity that hosts a sliding menu: it sets the behind content view from a
 * layout id or a view, exposes the SlidingMenu, switches among content, menu and secondary menu,
 * and toggles action-bar sliding.
 */
package com.tordelio.app.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {
	
	/**
	 * 设置布局的id
	 */
	public void setBehindContentView(int id);

	public void setBehindContentView(View v);
	
	public void setBehindContentView(View v, ViewGroup.LayoutParams params);
	 
	/**
	 * 获取侧滑菜单
	 */
	public SlidingMenu getSlidingMenu();

	public void toggle();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();
	
	public void setSlidingActionBarEnabled(boolean b);

}

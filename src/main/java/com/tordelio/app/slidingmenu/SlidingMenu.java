/*
 * FrameLayout that holds two child views, with a single boolean choosing which one is visible. The
 * menu is inserted at index 0 so it sits below, and the content is added last so it sits on top.
 * Every setter and every show call ends in updateVisibility, which shows one view and sets the
 * other to GONE.
 */
package com.tordelio.app.slidingmenu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：菜单在下层，内容在上层，每次显示其中之一（默认显示内容）。
 */
public class SlidingMenu extends FrameLayout {

	private View mMenu;
	private View mContent;
	private boolean mMenuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * 设置菜单（下层）
	 */
	public void setMenu(View v) {
		// The old menu is removed first, so repeated calls never leave two menus in the layout.
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = v;
		addView(v, 0);
		updateVisibility();
	}

	/**
	 * 设置内容（上层）
	 */
	public void setContent(View v) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = v;
		addView(v);
		updateVisibility();
	}

	public void showMenu() {
		mMenuShowing = true;
		updateVisibility();
	}

	public void showContent() {
		mMenuShowing = false;
		updateVisibility();
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/**
	 * A view that has not been set yet is skipped; when it is set later, its setter applies the
	 * current state.
	 */
	private void updateVisibility() {
		if (mMenu != null) {
			mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
		}
		if (mContent != null) {
			mContent.setVisibility(mMenuShowing ? View.GONE : View.VISIBLE);
		}
	}
}

/*
 * Overlays a small text badge on a corner of an existing view. The constructor moves the target
 * into a new FrameLayout that takes the target's index and layout params in its parent, then adds
 * the badge on top, hidden. The position and margin setters only store values, and show() turns
 * them into gravity and margins and makes the badge visible, so setter changes take effect on the
 * next show() call.
 */
package com.tordelio.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 显示在目标控件角上的数字标记。构造时把目标控件放进一个FrameLayout（占原来的位置），
 * 标记叠在目标上，调用show()后显示。
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMarginH = 0;
	private int badgeMarginV = 0;

	public BadgeView(Context context, View target) {
		super(context);
		// Horizontal padding of 5 dp in pixels, e.g. 10 px at density 2.0.
		int padding = (int) (5 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);

		// The target must already sit in a ViewGroup, because its parent is cast and used
		// directly; the container takes the target's old index and params, so the surrounding
		// layout is unchanged.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, targetParams);
		container.addView(target, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Added after the target, so the badge is drawn over it.
		container.addView(this);
	}

	/**
	 * 标记位置：1左上 2右上 3左下 4右下
	 */
	public void setBadgePosition(int position) {
		badgePosition = position;
	}

	/**
	 * 标记离目标边缘的距离(像素)
	 */
	public void setBadgeMargin(int horizontal, int vertical) {
		badgeMarginH = horizontal;
		badgeMarginV = vertical;
	}

	public void show() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Values other than 1, 3 and 4 take the default top-right case; the horizontal margin goes
		// on whichever side the badge is anchored to, e.g. the right margin for bottom-right.
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
			break;
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
			break;
		}
		setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}
}

/*
 * Extends ListView with a clickable header row that triggers refresh and a footer row that
 * triggers load-more, reporting both to an IXListViewListener. Each action has an enable flag that
 * gates it and an in-progress flag that blocks repeats until the caller ends it. Refresh ends with
 * stopRefresh; load-more ends with stopLoadMore, nodataLoadMore or emptyFootHit, each also setting
 * the footer text. Load-more also starts when scrolling stops with the footer row last visible,
 * through the view's own scroll listener.
 */
package com.tordelio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带头部和底部的列表。构造时加入一行头部，所以列表位置比数据位置多一。
 * 点击底部或滚动到最后一行时加载更多；打开刷新时点击头部刷新。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// 10 dp in pixels, used as vertical padding of header and footer.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);

		// 头部
		mHeaderView = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderContent.setPadding(0, padding, 0, padding);
		mHeaderHintView = new TextView(context);
		mHeaderHintView.setText("点击刷新");
		mHeaderTimeView = new TextView(context);
		mHeaderContent.addView(mHeaderHintView);
		mHeaderContent.addView(mHeaderTimeView);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mHeaderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		// Header and footer are added as non-selectable rows, so list positions are one more than
		// data positions and getCount() includes both rows.
		addHeaderView(mHeaderView, null, false);

		// 底部
		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterHintView = new TextView(context);
		mFooterHintView.setPadding(0, padding, 0, padding);
		mFooterHintView.setText("查看更多");
		mFooterView.addView(mFooterHintView);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);

		// Registers itself for scroll-state changes; the load-more-on-scroll check depends on
		// this.
		super.setOnScrollListener(this);
	}

	/**
	 * 是否可以刷新（点击头部）
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the header's content is hidden; the header row stays in the list, and clicks on it
		// are ignored through the enable flag.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 是否可以加载更多（点击底部或滚动到底）
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterHintView.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Enabling also clears a pending load, so the footer works again at once; disabling leaves
		// the in-progress flag unchanged.
		if (enable) {
			mPullLoading = false;
			mFooterHintView.setText("查看更多");
		}
	}

	/**
	 * 刷新结束
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHintView.setText("点击刷新");
		}
	}

	/**
	 * 加载结束，可以再查看更多
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHintView.setText("查看更多");
	}

	/**
	 * 没有更多数据
	 */
	public void nodataLoadMore() {
		// Like stopLoadMore this clears the in-progress flag, so while load is enabled a later
		// footer click or scroll to the bottom still calls onLoadMore.
		mPullLoading = false;
		mFooterHintView.setText("没有更多数据了");
	}

	/**
	 * 清除底部提示
	 */
	public void emptyFootHit() {
		mPullLoading = false;
		mFooterHintView.setText("");
	}

	/**
	 * 最近刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText("最近更新：" + time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void startRefresh() {
		// With no listener set the flag is still raised, so the header shows the refreshing text
		// until stopRefresh is called.
		if (mEnablePullRefresh && !mPullRefreshing) {
			mPullRefreshing = true;
			mHeaderHintView.setText("正在刷新...");
			if (mListViewListener != null) {
				mListViewListener.onRefresh();
			}
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterHintView.setText("加载中...");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停止时最后一行（底部）可见，则加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 只在滚动停止时判断，见onScrollStateChanged
	}

	/**
	 * 刷新和加载更多的监听
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}

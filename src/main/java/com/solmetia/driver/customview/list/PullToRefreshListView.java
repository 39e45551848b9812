/*
 * Wraps an anonymous ListView subclass that re-arms load-more whenever an adapter is set, and acts
 * as that list's scroll listener. Load-more starts either from an upward pull handled by the base
 * class or, with scroll loading on, when scrolling goes idle or flings while the last row shows
 * and more data is expected. The footer's REFRESHING state doubles as the in-progress flag, so no
 * second load starts until onPullUpRefreshComplete resets it.
 */
package com.solmetia.driver.customview.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 包裹ListView的下拉刷新控件；打开滚动加载时，列表停在最后一行且还有数据就加载更多
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements
		AbsListView.OnScrollListener {

	private ListView mListView;
	private FooterLoadingLayout mLoadMoreFooterLayout;
	private boolean mScrollLoadEnabled = false;
	private boolean mHasMoreData = true;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		mListView = new ListView(context) {
			@Override
			public void setAdapter(ListAdapter adapter) {
				super.setAdapter(adapter);
				// 列表重建后重新允许加载更多
				setHasMoreData(true);
			}
		};
		mListView.setOnScrollListener(this);
		return mListView;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
		// The footer is added once and afterwards only hidden or shown; it is added as not
		// selectable.
		if (scrollLoadEnabled && mLoadMoreFooterLayout == null) {
			mLoadMoreFooterLayout = new FooterLoadingLayout(getContext());
			mListView.addFooterView(mLoadMoreFooterLayout, null, false);
		}
		if (mLoadMoreFooterLayout != null) {
			mLoadMoreFooterLayout.setVisibility(scrollLoadEnabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		// Before a footer exists, only the flag is kept.
		if (mLoadMoreFooterLayout != null) {
			mLoadMoreFooterLayout.setState(hasMoreData ? ILoadingLayout.State.RESET
					: ILoadingLayout.State.NO_MORE_DATA);
		}
	}

	private boolean isLoading() {
		return mLoadMoreFooterLayout != null
				&& mLoadMoreFooterLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	@Override
	protected void startLoading() {
		// This also covers the pull-up path, since the base class calls this overridden method.
		if (isLoading()) {
			return;
		}
		if (mLoadMoreFooterLayout != null) {
			mLoadMoreFooterLayout.setState(ILoadingLayout.State.REFRESHING);
		}
		super.startLoading();
	}

	@Override
	public void onPullUpRefreshComplete() {
		if (isLoading()) {
			mLoadMoreFooterLayout.setState(ILoadingLayout.State.RESET);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollLoadEnabled && mHasMoreData && isReadyForPullUp()
				&& (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	protected boolean isReadyForPullDown() {
		// An empty list counts as being at the top; otherwise the first row's top edge must not be
		// scrolled above the list.
		return mListView.getChildCount() == 0
				|| (mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListAdapter adapter = mListView.getAdapter();
		// With 20 rows, a last visible position of 19 is ready; a null or empty adapter always
		// counts as ready.
		return adapter == null || adapter.isEmpty()
				|| mListView.getLastVisiblePosition() >= adapter.getCount() - 1;
	}
}

/*
 * Vertical LinearLayout with a zero-height HeaderLoadingLayout above a child that the subclass
 * builds. onInterceptTouchEvent takes a move once it passes the touch slop and the child is at its
 * top for a downward drag or at its bottom for an upward one. onTouchEvent then grows the header
 * by the finger travel divided by 2.5, or adds up an upward pull distance. On release, a header
 * taller than its content starts a refresh through the listener, and a shorter one collapses.
 */
package com.solmetia.driver.customview.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新控件的基类：头部在被包裹的View之上，内容在顶部时下拉拉出头部，松开超过头部高度时刷新；
 * 打开上拉加载时，内容在底部上拉超过触发距离松开后加载
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onPullDownToRefresh(PullToRefreshBase refreshView);

		/** 上拉或滑到底部加载更多 */
		void onPullUpToRefresh(PullToRefreshBase refreshView);
	}

	/** 手指移动距离与头部拉出高度之比 */
	private static final float OFFSET_RADIO = 2.5f;

	private HeaderLoadingLayout mHeaderLayout;
	private T mRefreshableView;
	private OnRefreshListener mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	/**
	 * Y of the previous event, shared by both touch methods so the drag delta carries on after
	 * interception.
	 */
	private float mLastMotionY = -1;
	/**
	 * Upward travel in header units for one gesture. It is reset on ACTION_DOWN in
	 * onInterceptTouchEvent and after it starts a load.
	 */
	private float mPullUpDistance = 0;
	private int mTouchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new HeaderLoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// The header starts at height 0, so it stays hidden until a pull sets its layout height.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否在顶部，可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 内容是否在底部，可以上拉 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public abstract void setScrollLoadEnabled(boolean scrollLoadEnabled);

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	public boolean isPullRefreshing() {
		return mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	/** 下拉刷新结束，收起头部 */
	public void onPullDownRefreshComplete() {
		if (isPullRefreshing()) {
			mHeaderLayout.setState(ILoadingLayout.State.RESET);
			setHeaderHeight(0);
		}
	}

	/** 加载更多结束 */
	public abstract void onPullUpRefreshComplete();

	/** 开始加载更多 */
	protected void startLoading() {
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionY = event.getY();
			mPullUpDistance = 0;
			// Down is never intercepted, so the child still gets taps; only the position is
			// recorded.
			return false;
		}
		if (event.getAction() != MotionEvent.ACTION_MOVE || isPullRefreshing()) {
			return false;
		}
		float deltaY = event.getY() - mLastMotionY;
		if (Math.abs(deltaY) <= mTouchSlop) {
			return false;
		}
		mLastMotionY = event.getY();
		// With slop 8, a 10 px downward move while the child is at its top is intercepted; the
		// same move with the child scrolled stays with the child.
		return (mPullRefreshEnabled && deltaY > 0 && isReadyForPullDown())
				|| (mPullLoadEnabled && deltaY < 0 && isReadyForPullUp());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mLastMotionY;
			mLastMotionY = event.getY();
			if (mPullRefreshEnabled && isReadyForPullDown()
					&& (deltaY > 0 || mHeaderLayout.getHeight() > 0)) {
				// A 50 px drag adds 20 px of header height. The result is clamped at 0, so pushing
				// up never gives a negative height.
				int height = Math.max(0, (int) (mHeaderLayout.getLayoutParams().height + deltaY / OFFSET_RADIO));
				setHeaderHeight(height);
				float scale = height / (float) mHeaderLayout.getContentSize();
				mHeaderLayout.onPull(scale);
				mHeaderLayout.setState(scale > 1 ? ILoadingLayout.State.RELEASE_TO_REFRESH
						: ILoadingLayout.State.PULL_TO_REFRESH);
			} else if (mPullLoadEnabled && isReadyForPullUp()) {
				// Upward moves make deltaY negative, so the distance grows; 25 px up adds 10.
				mPullUpDistance -= deltaY / OFFSET_RADIO;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mHeaderLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
				setHeaderHeight(mHeaderLayout.getContentSize());
				// refreshes once the header is laid out, so the list is not laid out again
				// while the refresh replaces its data
				post(new Runnable() {
					@Override
					public void run() {
						if (mRefreshListener != null) {
							mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
						}
					}
				});
			} else if (!isPullRefreshing()) {
				mHeaderLayout.setState(ILoadingLayout.State.RESET);
				setHeaderHeight(0);
			}
			// This is checked apart from the header. With slop 8, an upward pull of 21 px (8.4
			// after dividing by 2.5) starts loading on release.
			if (mPullUpDistance > mTouchSlop) {
				mPullUpDistance = 0;
				startLoading();
			}
			return true;
		default:
			return false;
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderLayout.getLayoutParams().height = height;
		mHeaderLayout.requestLayout();
	}
}

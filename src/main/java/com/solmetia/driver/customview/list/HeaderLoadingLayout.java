/*
 * Pull-down header. It inflates pull_to_refresh_header and swaps the arrow and progress bar by
 * state. It sets the hint for refreshing, for release-to-refresh, or for anything else, and
 * rotates the arrow with pull progress. It also reports the height that PullToRefreshBase uses
 * both as the refresh threshold and as the resting height while refreshing.
 */
package com.solmetia.driver.customview.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrenia.android.car.R;

/**
 * 下拉刷新的头部：箭头、进度条、提示文字和上次更新时间
 */
public class HeaderLoadingLayout extends FrameLayout implements ILoadingLayout {

	private State mState = State.NONE;
	private View mContent;
	private ImageView mArrow;
	private View mProgressBar;
	private TextView mHint, mTime;

	public HeaderLoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		mContent = findViewById(R.id.pull_to_refresh_header_content);
		mArrow = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
		mProgressBar = findViewById(R.id.pull_to_refresh_header_progressbar);
		mHint = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		mTime = (TextView) findViewById(R.id.pull_to_refresh_header_time);
		setState(State.RESET);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mTime.setText(label);
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void setState(State state) {
		mState = state;
		boolean refreshing = state == State.REFRESHING;
		// INVISIBLE keeps the space of both views, so the layout does not shift when they swap.
		mArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		if (refreshing) {
			mHint.setText(R.string.pull_to_refresh_header_hint_loading);
		} else if (state == State.RELEASE_TO_REFRESH) {
			mHint.setText(R.string.pull_to_refresh_header_hint_ready);
		} else {
			mHint.setText(R.string.pull_to_refresh_header_hint_normal);
		}
	}

	@Override
	public void onPull(float scale) {
		// Scale is the pulled height over the content height, capped at 1. Scale 0.5 gives 90
		// degrees, and anything past the threshold stays at 180.
		mArrow.setRotation(Math.min(scale, 1f) * 180);
	}

	@Override
	public int getContentSize() {
		int height = mContent.getHeight();
		// While the content has not been measured its height is 0, so a 60dp fallback is used; at
		// density 3 that is 180 px.
		return height > 0 ? height : (int) (60 * getResources().getDisplayMetrics().density);
	}
}

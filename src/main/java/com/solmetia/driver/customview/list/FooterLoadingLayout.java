/*
 * Footer row for load-more. It inflates pull_to_load_footer, maps each ILoadingLayout state to
 * progress bar visibility and a hint text, and reports its content height to the owning list.
 */
package com.solmetia.driver.customview.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrenia.android.car.R;

/**
 * 滑到底部加载更多的尾部：进度条和提示文字
 */
public class FooterLoadingLayout extends FrameLayout implements ILoadingLayout {

	/**
	 * NONE lasts only until the constructor calls setState(RESET).
	 */
	private State mState = State.NONE;
	private View mContent;
	private View mProgressBar;
	private TextView mHint;

	public FooterLoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, this);
		mContent = findViewById(R.id.pull_to_load_footer_content);
		mProgressBar = findViewById(R.id.pull_to_load_footer_progressbar);
		mHint = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		setState(State.RESET);
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void setState(State state) {
		mState = state;
		// GONE, unlike the header's INVISIBLE, frees the bar's space when not loading.
		mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		if (state == State.REFRESHING) {
			mHint.setText(R.string.pull_to_refresh_header_hint_loading);
		} else if (state == State.NO_MORE_DATA) {
			mHint.setText(R.string.pull_to_refresh_no_more_data);
		} else {
			// RESET and every other state except these two share the normal hint.
			mHint.setText(R.string.pull_to_refresh_header_hint_normal2);
		}
	}

	/**
	 * Pull progress is not shown in the footer.
	 */
	@Override
	public void onPull(float scale) {
	}

	@Override
	public int getContentSize() {
		return mContent.getHeight();
	}
}

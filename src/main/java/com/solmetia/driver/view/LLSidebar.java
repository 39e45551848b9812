/*
 * Draws the letters A to Z in equal bands down the view. While a finger is down or moving, it maps
 * the finger's height to a letter and scrolls the linked ListView to that letter's first row. The
 * row comes from the head map of an LLChangeCityAdapter, so touches do nothing until setListView
 * has been given a list using that adapter.
 */
package com.solmetia.driver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.welrenia.android.car.R;
import com.solmetia.driver.adapter.LLChangeCityAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 城市列表右侧的字母索引，按下的字母跳到该字母的第一个城市
 */
public class LLSidebar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	private ListView mListView;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LLSidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal band, and its baseline sits 0.8 of the way down it.
		float itemHeight = getHeight() / (float) LETTERS.length;
		mPaint.setTextSize(itemHeight * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundResource(R.drawable.sidebar_background_pressed);
			// falls through: the letter under the finger is chosen on down as on move
		case MotionEvent.ACTION_MOVE:
			// On a 520 px view a touch at y=130 gives 130/520*26 = 6.5, cut to 6, so G; moves
			// above or below the view fall outside 0..25 and are dropped.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			if (index >= 0 && index < LETTERS.length) {
				int position = getPositionForLetter(LETTERS[index]);
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
			break;
		// Up, cancel and other actions only clear the pressed background.
		default:
			setBackgroundColor(Color.TRANSPARENT);
			break;
		}
		// Claiming every event keeps the rest of the gesture coming here.
		return true;
	}

	/**
	 * 该字母第一个城市在列表中的位置，没有该字母时为-1
	 */
	private int getPositionForLetter(String letter) {
		if (mListView == null || !(mListView.getAdapter() instanceof LLChangeCityAdapter)) {
			return -1;
		}
		HashMap<Integer, String> heads = ((LLChangeCityAdapter) mListView.getAdapter()).getmHashHead();
		int position = -1;
		// HashMap order is arbitrary, so all entries are scanned and the smallest row with the
		// letter wins.
		for (Map.Entry<Integer, String> head : heads.entrySet()) {
			if (head.getValue().equals(letter) && (position == -1 || head.getKey() < position)) {
				position = head.getKey();
			}
		}
		return position;
	}
}

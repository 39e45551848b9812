/*
 * Shows a toast-like overlay by adding a view straight to the WindowManager, so this class
 * controls how long it stays instead of the system toast queue. makeText must come first: it
 * removes any overlay still shown, builds a new icon-and-text row with its layout parameters, and
 * stores both in static fields. show then attaches that view and starts a Timer whose task posts
 * to a Handler, which removes the view after the chosen duration. All state is static behind one
 * lazily created instance, so each makeText replaces the overlay that is on screen.
 */
package com.solmetia.driver.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrenia.android.car.R;

import java.util.Timer;
import java.util.TimerTask;

public class LLToastCustom {

	private static LLToastCustom instance;

	/**
	 * Needs makeText first, which sets mWindowManager, mToastView and mParams; flag is set after
	 * addView so that removeView knows a view is attached.
	 */
	public void show() {
		mWindowManager.addView(mToastView, mParams);
		flag = true;
		if (t == null) {
			t = new Timer();
		}
		// The task fires once after dur milliseconds and then cancels itself, so the 10000 ms
		// period never repeats; removal goes through mHandle so that it runs on the Handler's
		// thread rather than the Timer thread.
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandle.sendEmptyMessage(0);
				cancel();
			}
		}, dur, 10000);
	};

	public static final int LENGTH_LONG = 3500;
	public static final int LENGTH_SHORT = 2000;
	/**
	 * Delay before removal in milliseconds, copied from the duration given to makeText;
	 * LENGTH_SHORT gives 2000 and LENGTH_LONG gives 3500.
	 */
	private static int dur = 0;

	/**
	 * True only while a view attached by show is on screen; removeView checks it so that it
	 * removes only a view that was actually added.
	 */
	public static boolean flag = false;

	private static WindowManager mWindowManager;
	private static View mToastView;

	private static WindowManager.LayoutParams mParams;

	private static Timer t;

	/**
	 * The view that show attached and removeView detaches; makeText sets it together with
	 * mToastView.
	 */
	private static View temp;

	/**
	 * A Handler made with no arguments binds to the Looper of the thread that creates the
	 * instance, which is the thread that first calls makeText.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeView();
		}
	};

	@SuppressLint("NewApi")
	private static View getDefaultToastView(Context context, String text) {
		LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setGravity(Gravity.CENTER);
		Resources resources = context.getResources();
		Drawable drawable = resources
				.getDrawable(android.R.drawable.toast_frame);
		// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			rowLayout.setBackgroundDrawable(drawable);
		} else {
			rowLayout.setBackground(drawable);
		}
		// The icon is fixed at 60 by 60 pixels and sits left-aligned and vertically centred beside
		// the text.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				60, 60);
		linearParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		ImageView icon = new ImageView(context);
		icon.setBackgroundResource(R.drawable.ic_launcher);
		icon.setFocusable(false);
		icon.setClickable(false);
		icon.setFocusableInTouchMode(false);
		TextView view = new TextView(context);
		view.setText("  :  " + text);
		view.setFocusable(false);
		view.setClickable(false);
		view.setFocusableInTouchMode(false);
		view.setTextColor(Color.WHITE);
		rowLayout.addView(icon, linearParams);
		rowLayout.addView(view);
		return rowLayout;
	}

	public static LLToastCustom makeText(Context context, String text,
			int duration) {
		if (instance == null)
			instance = new LLToastCustom();
		dur = duration;
		// The application context outlives any activity; if it is null, the given context is used
		// instead.
		Context ctx = context.getApplicationContext();
		ctx = ctx == null ? context : ctx;
		mWindowManager = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		// removeView runs before mToastView and temp are replaced, so it still detaches the
		// overlay shown last.
		removeView();

		mToastView = getDefaultToastView(ctx, text);
		temp = mToastView;
		mParams = new WindowManager.LayoutParams();
		// The overlay is neither focusable nor touchable, so it never takes input away from the
		// window underneath.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mParams.alpha = 1.0f;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		mParams.packageName = ctx.getPackageName();
		mParams.windowAnimations = R.style.anim_view;
		// Raises the overlay above the bottom edge by a fifth of the screen width, for example 216
		// pixels on a display 1080 pixels wide.
		mParams.y = ctx.getResources().getDisplayMetrics().widthPixels / 5;
		return instance;
	}

	private static void removeView() {
		if (flag) {
			mWindowManager.removeView(temp);

			// A cancelled Timer cannot schedule again, so it is set to null and show creates a
			// fresh one.
			if (t != null) {
				t.cancel();
				t = null;
			}
		}
		flag = false;
	}
}

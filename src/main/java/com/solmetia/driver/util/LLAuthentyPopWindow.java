/*
 * Drop-down popup that leads the driver into authentication. The constructor inflates the layout
 * and puts a click listener on lay_authenty. A click closes the popup and reads the stored login
 * record as JSON through LLMyDBDriver. A driver whose isAuthenty is not 1 goes straight to
 * LLAuthenticationActivity, and an authenticated one goes through countTime, which allows
 * re-authentication only once 30 days have passed since the stored login time. showPopupWindow
 * toggles the popup against an anchor view.
 */
package com.solmetia.driver.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welrenia.android.car.R;
import com.google.gson.Gson;
import com.solmetia.driver.activity.LLAuthenticationActivity;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.responseDTO.LLLoginDTOResponse;

public class LLAuthentyPopWindow extends PopupWindow {
	private View conentView;
	private Context context;

	public LLAuthentyPopWindow(final Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.person_popule, null);
		setContentView(conentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// A focusable, outside-touchable popup with a background set closes on an outside touch;
		// the ColorDrawable(0) is fully transparent, so it gives that background without drawing
		// anything.
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.AnimationPreview);
		conentView.findViewById(R.id.lay_authenty).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isShowing()) {
							dismiss();
						}
						// The login record is parsed again on each click, so data stored after
						// construction is seen.
						LLLoginDTOResponse mLoginResponse = new Gson()
								.fromJson(
										new LLMyDBDriver(context,
												LLMyConstant.DRIVER_USER)
												.getData(),
										LLLoginDTOResponse.class);
						// Only the value 1 counts as authenticated; any other value opens the
						// authentication screen with no 30-day wait.
						if (mLoginResponse.getIsAuthenty() == 1) {
							countTime();
						} else {
							context.startActivity(new Intent(context,
									LLAuthenticationActivity.class));
						}
					}

				});
	}

	/**
	 * Calling this while the popup is shown dismisses it instead, so one button can toggle it; it
	 * drops down under parent with zero offset.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}

	/**
	 * The stored login time is compared with newTime, which divides milliseconds by 1000, so it is
	 * treated as whole seconds since the epoch.
	 */
	private void countTime() {
		long oldTime = Long.valueOf(new Gson().fromJson(
				new LLMyDBDriver(context, LLMyConstant.DRIVER_USER).getData(),
				LLLoginDTOResponse.class).getLoginTime());
		long newTime = System.currentTimeMillis() / 1000;
		// Integer division gives whole days, rounded down: a login 45 days ago gives 45 and opens
		// the screen, while one 10 days and 23 hours ago gives 10, and the dialog reports 20 days
		// left.
		long spaceTime = ((newTime - oldTime) / 60 / 60 / 24);
		System.out.println(spaceTime + "时间间隔----");
		if (spaceTime >= 30) {
			context.startActivity(new Intent(context,
					LLAuthenticationActivity.class));
		} else {
			AlertDialog.Builder adb = new AlertDialog.Builder(context);
			adb.setTitle("提示");
			adb.setMessage("每月只能修改一次认证信息\n" + "距离下一次认证还剩" + (30 - spaceTime) + "天");
			adb.create().show();
		}
	}
}

/*
 * Chooses the first screen. After starting the image loader, it opens LLMainActivity with
 * isAutoLogin true when LLMyDBDriver reports data for DRIVER_USER, otherwise LLLoginActivity. It
 * always finishes itself, so back does not return here.
 */
package com.solmetia.driver.activity;

import android.content.Intent;
import android.os.Bundle;

import com.welrenia.android.car.R;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.util.LLImageLoaderUtil;

/**
 * 启动页：已保存司机时自动登录进入主界面，否则进入登录
 */
public class LLSplashActivity extends LLBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		LLImageLoaderUtil.init(this);
		if (new LLMyDBDriver(this, LLMyConstant.DRIVER_USER).dataExists()) {
			Intent intent = new Intent(this, LLMainActivity.class);
			intent.putExtra("isAutoLogin", true);
			startActivity(intent);
		} else {
			startActivity(new Intent(this, LLLoginActivity.class));
		}
		finish();
	}
}

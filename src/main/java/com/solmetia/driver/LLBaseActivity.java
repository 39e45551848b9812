/*
 * Base screen that hides the title bar, finishes itself on the back key, and registers a receiver
 * so that a BASE_CLOSED broadcast finishes each live instance. On destroy it writes the cached log
 * text and unregisters that receiver.
 */
package com.solmetia.driver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.solmetia.driver.baidupush.LLUtils;
import com.solmetia.driver.db.LLMyConstant;

/**
 * @ClassName: LLBaseActivity 
 * @Description: 基础的Activity
 */

public class LLBaseActivity extends Activity {
	
	private ClosedReceive mClosedReceive;
	
	public static boolean baiduPushFlag =true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any setContentView, so subclasses should set their layout only
		// after calling super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		resgistReceive();
	}
	
	@Override
	protected void onDestroy() {
		LLUtils.setLogText(getApplicationContext(), LLUtils.logStringCache);
		super.onDestroy();
		// The receiver was registered in onCreate, so this pairs each registration with one
		// unregister.
		if(mClosedReceive != null){
			unregisterReceiver(mClosedReceive);
		}
	}
	
	/** 
	 * force执行返回，强制当前的activity finish
	 */
	public void back(){
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
		}
		return false;
	}
	
	/**
	 * 注册点击通知栏的时候关闭
	 * @return: void
	 */
	private void resgistReceive(){
		mClosedReceive = new ClosedReceive();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LLMyConstant.BASE_CLOSED);
		registerReceiver(mClosedReceive, intentFilter);
	}
	
	/**
	 * Each instance registers its own receiver, so one broadcast closes all open subclass screens
	 * at once.
	 */
	class ClosedReceive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(LLMyConstant.BASE_CLOSED)){
				System.out.println("执行了==========");
				back();
			}
		}
		
	}
	
}

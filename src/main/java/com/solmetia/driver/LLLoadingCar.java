/*
 * Runs a subclass's init work on a background thread behind a modal progress dialog, with a
 * one-second countdown that gives up after timeCount ticks. start first checks connectivity and,
 * when offline, only shows an error toast. Otherwise it launches LoadTast and a Timer whose ticks
 * are posted to mHandler. Whichever finishes first, onPostExecute or the countdown reaching zero,
 * dismisses the dialog and cancels the timer. Only the countdown path calls timeOut.
 */
package com.solmetia.driver;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.solmetia.driver.util.LLToastCustom;

import java.util.Timer;
import java.util.TimerTask;

/** 
 * @ClassName: LLLoadingCar 
 * @Description: 显示加载旋转东西
 * 
 */

public abstract class LLLoadingCar {

	/**
	 * -----------成员变量部分-----------
	 */
	private Context mContext;
	private int timeCount = 6;//默认是6秒为超时
	private String message = "";//提示的消息字段
	/**
	 * This load's own dialog, which loadingClosed dismisses.
	 */
	public ProgressDialog mProgressDialog;
	/**
	 * This is null while no countdown runs; timeClosed resets it because a cancelled Timer cannot
	 * be scheduled again.
	 */
	private Timer mTime = null;
	
	/**
	 * -----------以下提供的方法部分-----------
	 */
	
	/**
	 * @TODO 构造方法
	 * @param mContext
	 */
	public LLLoadingCar(Context mContext){
		this.mContext = mContext;
	}
	
	/**
	 * @param message 传进来的提示消息*/
	public LLLoadingCar(Context mContext,String message) {
		this.mContext = mContext;
		this.message = message;
	}
	
	/**
	 * @TODO 开始执行loading
	 * @return void
	 */
	public void start(){
		if(isNetworkConnected() == false){
			LLToastCustom.makeText(mContext, "网络错误，请检查网络连接", LLToastCustom.LENGTH_SHORT).show();
		}else{
			LoadTast loadtast = new LoadTast();
			loadtast.execute();
			timeStart();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// With the default of 6, the ticks at 0 through 5 seconds decrement the count to 0,
			// and the tick at 6 seconds triggers the timeout.
			if(timeCount == 0){
				timeOut();			
				loadingClosed();
				timeClosed();
			}
			timeCount --;
		}
	};
	
	/**
	 * @TODO  程序超时的调用
	 * @return void
	 */
	public abstract void timeOut();
	
	private void timeStart(){
		if(mTime == null){
			mTime = new Timer();
		}
		mTime.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	private void timeClosed(){
		if(mTime != null){
			mTime.cancel();
			mTime = null;
		}
	}

	public void loadingClosed(){
		if(mProgressDialog != null){
			if(mProgressDialog.isShowing() == true){
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * @TODO 设置时间
	 * @param timeCount
	 * @return LLLoadingCar
	 */
	public LLLoadingCar setTimeCount(int timeCount) {
		// The value counts one-second ticks; returning this lets the call be chained before start.
		this.timeCount = timeCount;
		return this;
	}

	/**
	 * @Description 需要加载的任务操作
	 * @return void */
	public abstract void init();
	
	@SuppressLint("NewApi")
	public class LoadTast extends AsyncTask<Void, Integer, String>{
		@Override
		protected String doInBackground(Void... arg0) {
			// This runs on a background thread, so init must not touch views.
			init();
			return "loading...";
		}

		@Override
		public void onPreExecute() {
			if(message.equals("")){
				mProgressDialog = ProgressDialog.show(mContext, "", "正在加载", true);
			}else{
				mProgressDialog = ProgressDialog.show(mContext, "", message, true);
			}
		}

		@Override
		public void onProgressUpdate(Integer... values) {}

		@Override
		public void onPostExecute(String result) {
			loadingClosed();
			timeClosed();
		}
	}
	
	public boolean isNetworkConnected() {
        if (mContext != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // Having no active network, or no context, counts as disconnected.
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}

/*
 * Shows the signed-in driver's name, phone and authentication badge from the stored login JSON,
 * and sends taps on the settings rows to authentication, two web pages, an update check or a
 * sign-out prompt. The update check opens a progress dialog, starts a one-second Timer that posts
 * ticks to mHandler, and registers a PgyUpdateManager listener. Whichever comes first, a listener
 * callback or the countdown reaching zero, calls progressTimeOut, which cancels the timer and
 * closes the dialog. onDestroy calls it again and unregisters the update manager. Confirming
 * sign-out stops the location service if it is running, unregisters push, and sets shared state in
 * LLMyConstant.
 */
package com.solmetia.driver.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.google.gson.Gson;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.responseDTO.LLLoginDTOResponse;
import com.solmetia.driver.service.LLLocationService;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.tencent.android.tpush.XGPushManager;

import java.util.Timer;
import java.util.TimerTask;

public class LLSetActivity extends LLBaseActivity implements View.OnClickListener{

    private ImageView                 back;
    private TextView                  mUserName, mAnthenty, mPhone;
    private RelativeLayout            mLayAnthenty, mAbout, mHelp, mUpdate, mSignout;
    private LLLoginDTOResponse        mLoginResponse;
    /**
     * Created lazily by timeStart and set back to null by progressTimeOut, so a cancelled Timer,
     * which cannot take new tasks, is not reused.
     */
    private Timer                     mTime = null;
    /**
     * Seconds left before the update check gives up; timeStart resets it to 10 and each tick
     * lowers it by one.
     */
    private int                       timeCount = 10;
    private ProgressDialog            mProgressDialog;



    // Ticks once per second; closes the update progress dialog when the countdown runs out
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With timeCount reset to 10 and the first tick at delay 0, ticks see 10, 9, … 0, so
            // the eleventh tick, about ten seconds after the start, closes the dialog.
            if (timeCount == 0)
                progressTimeOut();
            timeCount--;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        try {
			// A failure to register crash reporting is printed and reported instead of thrown, so
			// the screen is still built.
			PgyCrashManager.register(this);
		} catch (Exception e) {
			System.out.println(e+"=====");
			PgyCrashManager.reportCaughtException(this, e);
		}
        // Views must be looked up here because onResume, which runs after onCreate, writes
        // straight into mUserName, mAnthenty and mPhone.
        topInit();
        viewInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so changes to the stored login data made while another screen
        // was on top show up when the driver comes back.
        mLoginResponse = new Gson().fromJson(new LLMyDBDriver(this, LLMyConstant.DRIVER_USER).getData(), LLLoginDTOResponse.class);
         mUserName.setText(mLoginResponse.getUserName());
        // Each of -1, 0, 1 and 2 selects its own badge drawable; any other value leaves the badge
        // background unchanged.
        if(mLoginResponse.getIsAuthenty() == -1){
            mAnthenty.setBackgroundResource(R.drawable.authenty_no);
        }
        else if(mLoginResponse.getIsAuthenty() == 0){
            mAnthenty.setBackgroundResource(R.drawable.authenty_wait);
        }
        else if(mLoginResponse.getIsAuthenty() == 1){
            mAnthenty.setBackgroundResource(R.drawable.authenty);
        }
        else if(mLoginResponse.getIsAuthenty() == 2){
            mAnthenty.setBackgroundResource(R.drawable.authenty_no_press);
        }
        mPhone.setText(mLoginResponse.getUserAccount());
    }

    private void topInit(){
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    private void viewInit(){
        mUserName = (TextView) findViewById(R.id.tv_name);
        mLayAnthenty = (RelativeLayout) findViewById(R.id.lay_anthenty);
        mLayAnthenty.setOnClickListener(this);
        mAnthenty = (TextView) findViewById(R.id.tv_anthenty);
        mPhone = (TextView) findViewById(R.id.tv_phone);
        mAbout = (RelativeLayout) findViewById(R.id.lay_about);
        mHelp = (RelativeLayout) findViewById(R.id.lay_help);
        mUpdate = (RelativeLayout) findViewById(R.id.lay_update);
        mSignout = (RelativeLayout) findViewById(R.id.lay_signout);
        mAbout.setOnClickListener(this);
        mHelp.setOnClickListener(this);
        mUpdate.setOnClickListener(this);
        mSignout.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.lay_anthenty:
            	// Only a status other than 1 opens the authentication screen; with 1 the tap does
            	// nothing. This relies on mLoginResponse having been loaded in onResume.
            	if(mLoginResponse.getIsAuthenty() != 1)
            		startActivity(new Intent(this, LLAuthenticationActivity.class));
                break;
            case R.id.lay_about:
            	// Both web rows open LLWebActivity with the page title under "top_name" and the
            	// page address under "driver_url".
            	Intent aboutIntent = new Intent(this,LLWebActivity.class);
            	aboutIntent.putExtra("top_name", "关于我们");
            	aboutIntent.putExtra("driver_url", "http://wapp.freight-app.example/Hz/gywm.html");
            	startActivity(aboutIntent);
                break;
            case R.id.lay_help:
            	Intent helpIntent = new Intent(this,LLWebActivity.class);
            	helpIntent.putExtra("top_name", "使用帮助");
            	helpIntent.putExtra("driver_url", "http://wapp.freight-app.example/Hz/czhelp.html");
            	startActivity(helpIntent);
                break;
            case R.id.lay_update:
                // Kept in a field so progressTimeOut can dismiss it from either the timer path or
                // the listener.
                mProgressDialog = ProgressDialog.show(this, "", "正在获取最新版本信息..", true);
                timeStart();
                // Each callback first calls progressTimeOut, so the countdown stops and the
                // spinner closes before the result dialog appears.
                PgyUpdateManager.register(this,new UpdateManagerListener() {
                    @Override
                    public void onUpdateAvailable(final String result) {
                        progressTimeOut();
                        // The result string is parsed into an AppBean. Its version name is shown,
                        // and its download URL goes to startDownloadTask only if the driver
                        // confirms.
                        final AppBean appBean = getAppBeanFromString(result);
                        AlertDialog.Builder adb = new AlertDialog.Builder(LLSetActivity.this);
                        adb.setTitle("更新提醒");
                        adb.setMessage("更新到版本：" + appBean.getVersionName());
                        adb.setNegativeButton("取消", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        adb.setPositiveButton("确定", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startDownloadTask(LLSetActivity.this, appBean.getDownloadURL());
                            }
                        });
                        adb.create().show();
                    }
                
                    @Override
                    public void onNoUpdateAvailable() {
                    	progressTimeOut();
                        AlertDialog.Builder adb = new AlertDialog.Builder(LLSetActivity.this);
                        adb.setTitle("提示");
                        adb.setMessage("当前已是最新版本");
                        adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        adb.create().show();
                    }
                });
                break;
            case R.id.lay_signout:
                showOutDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so it no longer posts ticks after the screen is gone, closes any open
        // progress dialog, and drops the update listener.
        progressTimeOut();
        PgyUpdateManager.unregister();
    }

    private void loginOut(){
        Intent intent = new Intent();
        intent.setAction(LLMyConstant.BASE_CLOSED);
        sendBroadcast(intent);
    }

    /*
        退出登录，弹框
     */
    private void showOutDialog(){
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
            	// The location service is stopped only if it is found running.
            	if(LLMyConstant.isServiceRunning(LLSetActivity.this, LLLocationService.class.getName())){
                	LLSetActivity.this.stopService(new Intent(LLSetActivity.this, LLLocationService.class));
            	}
            	
                XGPushManager.unregisterPush(LLSetActivity.this);   // 解绑设备token
                // The exit dialog and loginOutFlag live in LLMyConstant statics, so code outside
                // this screen can see them and close the dialog.
                LLMyConstant.mProgressDialog = ProgressDialog.show(LLSetActivity.this, "","正在退出..");
                LLMyConstant.loginOutFlag = true;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }

    /*
        定时进度条
     */
    private void timeStart() {
        // Reset on every start so a new check gets the full ten seconds, even after an earlier one
        // ran down.
        timeCount = 10;
        // A Timer still left from an earlier tap is reused, and the new task is added to it.
        if (mTime == null)
            mTime = new Timer();
        // The TimerTask runs on the Timer's own thread, so it only posts an empty message, and
        // mHandler does the dialog work on the thread it was created on.
        mTime.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    private void progressTimeOut() {
        // Repeated calls do nothing extra: after the first call mTime is null and the dialog is no
        // longer showing.
        if (mTime != null) {
            mTime.cancel();
            mTime = null;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }
}

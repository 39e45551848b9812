/*
 * Holds app-wide static state and a background check that decides whether the location service
 * should run. getOrder reads the stored driver login, posts the account to a check endpoint on a
 * new thread, and passes the outcome to mHandler as a message. The handler then starts or stops
 * LLLocationService or shows a toast. mContext is shared by both parts and must be set before any
 * message is handled, so getOrder sets it first.
 */
package com.solmetia.driver.db;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.solmetia.driver.requestDTO.LLLocationCheck;
import com.solmetia.driver.responseDTO.LLAuthentyConfirDTOResponse;
import com.solmetia.driver.responseDTO.LLAuthentyEndDTOReponse;
import com.solmetia.driver.responseDTO.LLAuthentyInfoDTOResponse;
import com.solmetia.driver.responseDTO.LLLoginDTOResponse;
import com.solmetia.driver.service.LLLocationService;
import com.solmetia.driver.util.LLHttpUtils;
import com.solmetia.driver.util.LLToastCustom;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LLMyConstant {
	 /**
	  * Holds the last context passed to getOrder; mHandler uses it to start and stop the service
	  * and to show toasts.
	  */
	 public static Context mContext = null;
	
	 public static LLAuthentyInfoDTOResponse mAuthentyInfo=null;
	 public static LLAuthentyConfirDTOResponse mAuthentyConfir=null;
	 public static LLAuthentyEndDTOReponse mAuthentyEnd=null;
	 
	 public static String currentCity = "";
	
	public static String BASE_CLOSED = "com.welrenia.android.car";
	public static String channelId = "";
	public static ProgressDialog mProgressDialog = null;
	
	public static final String typeHistory = "1";
	public static final String typeThenLive = "2";
	
	public static String DRIVER_USER = "DRIVER_USER";
	
	public static int notifyId = Integer.MIN_VALUE;
	
	//上传接口
	public static final String upLoadURL="https://apis.freight-app.example/v1/driver.php/reg/upload";
    //司机到达目的地后，上传接口	
	public static final String upLoadArriveURL="https://apis.freight-app.example/v1/driver.php/work/upload";
	
	public static final String HELP = "http://wapp.freight-app.example/Hz/czhelp.html";
	public static final String ABOUT = "http://wapp.freight-app.example/Hz/gywm.html";
	public static boolean loginOutFlag = false; //用于重新登录时判断是否从退出登录跳转的
	
	//用于pulltorefreshview中的标签，加载和刷新
	public static final String LOADING = "loading";
	public static final String REFRESH = "refresh";
	
	/* Handler */
	public static Handler mHandler = new Handler() {
		// Message 1 carries the check result as a string, 998 carries a server message to show,
		// and 999 signals a network or server failure; all other codes are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: //获取运单开始定位
				// Only a check value of "1" starts tracking; any other value stops the service if
				// it is running, so the service follows the latest server answer.
				if (msg.obj.equals("1")) {
					if (!isServiceRunning(mContext, LLLocationService.class.getName())) { //服务没有被启动
						mContext.startService(new Intent(mContext, LLLocationService.class));
					}
				} else { //没有运单或者未分配
					if (isServiceRunning(mContext, LLLocationService.class.getName())) { //启动了
						mContext.stopService(new Intent(mContext, LLLocationService.class));
					}
				}
				break;
			case 998:
				LLToastCustom.makeText(mContext, "" + msg.obj, LLToastCustom.LENGTH_SHORT).show();
				break;
			case 999:
				LLToastCustom.makeText(mContext, "网络异常请重试！", LLToastCustom.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		}
	};
	
	
	//获取运单方法
	public static void getOrder(final Context context) {
		// Set before the thread starts so that the preferences read below and the handler both use
		// this context.
		mContext = context;
		new Thread() {
			public void run() {
				LLLocationCheck mLocationCheck = new LLLocationCheck();
				
				// Reads the login response saved in the DRIVER_USER preferences file and parses it
				// with Gson to get the account to send.
				LLMyDBDriver mDBDriver = new LLMyDBDriver(mContext, DRIVER_USER);
				Gson gson = new Gson();
				LLLoginDTOResponse orderItemDTOResponse = gson.fromJson(mDBDriver.getData(), LLLoginDTOResponse.class);
				mLocationCheck.setUserAccount(orderItemDTOResponse.getUserAccount());
				LLHttpUtils utils = new LLHttpUtils();
				String URL = "https://apis.freight-app.example/v1/driver.php/driveruser/drivercheck";
				String json = gson.toJson(mLocationCheck);
				String data = utils.myPost(URL, json);
				System.out.println(data + "======查询定位===");
				// Replies of "1" or "2" from myPost are treated as failures and reported as
				// message 999; any other reply is parsed as JSON.
				if (!(data.equals("1") || data.equals("2"))) {
					try {
						JSONObject obj3 = new JSONObject(data);
						if (obj3.getInt("status") != 200) {
							Message msg=new Message();
							msg.what=998;
							msg.obj=obj3.getString("msg");
							mHandler.sendMessage(msg);
						}else{
							// The result field is itself a JSON string. Its integer check is
							// turned into text, so {"check":1} becomes "1" and makes the handler
							// start the service.
							JSONObject obj2 = new JSONObject(obj3.getString("result"));
							Message msg=new Message();
							msg.obj = obj2.getInt("check") + "";
							msg.what=1;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						// A malformed reply is only printed and no message is sent, so the service
						// stays as it was.
						e.printStackTrace();
					}
				}else { //网络异常或服务器出错
					mHandler.sendEmptyMessage(999);
				}
			}
		}.start();
	}
	
	/**
	 * Scans at most 100 running services and compares each service's class name with className
	 * exactly; an empty list gives false.
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList  = activityManager.getRunningServices(100);
		if (!(serviceList.size()>0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
}

/*
 * Reports the driver's position every 30 s while the service lives. onCreate starts a Baidu
 * LocationClient asking for GPS, bd09ll coordinates and addresses, and each location goes to
 * report. report updates the shared LLMyConstant.currentCity, reads the logged-in driver from
 * LLMyDBDriver and queues a JSON post on one worker thread, which then calls
 * LLMyConstant.getOrder. The service cannot be bound, and onDestroy stops the locations before it
 * shuts the worker down.
 */
package com.solmetia.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.responseDTO.LLLoginDTOResponse;
import com.solmetia.driver.util.LLHttpUtils;
import com.solmetia.driver.util.LLPublicStatic;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 位置上报：每30秒定位一次，记下当前城市，把位置报给服务器，再查询司机是否还有运单
 */
public class LLLocationService extends Service {

	private LocationClient mLocClient;
	/** one thread for the reports, so that they reach the server in the order of the fixes */
	private final ExecutorService mReporter = Executors.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				report(location);
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(30000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void report(final BDLocation location) {
		// A location without a city keeps the last known city, and the post below sends that one.
		if (location.getCity() != null) {
			LLMyConstant.currentCity = location.getCity();
		}
		String driver = new LLMyDBDriver(this, LLMyConstant.DRIVER_USER).getData();
		// With no stored driver record nothing is posted, though the city above has still been
		// updated.
		if (driver.equals("")) {
			return;
		}
		final JSONObject params = new JSONObject();
		try {
			params.put("userAccount", new Gson().fromJson(driver, LLLoginDTOResponse.class).getUserAccount());
			params.put("latitude", location.getLatitude());
			params.put("longitude", location.getLongitude());
			params.put("city", LLMyConstant.currentCity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The post and the order check run together off the listener's thread, and the order check
		// starts only after the post has returned.
		mReporter.execute(new Runnable() {
			public void run() {
				String result = new LLHttpUtils().myPost(LLPublicStatic.POST_LOCATION_URL, params.toString());
				System.out.println(result + "======位置上报===");
				LLMyConstant.getOrder(LLLocationService.this);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Stopping the client first means no location arrives to call execute on a shut-down
		// executor, which would throw RejectedExecutionException.
		mLocClient.stop();
		mReporter.shutdown();
		super.onDestroy();
	}
}

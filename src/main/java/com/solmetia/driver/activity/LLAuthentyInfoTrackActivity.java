/*
 * Shows a driver's order-tracking screen: a Baidu map recentred on each location fix with markers
 * for the driver, pickup and destination, plus the pay mode, an arrival button gated by order
 * status, and a payment countdown. onCreate must run topInit and viewInit before locationStart,
 * getPayMode and getCountDown, because those later steps use the map and text views that viewInit
 * looks up. Background work reports back through mHandler messages: 999 and 998 show toasts, 0
 * updates the pay mode, 3 turns server time into a countdown, and 2 ticks that countdown once a
 * second from a Timer. The static instance and getmHandler let other code reach this screen while
 * it exists.
 */
package com.solmetia.driver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.welrenia.android.car.R;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.LLLoadingCar;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.util.LLHttpUtils;
import com.solmetia.driver.util.LLToastCustom;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LLAuthentyInfoTrackActivity extends LLBaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no track
	 * screen is alive.
	 */
	private static LLAuthentyInfoTrackActivity instance = null;
	private RelativeLayout back;
	private TextView title;
	private TextView driverName, toAdress;
	private String hyId = "";
	private MapView mMapView = null;
	private ImageView call;
	private String orderNum;
	private TextView countDown,mPayMode;
	private String count;
	private long systemTime;
	private String timeCount;
	private int currentStates;
	private Button mArrive;

	public static LLAuthentyInfoTrackActivity getInstance() {
		return instance;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK has to be initialised before setContentView inflates the layout that holds
		// the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_authenty_track);
		instance = this;
		topInit();
		viewInit();
		locationStart();
		getPayMode();
		getCountDown();
	}

	private void topInit() {
		title = (TextView) findViewById(R.id.title);
		title.setText("订单追踪");
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
	}

	private void viewInit() {
		hyId = getIntent().getStringExtra("hyId");
		orderNum = getIntent().getStringExtra("orderNum");
		mMapView = (MapView) findViewById(R.id.bmapView);
		driverName = (TextView) findViewById(R.id.tv_driver);
		toAdress = (TextView) findViewById(R.id.tv_to_address);
		driverName.setText(LLMyConstant.mAuthentyInfo.getBoss());
		toAdress.setText(LLMyConstant.mAuthentyInfo.getToAddr());
		call = (ImageView) findViewById(R.id.iv_call);
		countDown = (TextView) findViewById(R.id.tv_count_down);
		mPayMode = (TextView) findViewById(R.id.tv_pay_mode);
		mArrive = (Button) findViewById(R.id.btn_arrive);
		mArrive.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// Status 2 only shows a toast; any other status opens the wait-pay screen with
				// hyId and closes this one through back().
				if (currentStates == 2) {
					LLToastCustom.makeText(LLAuthentyInfoTrackActivity.this,"请等待货主支付！", LLToastCustom.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent(LLAuthentyInfoTrackActivity.this,LLAuthentyWaitPayActivity.class);
					i.putExtra("hyId", hyId);
					startActivity(i);
					back();
				}
				
			}
		});
		// The orderstatus extra must be a numeric string; the button stays hidden for statuses
		// below 5 except 2, so 3 hides it while 2 or 6 shows it.
		currentStates = Integer.valueOf(getIntent().getStringExtra("orderstatus"));
		System.out.println(currentStates+"[][][]");
		if(currentStates<5 && currentStates != 2){
			mArrive.setVisibility(View.GONE);
		}else{
			mArrive.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Called on each fix, every 30 seconds as set in locationStart. The map is cleared first so
	 * markers do not pile up, then the driver's marker is redrawn and the map recentred, and the
	 * pickup and destination markers are added last.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			System.out.println("定位到了========？？？？？？");
			currentLat = location.getLatitude();
			currentLng = location.getLongitude();
            mBaiduMap.clear();
			locationMine(location);
			try {
				// The y fields are read as latitude and the x fields as longitude; a parse failure
				// is printed and stops any remaining markers for this fix, so a bad pickup also
				// drops the destination marker.
				LatLng cenptFrom = new LatLng(Double.valueOf(LLMyConstant.mAuthentyInfo.getFromAddry()),Double.valueOf(LLMyConstant.mAuthentyInfo.getFromAddrx()));
				setIcon(cenptFrom,R.drawable.icon_from);
				LatLng cenptTo = new LatLng(Double.valueOf(LLMyConstant.mAuthentyInfo.getToAddry()),Double.valueOf(LLMyConstant.mAuthentyInfo.getToAddrx()));
				setIcon(cenptTo,R.drawable.icon_to);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	private void getPayMode() {
		String currentPayMode = getIntent().getStringExtra("payMode");
		System.out.println(currentPayMode+"[][][][]");
		// Codes 5, 6 and 7 select a payer label; any other value gets the fallback label.
		if(currentPayMode.equals("5")){
			mPayMode.setText("发货方支付");
		}else if(currentPayMode.equals("6")){
			mPayMode.setText("收货方支付");
		}else if(currentPayMode.equals("7")){
			mPayMode.setText("在线支付");
		} else{
			mPayMode.setText("未支付");
		}
	}

	
	private BDLocation mLocation;
	private double currentLat;
	private double currentLng;
	private Marker mine;
	private Marker fromLat;
	private Marker toLat;
	
	/**
	 * Requests GPS fixes in bd09ll coordinates every 30 000 ms; myListener is initialised at its
	 * declaration, so it already exists when it is registered here.
	 */
	private void locationStart() {
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000 * 30);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * The zoom is fixed at 17 and reapplied on every fix, so any panning or zooming by the user is
	 * reset at each update.
	 */
	private void locationMine(BDLocation location) {
		LatLng cenpt = new LatLng(location.getLatitude(),
				location.getLongitude());
		MapStatus mMapStatus2 = new MapStatus.Builder().target(cenpt).zoom(17)
				.build();
		MapStatusUpdate mMapStatusUpdate2 = MapStatusUpdateFactory
				.newMapStatus(mMapStatus2);
		mBaiduMap.setMapStatus(mMapStatusUpdate2);
		setIcon(cenpt, R.drawable.icon_mine);
	}

	/**
	 * Each call adds a new overlay without keeping the Marker, so markers are only removed by the
	 * full clear in onReceiveLocation.
	 */
	private void setIcon(LatLng cenpt, int drawable) {
		BitmapDescriptor bitmapStart = BitmapDescriptorFactory
				.fromResource(drawable);
		OverlayOptions optionStart = new MarkerOptions().position(cenpt)
				.icon(bitmapStart);
		mBaiduMap.addOverlay(optionStart);
	}

	/**
	 * ACTION_DIAL only opens the dialer prefilled with the boss's number; no call is placed.
	 */
	public void onCall(View v) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.DIAL");
		intent.setData(Uri.parse("tel:" + LLMyConstant.mAuthentyInfo.getBossTel()));
		startActivity(intent);
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 999:
				LLToastCustom.makeText(LLAuthentyInfoTrackActivity.this, "网络异常请重试！", LLToastCustom.LENGTH_SHORT).show();
				break;
			case 0:
				Bundle b = msg.getData();
				System.out.println("执行了00000000000");
				System.out.println(b.getString("orderNumber")+"--------"+orderNum);
				// Messages for other orders are ignored. A non-numeric payMode is swallowed and
				// leaves the label unchanged, and a value other than 5, 6 or 7 is stored in
				// currentStates without changing the label.
				if(b.getString("orderNumber").equals(orderNum)){
					System.out.println("+++++++++");
					try {
						currentStates = Integer.valueOf(b.getString("payMode"));
						System.out.println(currentStates+"currentStatescurrentStatescurrentStates");
						if(currentStates==5){
							mPayMode.setText("发货方支付");
						}else if(currentStates==6){
							mPayMode.setText("收货方支付");
						}else if(currentStates==7){
							mPayMode.setText("在线支付");
						}
					} catch (Exception e) {
					}
				}
				break;

			case 998:
				LLToastCustom.makeText(LLAuthentyInfoTrackActivity.this,msg.obj + "", LLToastCustom.LENGTH_SHORT).show();
				break;
			case 2:
				// second is decremented after it is shown, so starting from 3 the screen shows
				// 00:03, 00:02, 00:01, then 00:00, and the timer is cancelled.
				if (second <= 0) {
					countDown.setText("00:00");
					timeStop();
				} else {
					countDown.setText(getConvert(second));
					second--;
				}
				break;
				
			case 3:
				try {
					// count is the start time from the intent and systemTime the server's time,
					// and the remainder is 1800 minus the elapsed time. For example, start 1000
					// and now 1300 give 1500, shown as 25:00. Nothing starts once 1800 or more has
					// elapsed, and a start time later than the server time is capped at 1800.
					long oldTime = Long.valueOf(count);
					long newTime = systemTime;
					timeCount = (1800-(newTime-oldTime))+"";
					if(1800-(newTime-oldTime)>0){
						if((1800-(newTime-oldTime)) > 1800){
							timeCount = "1800";
						}
						timeStart(timeCount);
					}
				} catch (Exception e) {
				}
				
				break;
			}
		};
	};
	public MyLocationListenner myListener = new MyLocationListenner();

	private void getCountDown() {
		count = getIntent().getStringExtra("countDown");
		final String urlUnPay = "https://api.example/v1/driver.php/system/systemtime";
		new LLLoadingCar(LLAuthentyInfoTrackActivity.this, "正在读取时间..") {

			@Override
			public void timeOut() {
			}

			@Override
			public void init() {
				// The strings "1" and "2" are treated as request failures and raise message 999.
				// Anything else must be JSON whose result field holds JSON with a numeric
				// systemTime; otherwise the exception is swallowed and no countdown starts.
				String resultPay = new LLHttpUtils().myPost(urlUnPay, "");
				System.out.println(resultPay+"==11111112121212121");
				if (resultPay.equals("1") || resultPay.equals("2")) {
					mHandler.sendEmptyMessage(999);
				} else {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(resultPay);
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("result"));
						systemTime = Long.valueOf(jsonObject1.getString("systemTime"));
						mHandler.sendEmptyMessage(3);
					} catch (Exception e) {
					}
				}
			}
		}.start();

	}
	
	private Timer time;
	private Timer t = null;
	private int second = 0;

	// 执行定时任务
	private void timeStart(String time) {
		try{
			// The Timer is created only if none exists. The task posts message 2 at once and then
			// every 1000 ms, and the handler does the counting on the main thread.
			second = Integer.valueOf(time);
			if (t == null) {
				t = new Timer();
			}
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(2);
				}
			}, 0, 1000);
		}catch (Exception e) {
		}
	}

	// 结束定时任务
	private void timeStop() {
		// Nulling t lets a later timeStart create a fresh Timer, since a cancelled Timer cannot
		// accept new tasks.
		if (t != null) {
			t.cancel();
			t = null;
		}
	}
	
	/** 将秒转化为分钟和秒 */
	private String getConvert(int time) {
		// For example, 1500 splits into 25 minutes and 0 seconds and formats as 25:00.
		int minute = time / 60;
		int second = time % 60;
		return getFormat(minute) + ":" + getFormat(second);
	}
	
	/** 秒数不够两位，前面对应添0 */
	private String getFormat(int time) {
		String result = "";
		String temp = time + "";
		// Single-digit values get a leading zero, so 7 becomes 07; values of two or more digits
		// pass through unchanged.
		if (temp.length() >= 2) {
			result += time;
		} else if (temp.length() == 1) {
			result += "0" + time;
		} else {
			result += "00";
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the location client here keeps further fixes from reaching the destroyed map.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		instance = null;
		// Cancelling the timer ends the once-a-second posts to mHandler, which would otherwise
		// keep updating a destroyed screen.
		timeStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MapView needs its lifecycle forwarded from onResume, onPause and onDestroy.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	LocationClient mLocClient;
	BaiduMap mBaiduMap;
}

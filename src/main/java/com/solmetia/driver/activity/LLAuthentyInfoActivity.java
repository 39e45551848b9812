/*
 * Shows one freight order to a driver and lets the driver either grab it or open its tracking
 * screen. onCreate reads the order id from the intent, requests the order details inside an
 * LLLoadingCar and starts location updates that keep currentLat/currentLng current. Network code
 * never touches views: it stores results in fields and posts codes to mHandler, which fills the
 * screen, toasts errors or moves on. mAutheninfo, grabStatus and the coordinates are shared by the
 * handler, onCommit and the grab request, and results are also published through LLMyConstant
 * static fields.
 */
package com.solmetia.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welrenia.android.car.R;
import com.google.gson.Gson;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.LLLoadingCar;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.requestDTO.LLAuthentyConfirDTORequest;
import com.solmetia.driver.requestDTO.LLAuthentyInfoDTORequest;
import com.solmetia.driver.responseDTO.LLAuthentyConfirDTOResponse;
import com.solmetia.driver.responseDTO.LLAuthentyInfoDTOResponse;
import com.solmetia.driver.responseDTO.LLLoginDTOResponse;
import com.solmetia.driver.service.LLLocationService;
import com.solmetia.driver.util.LLHttpUtils;
import com.solmetia.driver.util.LLToastCustom;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 *
 */
public class LLAuthentyInfoActivity extends LLBaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no instance
	 * of this screen is alive.
	 */
	private static LLAuthentyInfoActivity instance=null;

	public static LLAuthentyInfoActivity getInstance() {
		return instance;
	}

	private RelativeLayout back;
	private TextView title;
	//screen
	private TextView orderNum,orderTime,orderStatue,orderFromCity,orderToCity,orderType,orderPs,orderName,orderPhone,
	orderStepCost,orderAllMileage,allMileage,orderAllCost,goodsTime,payMode;
	private Button orderCommit;
	//value
	private String hyId;

	/**
	 * Created only in locationStart; onDestroy calls stop on it, so it relies on onCreate having
	 * reached locationStart.
	 */
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Each callback overwrites the coordinates that onCommit checks and getConfirOrder sends with
	 * the grab request.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			currentLat = location.getLatitude();
			currentLng = location.getLongitude();
			System.out.println(currentLat+"===jing==");
			System.out.println(currentLng+"===wei==");
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Zero is read as no fix yet: onCommit refuses to grab while currentLat is exactly 0.
	 */
	private double currentLat=0,currentLng=0;
	private LLAuthentyInfoDTOResponse mAutheninfo;
	/**
	 * grabStatus starts at "2" and is passed to the tracking screen as the "orderstatus" extra.
	 * Case 0 resets it from the order status, and case 2 overwrites it with the pushed payMode
	 * value.
	 */
	private String systemTime, grabStatus="2";
	/**
	 * viewInit must run before getAuThenInfo, because it reads hyId for the request and binds the
	 * views that case 0 writes to.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentyinfo);
		instance=this;
		topInit();
		viewInit();
		getAuThenInfo();
		locationStart();
	}

	private void topInit() {
		title=(TextView) findViewById(R.id.title);
		title.setText("订单详情");
		back=(RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});
	}

	private void viewInit() {
		hyId=getIntent().getStringExtra("hyId");
		orderNum=(TextView) findViewById(R.id.tv_order_num);
		orderTime=(TextView) findViewById(R.id.tv_order_time);
		orderStatue=(TextView) findViewById(R.id.tv_order_statue);
		goodsTime=(TextView) findViewById(R.id.tv_goods_time);
		orderFromCity=(TextView) findViewById(R.id.tv_fromcity);
		orderToCity=(TextView) findViewById(R.id.tv_tocity);
		orderType=(TextView) findViewById(R.id.tv_type);
		orderPs=(TextView) findViewById(R.id.tv_ps);
		orderName=(TextView) findViewById(R.id.tv_contactp);
		orderPhone=(TextView) findViewById(R.id.tv_phone);
		orderStepCost=(TextView) findViewById(R.id.tv_step_cost);
		orderAllMileage=(TextView) findViewById(R.id.tv_mileage_cost);
		allMileage=(TextView) findViewById(R.id.tv_all_mileage);
		orderAllCost=(TextView) findViewById(R.id.tv_order_cost_all);
		payMode=(TextView) findViewById(R.id.tv_pay_mode);
		orderCommit=(Button) findViewById(R.id.btn_commit);
	}

	/**
	 * Results from the request code arrive here as codes: 0 loaded details, 1 grab accepted, 2
	 * pushed payment update, 998 server refusal and 999 network or parse failure.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				orderNum.setText("订单号："+mAutheninfo.getOrderNum());
				orderTime.setText("订单时间："+mAutheninfo.getOrderTime());
				System.out.println(mAutheninfo.getGoodsStatus()+"[][]");
				// A goods status other than the two handled values leaves the send-time view as
				// the layout set it.
				if (mAutheninfo.getGoodsStatus().equals("即时")) {
					goodsTime.setVisibility(View.GONE);
				}else if (mAutheninfo.getGoodsStatus().equals("预约")) {
					goodsTime.setVisibility(View.VISIBLE);
					goodsTime.setText("发货时间："+mAutheninfo.getSendTime());
				}
				// Status codes 1 to 4 get their own labels, and any other value falls through to
				// the last label.
				if (mAutheninfo.getOrderStatus().equals("1")) {
					orderStatue.setText("未抢单");
				}else if (mAutheninfo.getOrderStatus().equals("2")) {
					orderStatue.setText("未支付");
				}else if (mAutheninfo.getOrderStatus().equals("3")) {
					orderStatue.setText("已到达");
				}else if (mAutheninfo.getOrderStatus().equals("4")) {
					orderStatue.setText("已完成");
				}
				else
					orderStatue.setText("已支付");

				orderFromCity.setText(mAutheninfo.getFromAddr());
				orderToCity.setText(mAutheninfo.getToAddr());
				orderType.setText("货物类型："+mAutheninfo.getGoodsType());
				orderPs.setText("备注："+mAutheninfo.getRemark());
				orderName.setText(mAutheninfo.getBoss());
				orderPhone.setText(mAutheninfo.getBossTel());
				orderStepCost.setText(mAutheninfo.getStepMoney()+"元(5公里内)");
				orderAllMileage.setText(mAutheninfo.getDistanceMoney()+"/km");
				allMileage.setText(mAutheninfo.getDistance()+"km");
				orderAllCost.setText(mAutheninfo.getOrderMoney()+"元");
				// A null pay mode, or one outside 5, 6 and 7, gets the same label as the final
				// else.
				if (mAutheninfo.getPayMode()!=null) {
					if (mAutheninfo.getPayMode().equals("5")) {
						payMode.setText("发货方支付");
					}else if (mAutheninfo.getPayMode().equals("6")) {
						payMode.setText("收货方支付");
					}else if (mAutheninfo.getPayMode().equals("7")) {
						payMode.setText("在线支付");
					}else
						payMode.setText("未支付");
				}else {
					payMode.setText("未支付");
				}
				// Status "1" turns the button into a grab action. Any numeric status of 2 or more
				// turns it into a view action that keeps the status. A numeric value below 2
				// leaves the button text unchanged.
				if (mAutheninfo.getOrderStatus().equals("1")) {
					grabStatus="2";
					orderCommit.setText("确认抢单");
				}
				else if (Integer.valueOf(mAutheninfo.getOrderStatus())>=2) {
					grabStatus=mAutheninfo.getOrderStatus();
					orderCommit.setText("查看订单");
				}
				LLMyConstant.mAuthentyInfo= mAutheninfo;
				break;
			// After a grab succeeds, the location service is started only if it is not already
			// running. The tracking screen then opens with the countdown from the confirm
			// response, and this screen closes.
			case 1:
				LLToastCustom.makeText(LLAuthentyInfoActivity.this, "抢单成功！", LLToastCustom.LENGTH_SHORT).show();
				if(!LLMyConstant.isServiceRunning(LLAuthentyInfoActivity.this, LLLocationService.class.getName()))
					startService(new Intent(LLAuthentyInfoActivity.this,LLLocationService.class));
				Intent i=new Intent(LLAuthentyInfoActivity.this,LLAuthentyInfoTrackActivity.class);
				i.putExtra("orderstatus", grabStatus);
				i.putExtra("countDown", LLMyConstant.mAuthentyConfir.getServiceTime());
				i.putExtra("orderNum", mAutheninfo.getOrderNum());
				i.putExtra("payMode", mAutheninfo.getPayMode());
				i.putExtra("hyId", hyId);
				startActivity(i);
				back();
				break;
			// Posted from outside through getmHandler with a Bundle holding "orderNumber" and
			// "payMode". Updates for other order numbers are ignored.
			case 2:
				Bundle b=msg.getData();
				if (b.getString("orderNumber").equals(mAutheninfo.getOrderNum())) {
					orderStatue.setText("已支付");
					grabStatus=b.getString("payMode");
					if (b.getString("payMode").equals("5")) {
						payMode.setText("发货方支付");
					}else if (b.getString("payMode").equals("6")) {
						payMode.setText("收货方支付");
					}else if (b.getString("payMode").equals("7")) {
						payMode.setText("在线支付");
					}
				}

				break;
			// The server's own msg text is shown and the screen closes, so a refused order never
			// stays half-loaded.
			case 998:
				LLToastCustom.makeText(LLAuthentyInfoActivity.this, msg.obj+"", LLToastCustom.LENGTH_SHORT).show();
				back();
				break;
			case 999:
				LLToastCustom.makeText(LLAuthentyInfoActivity.this, "网络异常请重试！", LLToastCustom.LENGTH_SHORT).show();
				back();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Exposes the handler so other code can post code 2 payment updates for the order shown.
	 */
	public Handler getmHandler() {
		return mHandler;
	}

	private Timer time;

	/**
	 * The request runs in the LLLoadingCar's init. Its outcome reaches the UI only as a handler
	 * code, and mAutheninfo is assigned before code 0 is sent so the handler can read it.
	 */
	private void getAuThenInfo() {
		new LLLoadingCar(LLAuthentyInfoActivity.this, "正在加载..") {
			@Override
			public void init() {
				LLAuthentyInfoDTORequest mAuthenInfo=new LLAuthentyInfoDTORequest();
				mAuthenInfo.setHyId(hyId);
				LLHttpUtils mHttp=new LLHttpUtils();
				mHttp.setOutTime(10000);
				String result = mHttp.myPost("https://api.freight-service.example/v1/driver.php/work/worklist",
						new Gson().toJson(mAuthenInfo));
				System.out.println(result+"======加载===========");
				// myPost's result strings "1" and "2" are treated as transport failures and
				// reported as code 999 without any JSON parsing.
				if ((result.equals("1") || result.equals("2"))) {
					mHandler.sendEmptyMessage(999);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Any status other than 200 posts code 998, with the server's msg in obj.
					if (jsonObject.getInt("status") != 200) {
						Message msg=new Message();
						msg.what=998;
						msg.obj=jsonObject.getString("msg");
						mHandler.sendMessage(msg);
						return;
					}
					// The "result" field is read as a string and parsed again, so an object
					// payload becomes its JSON text before Gson maps it.
					JSONObject jsonObject1 = new JSONObject(
							jsonObject.getString("result"));
					mAutheninfo = new Gson().fromJson(jsonObject1.toString(), LLAuthentyInfoDTOResponse.class);
					mHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(999);
				}
			}
			@Override
			public void timeOut() {

			}
		}.setTimeCount(10).start();
	}

	/**
	 * The grab branch needs a location fix first. The other branch reopens the tracking screen
	 * directly, using the countdown from the loaded order rather than a confirm response.
	 */
	public void onCommit(View v){
		if (mAutheninfo.getOrderStatus().equals("1")) {
			if (currentLat==0)
				LLToastCustom.makeText(this, "正在定位，请稍后..", LLToastCustom.LENGTH_SHORT).show();
			else
				getConfirOrder();
		}
		else if (Integer.valueOf(mAutheninfo.getOrderStatus())>=2) {
			Intent i=new Intent(this,LLAuthentyInfoTrackActivity.class);
			i.putExtra("orderstatus",grabStatus);
			i.putExtra("orderNum", mAutheninfo.getOrderNum());
			i.putExtra("countDown", mAutheninfo.getCountDown());
			i.putExtra("payMode", mAutheninfo.getPayMode());
			i.putExtra("hyId", hyId);
			startActivity(i);
			back();
		}
	}


	/**
	 * Builds the grab request from hyId, the account stored in the local driver record, the owner
	 * phone from the loaded order and the current coordinates. Unlike the detail fetch, it sets no
	 * HTTP timeout and no time count.
	 */
	private void getConfirOrder(){
		new LLLoadingCar(LLAuthentyInfoActivity.this, "正在加载..") {
			@Override
			public void init() {
				LLAuthentyConfirDTORequest mAuthenConfir=new LLAuthentyConfirDTORequest();
				mAuthenConfir.setHyId(hyId);
				LLLoginDTOResponse mLogin=new Gson().fromJson(new LLMyDBDriver(LLAuthentyInfoActivity.this, LLMyConstant.DRIVER_USER).getData(), LLLoginDTOResponse.class);
				mAuthenConfir.setUserAccount(mLogin.getUserAccount());
				mAuthenConfir.setBossTel(mAutheninfo.getBossTel());
				mAuthenConfir.setDriverLatitude(currentLat);
				mAuthenConfir.setDriverLongitude(currentLng);
				LLHttpUtils mHttp=new LLHttpUtils();
				String result = mHttp.myPost("https://api.freight-service.example/v1/driver.php/work/startwork",
						new Gson().toJson(mAuthenConfir));
				System.out.println(result+"======确认===========");
				// Failure handling matches the detail fetch: "1" or "2" leads to code 999, and a
				// non-200 status leads to code 998.
				if ((result.equals("1") || result.equals("2"))) {
					mHandler.sendEmptyMessage(999);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("status") != 200) {
						Message msg=new Message();
						msg.what=998;
						msg.obj=jsonObject.getString("msg");
						mHandler.sendMessage(msg);
						return;
					}
					JSONObject jsonObject1 = new JSONObject(
							jsonObject.getString("result"));
					// Stored in a shared static before code 1 is sent, because the handler reads
					// the service time from it when opening the tracking screen.
					LLMyConstant.mAuthentyConfir = new Gson().fromJson(jsonObject1.toString(), LLAuthentyConfirDTOResponse.class);
					mHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(999);
				}
			}
			@Override
			public void timeOut() {

			}
		}.start();
	}

	private void locationStart() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 30000 ms asks for a location update about every 30 seconds, so the first
		// fix may take that long.
		option.setScanSpan(30000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Stops location updates and clears the static instance so getInstance no longer returns this
	 * destroyed activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocClient.stop();
		instance=null;
	}
}

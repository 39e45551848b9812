/*
 * Shows the signed-in driver's profile. Name, phone and the verification badge come from the login
 * record kept in local storage. Vehicle details, praise rate, the masked ID number and the
 * document photos are fetched from the server each time the screen resumes. onCreate binds the
 * views, then every onResume rereads the stored record and calls getPersonInfo, whose request work
 * in LLLoadingCar.init posts an outcome code to mHandler. The handler turns 1 into view updates
 * from mPersonResponse, 998 into a server-message toast and 999 into a network-error toast.
 */
package com.solmetia.driver.activity;

import android.app.AlertDialog;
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
import com.solmetia.driver.LLLoadingCar;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.requestDTO.LLPersonDTORequest;
import com.solmetia.driver.responseDTO.LLLoginDTOResponse;
import com.solmetia.driver.responseDTO.LLPersonDTOResponse;
import com.solmetia.driver.util.LLAuthentyPopWindow;
import com.solmetia.driver.util.LLHttpUtils;
import com.solmetia.driver.util.LLToastCustom;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class LLPersonActivity extends LLBaseActivity {
	private ImageView back;// 返回
	private ImageView set;// 设置
	private TextView mUserName;// 姓名
	private TextView mAnthenty;// 认证状态
	private RelativeLayout mLayAnthenty;
	private TextView mPhone;// 电话
	private TextView mCarType;// 车型
	private TextView mCarNum;// 车牌号
	private TextView mGoods;// 好评率
	private TextView mWeight;// 载重 m
	private TextView mCarArea;// 车身参数
	private TextView mDriverSeller;// 身份证
	private ImageView mDriverId;// 身份证图片
	private ImageView mDriverLicence;// 驾驶证图片
	private ImageView mDrivingLicence;// 行驶证图片
	private ImageView mDriverOperat;// 道路运输证图片
	private ImageView mDriver;// 司机图片
	private ImageView mCar;// 车身图片

	/**
	 * Parsed from the stored login record; it is refreshed in onResume and again inside
	 * getPersonInfo, and the verification area's click handler reads it.
	 */
	private LLLoginDTOResponse mLoginResponse;
	private ImageLoader mImageLoad;
	/**
	 * Holds the latest server profile; getPersonInfo stores it just before sending message 1, and
	 * handleMessage case 1 reads it to fill the views.
	 */
	private LLPersonDTOResponse mPersonResponse;
	/**
	 * The Handler is created with no Looper argument while the activity is built, so its messages
	 * are handled on the main thread, where changing views is allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// 设置值
					mCarType.setText(mPersonResponse.getCarType());
					mCarNum.setText(mPersonResponse.getCarNum());
					// Appends a percent sign to the praise value, so 98 shows as 98%.
					mGoods.setText(mPersonResponse.getPraise() + "%");
					mWeight.setText(mPersonResponse.getWeight());
					mCarArea.setText(mPersonResponse.getArea());
					// Masks the first three characters of the ID number, so ABCD1234 shows as
					// ***D1234; a null value or one of three characters or fewer shows an empty
					// field.
					if (mPersonResponse.getDriverSeller() != null
							&& mPersonResponse.getDriverSeller().length() > 3) {
						mDriverSeller
								.setText("***"
										+ mPersonResponse.getDriverSeller()
												.substring(3));
					} else {
						mDriverSeller.setText("");
					}
					// 加载图片
					mImageLoad.displayImage(mPersonResponse.getIdcImg(),
							mDriverId);
					mImageLoad.displayImage(mPersonResponse.getDrivingImg(),
							mDriverLicence);
					mImageLoad.displayImage(mPersonResponse.getXsImg(),
							mDrivingLicence);
					mImageLoad.displayImage(mPersonResponse.getPositiveImg(),
							mDriverOperat);
					mImageLoad.displayImage(mPersonResponse.getDriverImg(),
							mDriver);
					mImageLoad.displayImage(mPersonResponse.getCarImg(), mCar);
				} catch (Exception e) {
				}
				break;
			// The server's msg text arrives in msg.obj, and the empty-string prefix turns it into
			// a String, so a null obj shows as the text null.
			case 998:
				LLToastCustom.makeText(LLPersonActivity.this, "" + msg.obj,
						LLToastCustom.LENGTH_SHORT).show();
				break;
			case 999:
				LLToastCustom.makeText(LLPersonActivity.this, "网络异常请重试！",
						LLToastCustom.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		topInit();
		viewInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the login record on every resume rather than once in onCreate, so name, phone
		// and badge follow whatever was saved while another screen was on top.
		mLoginResponse = new Gson().fromJson(new LLMyDBDriver(
				LLPersonActivity.this, LLMyConstant.DRIVER_USER).getData(),
				LLLoginDTOResponse.class);
		mUserName.setText(mLoginResponse.getUserName());
		// Each of the four status codes picks its own badge drawable; any other value leaves the
		// badge unchanged.
		if (mLoginResponse.getIsAuthenty() == -1) {
			mAnthenty.setBackgroundResource(R.drawable.authenty_no);
		} else if (mLoginResponse.getIsAuthenty() == 0) {
			mAnthenty.setBackgroundResource(R.drawable.authenty_wait);
		} else if (mLoginResponse.getIsAuthenty() == 1) {
			mAnthenty.setBackgroundResource(R.drawable.authenty);
		} else if (mLoginResponse.getIsAuthenty() == 2) {
			mAnthenty.setBackgroundResource(R.drawable.authenty_no_press);
		}
		mPhone.setText(mLoginResponse.getUserAccount());
		// Refetches the server profile on every resume as well.
		getPersonInfo();
	}

	// 标题栏初始化
	private void topInit() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
	}

	/* 组件初始 */
	private void viewInit() {
		mImageLoad = ImageLoader.getInstance();
		mUserName = (TextView) findViewById(R.id.tv_name);
		mLayAnthenty = (RelativeLayout) findViewById(R.id.lay_anthenty);
		mLayAnthenty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the verification screen for every status except 1; with status 1 the tap
				// does nothing.
				if (mLoginResponse.getIsAuthenty() != 1) {
					startActivity(new Intent(LLPersonActivity.this,
							LLAuthenticationActivity.class));
				}
			}
		});
		mAnthenty = (TextView) findViewById(R.id.tv_anthenty);
		mPhone = (TextView) findViewById(R.id.tv_phone);
		mCarType = (TextView) findViewById(R.id.tv_car_type);
		mCarNum = (TextView) findViewById(R.id.tv_car_num);
		mGoods = (TextView) findViewById(R.id.tv_goods);
		mWeight = (TextView) findViewById(R.id.tv_weight);
		mCarArea = (TextView) findViewById(R.id.tv_car_area);
		mDriverSeller = (TextView) findViewById(R.id.tv_driver_seller);
		mDriverId = (ImageView) findViewById(R.id.iv_driverid);
		mDriverLicence = (ImageView) findViewById(R.id.iv_driverlicence);
		mDrivingLicence = (ImageView) findViewById(R.id.iv_drivinglicence);
		mDriverOperat = (ImageView) findViewById(R.id.iv_driverOperat);
		mDriver = (ImageView) findViewById(R.id.iv_driver);
		mCar = (ImageView) findViewById(R.id.iv_car);
		set = (ImageView) findViewById(R.id.set);
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the stored record again at click time instead of using the field, so the
				// choice follows the newest saved status.
				LLLoginDTOResponse mLoginResponse = new Gson().fromJson(
						new LLMyDBDriver(LLPersonActivity.this,
								LLMyConstant.DRIVER_USER).getData(),
						LLLoginDTOResponse.class);
				// Status 1 shows the popup anchored to the settings icon; any other status goes
				// straight to the verification screen.
				if (mLoginResponse.getIsAuthenty() == 1) {
					new LLAuthentyPopWindow(LLPersonActivity.this).showPopupWindow(set);
				} else {
					startActivity(new Intent(LLPersonActivity.this,
							LLAuthenticationActivity.class));
				}
			}
		});
	}

	// 获取个人信息
	private void getPersonInfo() {
		// The request work runs inside init(). It never touches views and reports only through
		// mHandler codes 1, 998 and 999.
		new LLLoadingCar(LLPersonActivity.this, "正在加载..") {
			@Override
			public void timeOut() {
			}

			@Override
			public void init() {
				LLPersonDTORequest mPersonRequest = new LLPersonDTORequest();
				// The account to query is taken from the stored login record and sent as a JSON
				// request body.
				mLoginResponse = new Gson().fromJson(new LLMyDBDriver(
						LLPersonActivity.this, LLMyConstant.DRIVER_USER)
						.getData(), LLLoginDTOResponse.class);
				mPersonRequest.setUserAccount(mLoginResponse.getUserAccount());
				String result = new LLHttpUtils().myPost(
						"https://api.freight-app.example/v1/driver.php/driveruser/message",
						new Gson().toJson(mPersonRequest));
				System.out.println("=====" + result);
				// If myPost returns the string 1 or 2, the reply is not parsed and the
				// network-error message 999 is sent instead.
				if (result.equals("1") || result.equals("2")) {
					mHandler.sendEmptyMessage(999);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A status other than 200 shows the reply's msg. With 200, the result
						// field is parsed into mPersonResponse before code 1 is sent, so the
						// handler finds it already set.
						if (jsonObject.getInt("status") != 200) {
							Message msg = new Message();
							msg.what = 998;
							msg.obj = jsonObject.getString("msg");
							mHandler.sendMessage(msg);
						} else {
							mPersonResponse = new Gson().fromJson(jsonObject
									.getString("result"),
									LLPersonDTOResponse.class);
							mHandler.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(999);
					}
				}
			}
		}.start();
	}

	// 认证信息每月只能修改一次，未满30天时提示
	private void countTime() {
		try {
			long oldTime = Long.valueOf(new Gson().fromJson(
					new LLMyDBDriver(LLPersonActivity.this,
							LLMyConstant.DRIVER_USER).getData(),
					LLLoginDTOResponse.class).getLoginTime());
			long newTime = System.currentTimeMillis() / 1000;
			long spaceTime = (newTime - oldTime) / 60 / 60 / 24;
			System.out.println(spaceTime + "时间间隔----");
			if (spaceTime >= 30l) {
				startActivity(new Intent(LLPersonActivity.this,
						LLAuthenticationActivity.class));
			} else {

				AlertDialog.Builder adb = new AlertDialog.Builder(LLPersonActivity.this);
				adb.setTitle("提示");
				adb.setMessage("每月只能修改一次认证信息\n" + (30 - spaceTime) + "天后可重新认证");
				adb.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
				adb.create().show();
			}
		} catch (Exception e) {
		}
	}
}

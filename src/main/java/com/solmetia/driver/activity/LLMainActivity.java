/*
 * Main screen for a logged-in driver: a header with name, phone, service line and an
 * authentication badge, above a six-tile grid of feature entries. onCreate starts the location
 * service if it is not running, builds the views and tiles, and, when launched with the
 * isAutoLogin extra, logs in again on a background loader using the account and password saved in
 * LLMyDBDriver. That loader reports back through mHandler with message codes, and on success it
 * stores the new login response, registers push for the account and refreshes the header. The
 * stored user JSON is the shared state read by onResume, the tile gates and onDestroy, which on a
 * logout flag removes the push tag and clears that record.
 */
package com.solmetia.driver.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.google.gson.Gson;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.LLLoadingCar;
import com.solmetia.driver.adapter.LLListAdapter;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.localhostDTO.LLMainListDTO;
import com.solmetia.driver.requestDTO.LLLoginDTORequest;
import com.solmetia.driver.responseDTO.LLLoginDTOResponse;
import com.solmetia.driver.service.LLLocationService;
import com.solmetia.driver.util.LLHttpUtils;
import com.solmetia.driver.util.LLImageLoaderUtil;
import com.solmetia.driver.util.LLToastCustom;
import com.solmetia.driver.util.LLXGPushUtils;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 主界面
 */
public class LLMainActivity extends LLBaseActivity implements View.OnClickListener {

	private RelativeLayout mLayAnthenty;
	private TextView mPhone, mAnthenty, mUserName;
	private Button mCustom;
	private GridView mGrid;
	private LLListAdapter mListAdapter;
	private List<LLMainListDTO> mImageList = null;
	private ProgressDialog mProgressDialog;
	private LLLoginDTOResponse mLoginResponse;
	/**
	 * Set in onCreate and reset to null in onDestroy, so getInstance returns null whenever no main
	 * screen exists.
	 */
	private static LLMainActivity instance;

	public static LLMainActivity getInstance() {
		return instance;
	}

	/**
	 * Lets other classes post the codes handled by mHandler (1, 998, 999) to this screen.
	 */
	public Handler getmHandler() {
		return mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		LLImageLoaderUtil.init(LLMainActivity.this);
		instance = this;
		startLocService();
		viewInit();
		// Runs after viewInit because the success path of the login calls onResume, which writes
		// into the header views.
		isLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the header from the stored record on every resume; when the stored data is an
		// empty string the views keep their layout defaults.
		if (!new LLMyDBDriver(LLMainActivity.this, LLMyConstant.DRIVER_USER)
				.getData().equals("")) {
			mLoginResponse = new Gson().fromJson(new LLMyDBDriver(
					LLMainActivity.this, LLMyConstant.DRIVER_USER).getData(),
					LLLoginDTOResponse.class);
			mUserName.setText(mLoginResponse.getUserName());
			System.out.println(mLoginResponse.getIsAuthenty()
					+ "=====IsAuthenty======");
			// Values -1, 0, 1 and 2 each pick a different badge drawable; any other value leaves
			// the previous background in place.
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
			mCustom.setText("客服热线：" + mLoginResponse.getServiceTel());
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.lay_anthenty:
			// Opens the authentication screen for every status except 1, so a status of 0 also
			// opens it from here.
			if (mLoginResponse.getIsAuthenty() != 1) {
				startActivity(new Intent(LLMainActivity.this,
						LLAuthenticationActivity.class));
			}
			break;
		case R.id.btn_custom:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL only fills in the number in the dialer; the user still has to place the
			// call.
			intent.setData(Uri.parse("tel:" + mLoginResponse.getServiceTel()));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 初始化view
	private void viewInit() {
		mUserName = (TextView) findViewById(R.id.tv_name);
		mLayAnthenty = (RelativeLayout) findViewById(R.id.lay_anthenty);
		mLayAnthenty.setOnClickListener(this);
		mAnthenty = (TextView) findViewById(R.id.tv_anthenty);
		mPhone = (TextView) findViewById(R.id.tv_phone);
		mCustom = (Button) findViewById(R.id.btn_custom);
		mCustom.setOnClickListener(this);
		mGrid = (GridView) findViewById(R.id.gv_list);
		// The grid itself is disabled, so taps are handled through the adapter's holder click
		// listener set below.
		mGrid.setEnabled(false);
		// Must run before the adapter is built, because the adapter receives mImageList.
		dataInit();
		mListAdapter = new LLListAdapter(LLMainActivity.this, mImageList);
		mGrid.setAdapter(mListAdapter);
		mListAdapter
				.setOnHolderClickListener(new LLListAdapter.HolderClickListener() {

					@Override
					public void onHolderClick(int item) {
						// Item numbers are positions in mImageList as added by dataInit, so
						// reordering the tiles there means changing these cases. Cases 0, 2 and 3
						// send status -1 or 2 to authentication with a toast; any other status,
						// including 0, opens the target screen.
						switch (item) {
						case 0: // 接活，需已认证
							if (mLoginResponse.getIsAuthenty() == -1) {
								LLToastCustom
										.makeText(LLMainActivity.this, "请先认证！",
												LLToastCustom.LENGTH_SHORT).show();
								startActivity(new Intent(LLMainActivity.this,
										LLAuthenticationActivity.class));
							} else if (mLoginResponse.getIsAuthenty() == 2) {
								LLToastCustom.makeText(LLMainActivity.this,
										"认证未通过！请重新认证", LLToastCustom.LENGTH_SHORT).show();
								startActivity(new Intent(LLMainActivity.this,
										LLAuthenticationActivity.class));
							} else {
								startActivity(new Intent(LLMainActivity.this,
										LLThenLiveActivity.class));
							}
							break;
						case 1:// 找活
							startActivity(new Intent(LLMainActivity.this,
									LLFindLiveActivity.class));
							break;
						case 2: // 记录，需已认证
							if (mLoginResponse.getIsAuthenty() == -1) {
								LLToastCustom
										.makeText(LLMainActivity.this, "请先认证！",
												LLToastCustom.LENGTH_SHORT).show();
								startActivity(new Intent(LLMainActivity.this,
										LLAuthenticationActivity.class));
							} else if (mLoginResponse.getIsAuthenty() == 2) {
								LLToastCustom.makeText(LLMainActivity.this,
										"认证未通过！请重新认证", LLToastCustom.LENGTH_SHORT).show();
								startActivity(new Intent(LLMainActivity.this,
										LLAuthenticationActivity.class));
							} else {
								startActivity(new Intent(LLMainActivity.this,
										LLHistoryActivity.class));
							}
							break;
						case 3: // 个人中心，需已认证
							if (mLoginResponse.getIsAuthenty() == -1) {
								LLToastCustom
										.makeText(LLMainActivity.this, "请先认证！",
												LLToastCustom.LENGTH_SHORT).show();
								startActivity(new Intent(LLMainActivity.this,
										LLAuthenticationActivity.class));
							} else if (mLoginResponse.getIsAuthenty() == 2) {
								LLToastCustom.makeText(LLMainActivity.this,
										"认证未通过！请重新认证", LLToastCustom.LENGTH_SHORT).show();
								startActivity(new Intent(LLMainActivity.this,
										LLAuthenticationActivity.class));
							} else {
								startActivity(new Intent(LLMainActivity.this,
										LLPersonActivity.class));
							}
							break;
						case 4: // 系统消息
							startActivity(new Intent(LLMainActivity.this,
									LLSystemMessageActivity.class));
							break;
						case 5: // 设置
							startActivity(new Intent(LLMainActivity.this,
									LLSetActivity.class));
							break;
						}
					}
				});
	}

	private void isLogin() {
		// The extra defaults to false, so a plain launch shows the stored data without contacting
		// the server.
		if (getIntent().getBooleanExtra("isAutoLogin", false)) {
			getLogin();
		}
	}

	private void getLogin() {
		new LLLoadingCar(LLMainActivity.this, "正在登录..") {

			@Override
			public void timeOut() {

			}

			@Override
			public void init() {
				// Account and password come from the stored record, which is parsed separately for
				// each field.
				LLLoginDTORequest mLogin = new LLLoginDTORequest();
				mLogin.setUserAccount(new Gson().fromJson(new LLMyDBDriver(
						LLMainActivity.this, LLMyConstant.DRIVER_USER)
						.getData(), LLLoginDTOResponse.class).getUserAccount());
				mLogin.setPass(new Gson().fromJson(new LLMyDBDriver(
						LLMainActivity.this, LLMyConstant.DRIVER_USER)
						.getData(), LLLoginDTOResponse.class).getUserPwd());
				mLogin.setDeviceType("Android");
				String result = new LLHttpUtils().myPost(
						"https://api.freight-app.example/v1/driver.php"
								+ "/driveruser/login", new Gson().toJson(mLogin));
				System.out.println("登陆返回");
				// Raw results "1" and "2" from myPost are both reported as a network error
				// (message 999); any other result is parsed as JSON.
				if (result.equals("1") || result.equals("2")) {
					mHandler.sendEmptyMessage(999);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A status other than 200 forwards the server's msg text through message
						// 998, which shows it as a toast.
						if (jsonObject.getInt("status") != 200) {
							Message msg = new Message();
							msg.what = 998;
							msg.obj = jsonObject.getString("msg");
							mHandler.sendMessage(msg);
						} else {
							JSONObject jsonObject1 = jsonObject
									.getJSONObject("result");
							// On status 200 the result object replaces mLoginResponse and
							// overwrites the stored record, so onResume, the handler and onDestroy
							// all read the fresh data; message 1 then triggers the UI update.
							mLoginResponse = new Gson().fromJson(
									jsonObject1.toString(),
									LLLoginDTOResponse.class);
							new LLMyDBDriver(LLMainActivity.this,
									LLMyConstant.DRIVER_USER).setData(new Gson()
									.toJson(mLoginResponse));
							mHandler.sendEmptyMessage(1);

						}
					} catch (JSONException e) {
						// A malformed body is reported as the same network error as a failed
						// request.
						e.printStackTrace();
						mHandler.sendEmptyMessage(999);
					}
				}

			}
		}.start();
	}

	/**
	 * Appends six tiles each time it runs, because the list is only created when null; a second
	 * call would duplicate them.
	 */
	private void dataInit() {
		if (mImageList == null) {
			mImageList = new ArrayList<LLMainListDTO>();
		}
		LLMainListDTO mMainList1 = new LLMainListDTO();
		mMainList1.setImageId(R.drawable.selector_thenlive);
		mMainList1.setText("接活");
		mImageList.add(mMainList1);

		LLMainListDTO mMainList2 = new LLMainListDTO();
		mMainList2.setImageId(R.drawable.selector_findlive);
		mMainList2.setText("找活");
		mImageList.add(mMainList2);

		LLMainListDTO mMainList3 = new LLMainListDTO();
		mMainList3.setImageId(R.drawable.selector_history);
		mMainList3.setText("记录");
		mImageList.add(mMainList3);

		LLMainListDTO mMainList4 = new LLMainListDTO();
		mMainList4.setImageId(R.drawable.selector_person);
		mMainList4.setText("个人中心");
		mImageList.add(mMainList4);

		LLMainListDTO mMainList5 = new LLMainListDTO();
		mMainList5.setImageId(R.drawable.selector_system);
		mMainList5.setText("系统消息");
		mImageList.add(mMainList5);

		LLMainListDTO mMainList6 = new LLMainListDTO();
		mMainList6.setImageId(R.drawable.selector_set);
		mMainList6.setText("设置");
		mImageList.add(mMainList6);
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main thread's Looper and the background login can update the UI only through it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Push registration uses the account name from the record that getLogin has just
				// saved.
				String targetUserId = new Gson().fromJson(
						new LLMyDBDriver(LLMainActivity.this,
								LLMyConstant.DRIVER_USER).getData(),
						LLLoginDTOResponse.class).getUserAccount();
				LLXGPushUtils.XGRegisterPush(LLMainActivity.this, targetUserId);
				// Called directly to redraw the header from the newly stored record.
				onResume();
				try {
					LLLoginDTOResponse mLogin = new Gson().fromJson(
							new LLMyDBDriver(LLMainActivity.this,
									LLMyConstant.DRIVER_USER).getData(),
							LLLoginDTOResponse.class);
					// Repeats the tile gate after login: status -1 or 2 opens authentication with
					// a toast, and any exception here is swallowed.
					if (mLogin.getIsAuthenty() == -1) {
						startActivity(new Intent(LLMainActivity.this,
								LLAuthenticationActivity.class));
						LLToastCustom.makeText(LLMainActivity.this, "请先认证！",
								LLToastCustom.LENGTH_SHORT).show();
					} else if (mLogin.getIsAuthenty() == 2) {
						startActivity(new Intent(LLMainActivity.this,
								LLAuthenticationActivity.class));
						LLToastCustom.makeText(LLMainActivity.this,
								"认证未通过！请重新认证", LLToastCustom.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
				break;
			case 999:
				LLToastCustom.makeText(LLMainActivity.this, "网络异常请重试！", LLToastCustom.LENGTH_SHORT)
						.show();
				break;
			case 998:
				LLToastCustom.makeText(LLMainActivity.this, "" + msg.obj, LLToastCustom.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	// 定位服务未运行时启动
	private void startLocService() {
		// Looks the service up by its class name, so a second onCreate does not start another
		// instance.
		if (!LLMyConstant.isServiceRunning(LLMainActivity.this,
				LLLocationService.class.getName())) {
			startService(new Intent(LLMainActivity.this,
					LLLocationService.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		// The flag is reset before use so the logout cleanup runs for only one destroy.
		if (LLMyConstant.loginOutFlag) {
			LLMyConstant.loginOutFlag = false;
			LLLoginDTOResponse mLogin = new Gson().fromJson(
					new LLMyDBDriver(LLMainActivity.this,
							LLMyConstant.DRIVER_USER).getData(),
					LLLoginDTOResponse.class);
			// The tag is the car type id followed by currentCity, e.g. "5" and "A" give "5A"; an
			// empty car type id skips the deletion.
			if (!mLogin.getCarTypeId().equals("")) {
				XGPushManager.deleteTag(LLMainActivity.this,
						mLogin.getCarTypeId() + LLMyConstant.currentCity);
				System.out.println("删除tags===" + mLogin.getCarTypeId()
						+ LLMyConstant.currentCity);
			}
			// Clearing the record makes the next onResume find an empty string and skip the header
			// update.
			new LLMyDBDriver(LLMainActivity.this, LLMyConstant.DRIVER_USER)
					.clearData();
		}
	}

	/**
	 * Starting at 0 makes the first back press always show the toast.
	 */
	private long exitTime = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at t shows the toast and stores t; a press at t+2000 is within 3000
			// ms and calls back(), while one at t+3500 shows the toast again and restarts the
			// window.
			if ((System.currentTimeMillis() - exitTime) > 3000) {
				LLToastCustom.makeText(LLMainActivity.this, "再按一次退出", LLToastCustom.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				back();
			}
		}
		// Returning true for the back key stops the default handling from finishing the activity;
		// other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}

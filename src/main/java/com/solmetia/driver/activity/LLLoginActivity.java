/*
 * Logs a driver in with phone and password. The driver is then sent to authentication or to the
 * main screen, depending on the returned authentication state. getLogin posts the credentials and
 * saves the returned record through LLMyDBDriver under DRIVER_USER. It then signals mHandler with
 * 1 on success, 998 with the server's message, or 999 on a network or parse failure. Message 1
 * registers push with the phone number and clears pushFlag. If the screen is destroyed before that
 * happens, onDestroy deletes the push tags built from the stored carTypeId.
 */
package com.solmetia.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.welrenia.android.car.R;
import com.google.gson.Gson;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.LLLoadingCar;
import com.solmetia.driver.baidupush.LLUtils;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.requestDTO.LLLoginDTORequest;
import com.solmetia.driver.responseDTO.LLLoginDTOResponse;
import com.solmetia.driver.util.LLBMapUtil;
import com.solmetia.driver.util.LLHttpUtils;
import com.solmetia.driver.util.LLToastCustom;
import com.solmetia.driver.util.LLXGPushUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LLLoginActivity extends LLBaseActivity implements
		View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no login screen
	 * exists.
	 */
	private static LLLoginActivity instance;

	public static LLLoginActivity getInstance() {
		return instance;
	}

	private EditText mPhone, mPwd;
	private TextView mForget, mRegist;
	private Button mLogin;
	private LLLoginDTOResponse mLoginResponse;
	/**
	 * Stays true until message 1 is handled; onDestroy deletes the push tags only while it is
	 * still true.
	 */
	private boolean pushFlag = true;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 用手机号注册推送
				LLXGPushUtils.XGRegisterPush(LLLoginActivity.this, mPhone
						.getText().toString().trim());
				try {
					pushFlag = false;
					// Reads back the record getLogin saved before sending message 1, rather than
					// using mLoginResponse.
					LLLoginDTOResponse mLogin = new Gson()
							.fromJson(
									(new LLMyDBDriver(LLLoginActivity.this, LLMyConstant.DRIVER_USER))
											.getData(),
									LLLoginDTOResponse.class);
					// isAuthenty values -1 and 2 both open the authentication screen, with
					// different toasts; any other value opens the main screen, and each branch
					// then calls back().
					if (mLogin.getIsAuthenty() == -1) {
						startActivity(new Intent(LLLoginActivity.this,
								LLAuthenticationActivity.class));
						LLToastCustom.makeText(LLLoginActivity.this, "请先认证！",
								LLToastCustom.LENGTH_SHORT).show();
						back();
					} else if (mLogin.getIsAuthenty() == 2) {
						startActivity(new Intent(LLLoginActivity.this,
								LLAuthenticationActivity.class));
						LLToastCustom.makeText(LLLoginActivity.this, "认证未通过！请重新认证",
								LLToastCustom.LENGTH_SHORT).show();
						back();

					} else {					
						startActivity(new Intent(LLLoginActivity.this, LLMainActivity.class));
						back();
					}
				} catch (Exception e) {
				}
				break;
			case 998:
				LLToastCustom.makeText(LLLoginActivity.this, msg.obj + "",
						LLToastCustom.LENGTH_SHORT).show();
				break;
			case 999:
				LLToastCustom.makeText(LLLoginActivity.this, "网络异常请重试！",
						LLToastCustom.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public Handler getmHandler() {
		return mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance = this;
		// Each new login screen sets the shared logout flag back to false.
		LLMyConstant.loginOutFlag = false;
		viewInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When a login record is stored, the phone field is prefilled with its account on every
		// resume.
		if (!(new LLMyDBDriver(this, LLMyConstant.DRIVER_USER)).getData()
				.equals("")) {
			mPhone.setText(new Gson().fromJson(
					(new LLMyDBDriver(LLLoginActivity.this,
							LLMyConstant.DRIVER_USER)).getData(),
					LLLoginDTOResponse.class).getUserAccount());
		}

	}

	private void viewInit() {
		mPhone = (EditText) findViewById(R.id.et_login_phone);
		mPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		mPwd = (EditText) findViewById(R.id.et_login_pwd);
		mForget = (TextView) findViewById(R.id.tv_login_forget);
		mForget.setOnClickListener(this);
		mRegist = (TextView) findViewById(R.id.tv_login_registe);
		mRegist.setOnClickListener(this);
		mLogin = (Button) findViewById(R.id.btn_login);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_registe:
			startActivity(new Intent(LLLoginActivity.this, LLRegistActivity.class));
			break;
		case R.id.tv_login_forget:
			startActivity(new Intent(LLLoginActivity.this, LLForgetActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which toasts and focuses the field. For
	 * example, "13800" fails the 11-digit check, and the password "abc12" fails the six-character
	 * minimum while "abc123" passes. getLogin runs only when every check passes.
	 */
	public void onLogin(View v) {
		if (mPhone.getText().toString().trim().equals("")
				|| mPhone.getText() == null) {
			LLToastCustom.makeText(LLLoginActivity.this, "手机号不能为空!",
					LLToastCustom.LENGTH_SHORT).show();
			mPhone.requestFocus();
		} else if (mPhone.getText().toString().trim().length() != 11
				|| !LLBMapUtil.isAcountLegal(mPhone.getText().toString())) {
			LLToastCustom.makeText(LLLoginActivity.this, "请输入正确的手机号码!",
					LLToastCustom.LENGTH_SHORT).show();
			mPhone.requestFocus();
		} else if (mPwd.getText().toString().trim().equals("")
				|| mPwd.getText() == null) {
			LLToastCustom.makeText(LLLoginActivity.this, "密码不能为空!",
					LLToastCustom.LENGTH_SHORT).show();
			mPwd.requestFocus();
		} else if (mPwd.getText().toString().trim().length() < 6) {
			LLToastCustom.makeText(LLLoginActivity.this, "密码不得少于六位",
					LLToastCustom.LENGTH_SHORT).show();
			mPwd.requestFocus();
		} else {
			getLogin();
		}

	}

	private void getLogin() {
		new LLLoadingCar(this, "正在登录..") {

			@Override
			public void timeOut() {
			}

			@Override
			public void init() {
				LLLoginDTORequest mLogin = new LLLoginDTORequest();
				mLogin.setUserAccount(mPhone.getText().toString().trim());
				mLogin.setPass(mPwd.getText().toString().trim());
				mLogin.setDeviceType("Android");

				String result = new LLHttpUtils().myPost(
						"https://apis.driver-service.example/v1/driver.php/driveruser/login",
						new Gson().toJson(mLogin));
				System.out.println("登陆返回==" + result);
				// As in the history request, "1" and "2" are treated as network failure and are
				// not parsed.
				if (!result.equals("1") && !result.equals("2")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("status") != 200) {
							Message msg = new Message();
							msg.what = 998;
							msg.obj = jsonObject.getString("msg");
							mHandler.sendMessage(msg);
						} else {
							// The record is saved before message 1 is sent, so the handler and
							// later screens can read it from the store.
							JSONObject jsonObject1 = jsonObject
									.getJSONObject("result");
							mLoginResponse = new Gson().fromJson(
									jsonObject1.toString(),
									LLLoginDTOResponse.class);
							(new LLMyDBDriver(LLLoginActivity.this,
									LLMyConstant.DRIVER_USER)).setData(new Gson().toJson(mLoginResponse));
							mHandler.sendEmptyMessage(1);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(999);
					}
				} else {
					mHandler.sendEmptyMessage(999);
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		// Tags are deleted only when a stored record with a non-null carTypeId exists, so a
		// missing or partial record skips the push call.
		if (pushFlag) {
			LLLoginDTOResponse mLogin = new Gson().fromJson((new LLMyDBDriver(this, LLMyConstant.DRIVER_USER))
					.getData(), LLLoginDTOResponse.class);
			if( mLogin!=null&&mLogin.getCarTypeId()!=null){
			List<String> tags = LLUtils.getTagsList(new Gson().fromJson((new LLMyDBDriver(this, LLMyConstant.DRIVER_USER))
					.getData(), LLLoginDTOResponse.class).getCarTypeId() + "");
			PushManager.delTags(getApplicationContext(), tags);
			}
		}
	}
}

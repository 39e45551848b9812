/*
 * Resets a driver's password with a verification code sent to the phone number. One button
 * requests a code, and the other submits the phone number, code and new password. onClick
 * validates the form first and stops at the first failing field with a toast and focus on that
 * field. getCode and sendCommit post JSON inside an LLLoadingCar and report only through mHandler
 * codes: 0 means the code was sent, 1 means the password changed, 998 carries the server message
 * and 999 means a network or parse failure.
 */
package com.solmetia.driver.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.google.gson.Gson;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.LLLoadingCar;
import com.solmetia.driver.requestDTO.LLForgetDTORequest;
import com.solmetia.driver.requestDTO.LLRegistCodeDTORequest;
import com.solmetia.driver.util.LLBMapUtil;
import com.solmetia.driver.util.LLHttpUtils;
import com.solmetia.driver.util.LLToastCustom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 * 
 */
public class LLForgetActivity extends LLBaseActivity implements OnClickListener {

	private TextView title;
	private RelativeLayout back;
	private EditText mPhone, mCode, mNewPwd, mNewPwdAgain;
	private Button mBtnCode, mBtnFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		topInit();
		viewInit();
	}

	private void topInit() {
		title = (TextView) findViewById(R.id.title);
		title.setText("找回密码");
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});
	}

	private void viewInit() {
		mPhone = (EditText) findViewById(R.id.et_phone);
		mPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		
		mCode = (EditText) findViewById(R.id.et_code);
		// The code field uses the phone keypad, the same as the number field.
		mCode.setInputType(InputType.TYPE_CLASS_PHONE);
		
		mNewPwd = (EditText) findViewById(R.id.et_new_pwd);
		
		mNewPwdAgain = (EditText) findViewById(R.id.et_new_pwd_again);
		
		mBtnCode = (Button) findViewById(R.id.btn_code);
		mBtnCode.setOnClickListener(this);
		
		mBtnFinish = (Button) findViewById(R.id.btn_finish);
		mBtnFinish.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_code:
			// An empty trimmed number fails first; otherwise a length other than 11, or a
			// rejection by LLBMapUtil.isAcountLegal on the untrimmed text, fails.
			if (mPhone.getText().toString().trim().equals("")
					|| mPhone.getText() == null) {
				LLToastCustom.makeText(this, "您的手机号不能为空!", LLToastCustom.LENGTH_SHORT).show();
				mPhone.requestFocus();
			} else if (mPhone.getText().toString().trim().length() != 11
					|| !LLBMapUtil.isAcountLegal(mPhone.getText().toString())) {
				LLToastCustom.makeText(this, "请正确的输入您的手机号码!", LLToastCustom.LENGTH_SHORT).show();
				mPhone.requestFocus();
			} else {
				getCode();
			}
			break;
		case R.id.btn_finish:
			// The checks run in order and stop at the first failure: phone number, code, empty
			// password, password shorter than six, then a mismatch with the confirmation.
			if (mPhone.getText().toString().trim().equals("")
					|| mPhone.getText() == null) {
				LLToastCustom.makeText(this, "您的手机号不能为空!", LLToastCustom.LENGTH_SHORT).show();
				mPhone.requestFocus();
			} else if (mPhone.getText().toString().trim().length() != 11
					|| !LLBMapUtil.isAcountLegal(mPhone.getText().toString())) {
				LLToastCustom.makeText(this, "请正确的输入您的手机号码!", LLToastCustom.LENGTH_SHORT).show();
				mPhone.requestFocus();
			} else if (mCode.getText().toString().trim().equals("")
					|| mCode.getText() == null) {
				LLToastCustom.makeText(this, "请输入验证码!", LLToastCustom.LENGTH_SHORT).show();
				mCode.requestFocus();
			} else if (mNewPwd.getText().toString().trim().equals("")
					|| mNewPwd.getText() == null) {
				LLToastCustom.makeText(this, "请输入您的新密码!", LLToastCustom.LENGTH_SHORT).show();
				mNewPwd.requestFocus();
			}else if (mNewPwd.getText().toString().trim().length() < 6) {
				LLToastCustom.makeText(this, "密码不得少于六位!", LLToastCustom.LENGTH_SHORT).show();
				mNewPwd.requestFocus();
			} else if (!(mNewPwd.getText().toString().trim()).equals(mNewPwdAgain.getText().toString().trim())) {
				LLToastCustom.makeText(this, "新密码与确认新密码不一致！", LLToastCustom.LENGTH_SHORT).show();
				mNewPwd.requestFocus();
				// The later focus request wins, so the cursor ends in the confirmation field.
				mNewPwdAgain.requestFocus();
			} else {
				sendCommit();
			}
			break;

		default:
			break;
		}

	}

	private void getCode() {
		new LLLoadingCar(this, "正在发送验证码..") {

			@Override
			public void timeOut() {

			}

			@Override
			public void init() {
				// This local mCode shadows the code EditText field; only the phone number is sent.
				LLRegistCodeDTORequest mCode = new LLRegistCodeDTORequest();
				mCode.setUserAccount(mPhone.getText().toString().trim());

				LLHttpUtils h = new LLHttpUtils();
				String result = h.myPost("https://api.freight-app.example/v1/driver.php/driveruser/code",
						new Gson().toJson(mCode));
				System.out.println(result + "oooo");
				// A bare 1 or 2 from myPost is reported as network failure, the same as a parse
				// error.
				if (result.equals("1")) {
					mHandler.sendEmptyMessage(999);
				} else if (result.equals("2")) {
					mHandler.sendEmptyMessage(999);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						// With a non-200 status, the server's msg reaches the toast as message
						// 998.
						if (status != 200) {
							Message message = new Message();
							message.what = 998;
							message.obj = jsonObject.getString("msg");
							mHandler.sendMessage(message);
						} else {
							// On success only a toast is shown; the code button stays active.
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(999);
					}
				}
			}
		}.start();
	}

	/**
	 * 提交
	 */
	private void sendCommit() {
		new LLLoadingCar(this, "正在提交..") {

			@Override
			public void timeOut() {

			}

			@Override
			public void init() {
				// Sends the trimmed values, which are the ones onClick validated.
				LLForgetDTORequest mForget = new LLForgetDTORequest();
				mForget.setUserAccount(mPhone.getText().toString().trim());
				mForget.setCode(mCode.getText().toString().trim());
				mForget.setPass(mNewPwd.getText().toString().trim());

				LLHttpUtils h = new LLHttpUtils();
				String result = h.myPost("https://api.freight-app.example/v1/driver.php/driveruser/findpass",
						new Gson().toJson(mForget));

				System.out.println(result + "[[[[[[[[[[[");
				if (result.equals("1")) {
					mHandler.sendEmptyMessage(999);
				} else if (result.equals("2")) {
					mHandler.sendEmptyMessage(999);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						if (status != 200) {
							Message message = new Message();
							message.what = 998;
							message.obj = jsonObject.getString("msg");
							mHandler.sendMessage(message);
						} else {
							// Message 1 shows a toast and then closes the screen through back().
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

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the activity, so the
	 * toasts and back() run there; requests reach it only through msg.what and msg.obj.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				LLToastCustom.makeText(LLForgetActivity.this, "验证码发送成功！", LLToastCustom.LENGTH_SHORT).show();
				break;
			case 1:
				LLToastCustom.makeText(LLForgetActivity.this, "修改密码成功，请重新登录！", LLToastCustom.LENGTH_SHORT).show();
				back();
				break;
			case 998:
				LLToastCustom.makeText(LLForgetActivity.this, msg.obj + "", LLToastCustom.LENGTH_SHORT).show();
				break;
			case 999:
				LLToastCustom.makeText(LLForgetActivity.this, "网络异常请重试！", LLToastCustom.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}

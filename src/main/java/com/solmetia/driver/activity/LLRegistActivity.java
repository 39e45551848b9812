/*
 * Registers a new driver account from a form holding name, phone, SMS code, password with
 * confirmation, an optional referrer phone and agreement to the terms. onClick serves three
 * controls. The code button checks the phone and calls getCode. The submit button runs a chain of
 * checks and calls getRegist. The agreement image toggles mAgreeFlag. Both requests build a JSON
 * body from the form, post it inside LLLoadingCar.init and report through mHandler codes 0, 1, 998
 * or 999, which become toasts; a successful registration also calls back().
 */
package com.solmetia.driver.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.google.gson.Gson;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.LLLoadingCar;
import com.solmetia.driver.requestDTO.LLRegistCodeDTORequest;
import com.solmetia.driver.requestDTO.LLRegistDTORequest;
import com.solmetia.driver.util.LLBMapUtil;
import com.solmetia.driver.util.LLHttpUtils;
import com.solmetia.driver.util.LLToastCustom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class LLRegistActivity extends LLBaseActivity implements View.OnClickListener {
	private EditText mName;// 名字
	private EditText mPhone;// 电话
	private EditText mCode;// 验证码
	private EditText mPwd;// 密码
	private EditText mPwdAgain;// 密码确认
	private EditText mRecPhone;// 推荐人电话
	private ImageView mAgreeMent;// 同意协议
	private Button mBtnCode;// 获取验证码
	/**
	 * Starts false and flips on each tap of the agreement image; submission is refused until it is
	 * true.
	 */
	private boolean mAgreeFlag = false;// 是否掉用协议
	private Button mCommit;// 提交注册
	
	private RelativeLayout back;
	private TextView title;
	/**
	 * Created on the main thread while the activity is built, so the toasts and back() in
	 * handleMessage run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LLToastCustom.makeText(LLRegistActivity.this, "验证码发送成功！", LLToastCustom.LENGTH_SHORT)
						.show();
				break;
			case 1:
				LLToastCustom.makeText(LLRegistActivity.this, "注册成功，请重新登录！",
						LLToastCustom.LENGTH_SHORT).show();
				back();
				break;
			case 998:
				LLToastCustom.makeText(LLRegistActivity.this, "" + msg.obj, LLToastCustom.LENGTH_SHORT)
						.show();
				break;
			case 999:
				LLToastCustom.makeText(LLRegistActivity.this, "网络异常请重试！",
						LLToastCustom.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		topInit();
		viewInit();
	}

	// 标题栏初始化
	private void topInit() {
		title = (TextView) findViewById(R.id.title);
		title.setText("注册");
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
	}

	/* 组件初始 */
	private void viewInit() {
		mName = (EditText) findViewById(R.id.et_name);
		mPhone = (EditText) findViewById(R.id.et_phone);
		mPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		mCode = (EditText) findViewById(R.id.et_code);
		mCode.setInputType(InputType.TYPE_CLASS_PHONE);
		mPwd = (EditText) findViewById(R.id.et_pwd);
		mPwdAgain = (EditText) findViewById(R.id.et_pwd_again);
		mRecPhone = (EditText) findViewById(R.id.et_rec_phone);
		mAgreeMent = (ImageView) findViewById(R.id.iv_agreement);
		mAgreeMent.setOnClickListener(this);
		mAgreeFlag = false;
		mBtnCode = (Button) findViewById(R.id.btn_code);
		mBtnCode.setOnClickListener(this);
		mCommit = (Button) findViewById(R.id.btn_commit);
		mCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Checks run in the order name, phone, code, password, confirmation, agreement. The first
		// failure shows its toast, focuses its field and breaks out of the switch, so getRegist is
		// reached only when every check passes.
		case R.id.btn_commit:
			if (mName.getText().toString().trim().equals("")
					|| mName.getText() == null) {
				LLToastCustom.makeText(LLRegistActivity.this, "请输入您的姓名！", LLToastCustom.LENGTH_SHORT)
						.show();
				mName.requestFocus();
				break;
			}
			// A phone must be exactly 11 characters after trimming and also pass
			// LLBMapUtil.isAcountLegal, which receives the untrimmed text; ten digits, for
			// example, fail on length alone.
			if (mPhone.getText().toString().trim().equals("")
					|| mPhone.getText() == null) {
				LLToastCustom.makeText(LLRegistActivity.this, "您的手机号不能为空!",
						LLToastCustom.LENGTH_SHORT).show();
				mPhone.requestFocus();
				break;
			} else if (mPhone.getText().toString().trim().length() != 11
					|| !LLBMapUtil.isAcountLegal(mPhone.getText().toString())) {
				LLToastCustom.makeText(LLRegistActivity.this, "请正确的输入您的手机号码!",
						LLToastCustom.LENGTH_SHORT).show();
				mPhone.requestFocus();
				break;
			}

			if (mCode.getText().toString().trim().equals("")
					|| mCode.getText() == null) {
				LLToastCustom.makeText(LLRegistActivity.this, "请输入验证码!", LLToastCustom.LENGTH_SHORT)
						.show();
				mCode.requestFocus();
				break;
			}
			// Length is counted after trimming, so abc12 is rejected as too short and abc123 is
			// accepted.
			if (mPwd.getText().toString().trim().equals("")
					|| mPwd.getText() == null) {
				LLToastCustom.makeText(LLRegistActivity.this, "请输入您的密码!", LLToastCustom.LENGTH_SHORT)
						.show();
				mPwd.requestFocus();
				break;
			} else if (mPwd.getText().toString().trim().length() < 6) {
				LLToastCustom.makeText(LLRegistActivity.this, "密码不得少于六位!",
						LLToastCustom.LENGTH_SHORT).show();
				mPwd.requestFocus();
				break;
			}
			// Both passwords are compared trimmed, so leading or trailing spaces in either are
			// ignored; on a mismatch, focus ends on the confirmation field because it is requested
			// last.
			if (!mPwd.getText().toString().trim()
					.equals(mPwdAgain.getText().toString().trim())) {
				LLToastCustom.makeText(LLRegistActivity.this, "密码与确认密码不一致！",
						LLToastCustom.LENGTH_SHORT).show();
				mPwd.requestFocus();
				mPwdAgain.requestFocus();
				break;
			}
			if (!mAgreeFlag) {
				LLToastCustom.makeText(LLRegistActivity.this, "请阅读并同意用户协议！",
						LLToastCustom.LENGTH_SHORT).show();
				break;
			}
			getRegist();
			break;
		// The code button repeats only the two phone checks from submission, so the other fields
		// may still be empty.
		case R.id.btn_code:
			if (mPhone.getText().toString().trim().equals("")
					|| mPhone.getText() == null) {
				LLToastCustom.makeText(LLRegistActivity.this, "您的手机号不能为空!",
						LLToastCustom.LENGTH_SHORT).show();
				mPhone.requestFocus();
				break;
			} else if (mPhone.getText().toString().trim().length() != 11
					|| !LLBMapUtil.isAcountLegal(mPhone.getText().toString())) {
				LLToastCustom.makeText(LLRegistActivity.this, "请正确的输入您的手机号码!",
						LLToastCustom.LENGTH_SHORT).show();
				mPhone.requestFocus();
				break;
			}
			getCode();
			break;
		case R.id.iv_agreement:
			// The image is set to match the state the flag will have after the flip below.
			if (mAgreeFlag) {
				mAgreeMent.setBackgroundResource(R.drawable.regist_no);
			} else {
				mAgreeMent.setBackgroundResource(R.drawable.regist_yes);
			}
			mAgreeFlag = !mAgreeFlag;
			break;
		}

	}

	// 获取验证码
	private void getCode() {
		new LLLoadingCar(LLRegistActivity.this, "正在发送验证码..") {

			@Override
			public void timeOut() {
			}

			@Override
			public void init() {
				// This local request object shadows the mCode field, so inside init mCode means
				// the request and not the code input.
				LLRegistCodeDTORequest mCode = new LLRegistCodeDTORequest();
				mCode.setUserAccount(mPhone.getText().toString().trim());
				// Only the trimmed phone number is sent; a success sends code 0, which shows the
				// code-sent toast.
				String result = new LLHttpUtils().myPost(
						"https://api.freight-app.example/v1/driver.php/driveruser/code",
						new Gson().toJson(mCode));
				System.out.println(result + "oooo");
				// If myPost returns the string 1 or 2, the reply is not parsed and the
				// network-error message 999 is sent.
				if (result.equals("1") || result.equals("2")) {
					mHandler.sendEmptyMessage(999);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A status other than 200 forwards the server's msg as 998; a JSON parsing
						// error also maps to 999.
						if (jsonObject.getInt("status") != 200) {
							Message msg = new Message();
							msg.what = 998;
							msg.obj = jsonObject.getString("msg");
							mHandler.sendMessage(msg);
						} else {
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

	// 提交注册信息
	private void getRegist() {
		new LLLoadingCar(LLRegistActivity.this, "正在注册..") {

			@Override
			public void timeOut() {
			}

			@Override
			public void init() {
				// Every field is sent trimmed, including the password and the optional referrer
				// phone, which may be empty.
				LLRegistDTORequest mRegistInfo = new LLRegistDTORequest();
				mRegistInfo.setUserName(mName.getText().toString().trim());
				mRegistInfo.setUserAccount(mPhone.getText().toString().trim());
				mRegistInfo.setCode(mCode.getText().toString().trim());
				mRegistInfo.setPass(mPwd.getText().toString().trim());
				mRegistInfo.setRefereePhone(mRecPhone.getText().toString()
						.trim());
				// The form is read when init runs, so the values sent are those present at that
				// moment.
				String result = new LLHttpUtils().myPost(
						"https://api.freight-app.example/v1/driver.php/driveruser/register",
						new Gson().toJson(mRegistInfo));
				System.out.println("=====" + result);
				if (result.equals("1") || result.equals("2")) {
					mHandler.sendEmptyMessage(999);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Status 200 sends code 1, whose handler shows the success toast and calls
						// back(); any other status shows the server's msg.
						if (jsonObject.getInt("status") != 200) {
							Message msg = new Message();
							msg.what = 998;
							msg.obj = jsonObject.getString("msg");
							mHandler.sendMessage(msg);
						} else {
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
}

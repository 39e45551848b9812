/*
 * Drives the register and forgotten-password screens against BackendServer, reads each SMS code
 * from what the backend prints, and checks the stored driver afterwards. Each screen is started
 * fresh and filled through type, which sets the text directly.
 */
package com.solmetia.driver;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solmetia.driver.activity.LLForgetActivity;
import com.solmetia.driver.activity.LLRegistActivity;
import com.welrenia.android.car.R;

import org.junit.Test;

/** Register and forgotten password, each with its SMS code. */
public class AccountTest extends AppTestBase {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void registerWithSmsCodeThenLogin() throws Exception {
		LLRegistActivity regist = start(LLRegistActivity.class, new Intent());
		type(regist, R.id.et_phone, "13700137000");
		click(regist.findViewById(R.id.btn_code));
		// The toast confirms the send succeeded before the code is read off the console.
		waitForToast("验证码发送成功！");
		type(regist, R.id.et_name, "王师傅");
		type(regist, R.id.et_code, smsCode("13700137000"));
		type(regist, R.id.et_pwd, "abcdef");
		type(regist, R.id.et_pwd_again, "abcdeg");
		click(regist.findViewById(R.id.btn_commit));
		// A mismatched confirmation is refused before the agreement is checked, and the agreement
		// is still unticked here.
		assertEquals("密码与确认密码不一致！", toast());

		type(regist, R.id.et_pwd_again, "abcdef");
		click(regist.findViewById(R.id.btn_commit));
		assertEquals("请阅读并同意用户协议！", toast());
		// Neither refusal added a driver to the backend.
		assertNull(backend.driver("13700137000"));

		click(regist.findViewById(R.id.iv_agreement));
		click(regist.findViewById(R.id.btn_commit));
		waitForToast("注册成功，请重新登录！");
		assertTrue(regist.isFinishing());
		// A new driver starts at isAuthenty -1, and the chosen password logs in.
		assertEquals(-1, backend.driver("13700137000").get("isAuthenty").getAsInt());
		assertEquals(200, post("/v1/driver.php/driveruser/login",
				"{\"userAccount\":\"13700137000\",\"pass\":\"abcdef\"}").getInt("status"));
	}

	@Test
	public void registerRefusesAWrongCode() {
		LLRegistActivity regist = start(LLRegistActivity.class, new Intent());
		type(regist, R.id.et_name, "王师傅");
		type(regist, R.id.et_phone, "13700137000");
		// 0000 is typed without a code ever being requested.
		type(regist, R.id.et_code, "0000");
		type(regist, R.id.et_pwd, "abcdef");
		type(regist, R.id.et_pwd_again, "abcdef");
		click(regist.findViewById(R.id.iv_agreement));
		click(regist.findViewById(R.id.btn_commit));
		waitForToast("验证码错误");
		assertNull(backend.driver("13700137000"));
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() throws Exception {
		LLForgetActivity forget = start(LLForgetActivity.class, new Intent());
		type(forget, R.id.et_phone, PHONE);
		click(forget.findViewById(R.id.btn_code));
		waitForToast("验证码发送成功！");
		type(forget, R.id.et_code, smsCode(PHONE));
		type(forget, R.id.et_new_pwd, "new123");
		type(forget, R.id.et_new_pwd_again, "new123");
		click(forget.findViewById(R.id.btn_finish));
		waitForToast("修改密码成功，请重新登录！");
		assertTrue(forget.isFinishing());
		// The reset writes the new password to the backend's record.
		assertEquals("new123", backend.driver(PHONE).get("userPwd").getAsString());
	}

	@Test
	public void forgotPasswordChecksThePhoneFirst() {
		LLForgetActivity forget = start(LLForgetActivity.class, new Intent());
		// This number has ten digits, and the toast is there straight after the click, with no
		// wait.
		type(forget, R.id.et_phone, "1380013800");
		click(forget.findViewById(R.id.btn_code));
		assertEquals("请正确的输入您的手机号码!", toast());
	}
}

/*
 * Covers the launcher's choice between login and the main screen, and the login form: field
 * checks, backend error messages, the approved and unauthenticated paths, and the links to
 * register and forgot password. The login helper fills both fields and taps the button, then
 * returns the screen so a test can read what it started or whether it finished. Backend answers
 * are awaited with waitFor or waitForToast.
 */
package com.solmetia.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.solmetia.driver.activity.LLAuthenticationActivity;
import com.solmetia.driver.activity.LLForgetActivity;
import com.solmetia.driver.activity.LLLoginActivity;
import com.solmetia.driver.activity.LLMainActivity;
import com.solmetia.driver.activity.LLRegistActivity;
import com.solmetia.driver.activity.LLSplashActivity;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.welrenia.android.car.R;

import org.json.JSONObject;
import org.junit.Test;

/** The launcher and the login screen. */
public class StartAndLoginTest extends AppTestBase {

	@Test
	public void launcherOpensLoginOnFreshInstallAndMainWhenDriverStored() throws Exception {
		// With no stored driver the launcher opens login.
		assertEquals(LLLoginActivity.class.getName(), nextActivity(start(LLSplashActivity.class, new Intent())));

		storeLogin(PHONE, PASSWORD);
		LLSplashActivity splash = start(LLSplashActivity.class, new Intent());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LLMainActivity.class.getName(), next.getComponent().getClassName());
		// With a stored driver the launcher opens the main screen with isAutoLogin set and
		// finishes itself.
		assertTrue(next.getBooleanExtra("isAutoLogin", false));
		assertTrue(splash.isFinishing());
	}

	private LLLoginActivity login(String phone, String password) {
		LLLoginActivity login = start(LLLoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
		click(login.findViewById(R.id.btn_login));
		return login;
	}

	@Test
	public void approvedDriverReachesMainScreenShowingName() throws Exception {
		LLLoginActivity login = login(PHONE, PASSWORD);
		waitFor("main screen", () -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(LLMainActivity.class.getName(), next.getComponent().getClassName());
		// The login stored the driver's JSON with isAuthenty 1.
		JSONObject stored = new JSONObject(new LLMyDBDriver(app, LLMyConstant.DRIVER_USER).getData());
		assertEquals(1, stored.getInt("isAuthenty"));
		LLMainActivity main = start(LLMainActivity.class, next);
		assertEquals("张师傅", ((android.widget.TextView) main.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsBackendMessage() throws Exception {
		LLLoginActivity login = login(PHONE, "654321");
		waitForToast("密码错误");
		assertFalse(login.isFinishing());

		// an answer in UTF-8 whose content type names no charset
		answerEveryRequest(200, "text/plain", "{\"status\":201,\"msg\":\"账号不存在\"}");
		login(PHONE, "654321");
		waitForToast("账号不存在");
	}

	@Test
	public void fieldChecksStopAtFirstFault() {
		// Each call starts a fresh screen and only the latest toast is read. The cases show the
		// checks run in order: empty phone, then phone format, then a password of at least six
		// characters.
		login("", "123456");
		assertEquals("手机号不能为空!", toast());
		login("12345678901", "123456");
		assertEquals("请输入正确的手机号码!", toast());
		login(PHONE, "12345");
		assertEquals("密码不得少于六位", toast());
	}

	@Test
	public void unauthenticatedDriverIsSentToAuthentication() throws Exception {
		// A new account is registered through the backend API with the SMS code from smsCode, so
		// it exists but is not authenticated.
		post("/v1/driver.php/driveruser/code", "{\"userAccount\":\"13700137000\"}");
		post("/v1/driver.php/driveruser/register", "{\"userAccount\":\"13700137000\",\"userName\":\"王师傅\",\"pass\":\"abcdef\",\"code\":\""
				+ smsCode("13700137000") + "\"}");
		LLLoginActivity login = login("13700137000", "abcdef");
		waitForToast("请先认证！");
		assertEquals(LLAuthenticationActivity.class.getName(), nextActivity(login));
	}

	@Test
	public void loginScreenOpensRegisterAndForgotPassword() {
		LLLoginActivity login = start(LLLoginActivity.class, new Intent());
		click(login.findViewById(R.id.tv_login_registe));
		assertEquals(LLRegistActivity.class.getName(), nextActivity(login));
		click(login.findViewById(R.id.tv_login_forget));
		assertEquals(LLForgetActivity.class.getName(), nextActivity(login));
	}
}

package com.solmetia.driver;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.solmetia.driver.activity.LLLoginActivity;
import com.solmetia.driver.activity.LLMainActivity;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.welrenia.android.car.R;

import org.junit.Test;

public class LoginJobTest extends AppTestBase {

	private LLLoginActivity login(String phone, String password) {
		LLLoginActivity login = start(LLLoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void approvedDriverReachesMainScreen() {
		LLLoginActivity login = login(PHONE, PASSWORD);
		waitFor("main screen", () -> login.isFinishing());
		assertEquals(LLMainActivity.class.getName(), nextActivity(login));
		assertTrue(new LLMyDBDriver(app, LLMyConstant.DRIVER_USER).getData().contains("张师傅"));
	}

	@Test
	public void wrongPasswordShowsBackendMessage() {
		login(PHONE, "654321");
		waitForToast("密码错误");
	}
}

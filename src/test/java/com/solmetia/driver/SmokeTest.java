package com.solmetia.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solmetia.driver.activity.LLLoginActivity;
import com.solmetia.driver.activity.LLSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void splash() {
		LLSplashActivity a = Robolectric.buildActivity(LLSplashActivity.class).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LLLoginActivity.class.getName(), next.getComponent().getClassName());
		LLLoginActivity login = Robolectric.buildActivity(LLLoginActivity.class, next).setup().get();
		assertNotNull(login.findViewById(com.welrenia.android.car.R.id.btn_login));
	}
}

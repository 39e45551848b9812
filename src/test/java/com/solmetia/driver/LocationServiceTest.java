/*
 * Runs LLLocationService against BackendServer, with positions injected through LocationManager
 * and a shadow Geocoder that names the city. It checks that a position sets the shared city and
 * reaches the backend. It also checks that the approved driver's order check leaves the service
 * running while the pending driver's stops it, and that a failed order check shows a toast,
 * whether it gets an error status or a 502 page.
 */
package com.solmetia.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.service.LLLocationService;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Location reporting and the order check that keeps the service. */
@Config(shadows = LocationServiceTest.DeviceGeocoder.class)
public class LocationServiceTest extends AppTestBase {

	/** the device's geocoder: Harbin for positions in and around it */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Reporting the geocoder as present lets city lookup use it.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			// Anywhere within one degree of 45.75, 126.63 is 哈尔滨 and anything else is 大连; 38.92,
			// 121.64 is about 7 degrees off in latitude, so it is 大连.
			address.setLocality(Math.abs(latitude - 45.75) < 1 && Math.abs(longitude - 126.63) < 1 ? "哈尔滨" : "大连");
			return Collections.singletonList(address);
		}
	}

	private ServiceController<LLLocationService> runService() {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, LLLocationService.class);
		// Lists the service as running, as the device would for a started service.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		return Robolectric.buildService(LLLocationService.class).create();
	}

	@Test
	public void fixesSetTheCityReachTheBackendAndKeepTheServiceOnlyWithAnOrder() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

		storeLogin(PHONE, PASSWORD);
		ServiceController<LLLocationService> service = runService();
		fix(45.75, 126.63);
		assertEquals("哈尔滨", LLMyConstant.currentCity);
		waitFor("position", () -> backend.driver(PHONE).has("latitude"));
		assertEquals(126.63, backend.driver(PHONE).get("longitude").getAsDouble(), 1e-9);
		assertEquals("哈尔滨", backend.driver(PHONE).get("city").getAsString());
		// the approved driver has orders under way: the service stays
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStoppedService());
		service.destroy();

		// the pending driver has none: the order check stops it
		storeLogin("13900139000", "654321");
		runService();
		fix(38.92, 121.64);
		waitFor("service stopped", () -> shadowOf(app).getNextStoppedService() != null);
		waitFor("second fix", () -> backend.driver("13900139000").get("city").getAsString().equals("大连"));

		// an order check that fails is shown
		answerEveryRequest(200, "application/json", "{\"status\":401,\"msg\":\"登录已过期\"}");
		// Each further position comes 30 s later, which is the service's scan span.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		fix(38.92, 121.64);
		waitForToast("登录已过期");
		// A 502 HTML page is not JSON, and it ends in the network error toast.
		answerEveryRequest(502, "text/html", "<html>502 Bad Gateway</html>");
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		fix(38.92, 121.64);
		waitForToast("网络异常请重试！");
	}
}

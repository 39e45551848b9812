/*
 * Base for the app's Robolectric tests. Before each test it tees System.out into a buffer and
 * starts BackendServer from stubs/backend/data.json on a free port, putting its address in the
 * driver.server property. It also registers DeviceMediaStore as the MediaStore provider and clears
 * the app's statics. After each test, stdout is restored and the servers are stopped. The helpers
 * click and then idle the main looper, read toasts from the window manager and wait on conditions
 * by polling. They also feed the app logins, push messages, GPS positions and photos the way the
 * device would.
 */
package com.solmetia.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.util.LLHttpUtils;
import com.solmetia.driver.util.LLToastCustom;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

/** Starts the backend stand-in on a free loopback port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** the approved driver of stubs/backend/data.json */
	protected static final String PHONE = "13800138000", PASSWORD = "123456";
	/**
	 * A fresh one for every test; tests read stored drivers through backend.driver.
	 */
	protected BackendServer backend;
	protected Application app;
	/** requests the server of answerEveryRequest has had */
	protected final AtomicInteger answered = new AtomicInteger();
	private HttpServer answering;

	/**
	 * Everything printed during the test, which waitForPrinted and smsCode read.
	 */
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private PrintStream systemOut;

	@Before
	public void startBackend() throws Exception {
		systemOut = System.out;
		// Printed text is UTF-8 encoded, and smsCode decodes the buffer with the same charset.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				// Single bytes take the same path as arrays, so both copies see every byte.
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				systemOut.write(b, off, len);
				console.write(b, off, len);
			}
		}, true, "UTF-8"));
		backend = new BackendServer(new File("stubs/backend/data.json"));
		// Port 0 lets the system pick a free port, and start returns the address the app is
		// pointed at.
		System.setProperty("driver.server", backend.start(0));
		app = RuntimeEnvironment.getApplication();
		// Camera Uris and picture-library queries now go to DeviceMediaStore, whose onCreate
		// empties its lists.
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
		// the app keeps these in statics, which outlive one test in Robolectric's class loader
		LLMyConstant.currentCity = "";
		LLMyConstant.loginOutFlag = false;
		LLMyConstant.mAuthentyInfo = null;
	}

	@After
	public void stopBackend() {
		// Restored first, so output after the test no longer grows the buffer.
		System.setOut(systemOut);
		// driver.server stays set: a request the app still has in flight goes to this stopped
		// loopback server, never to the hosts the code names
		backend.stop();
		if (answering != null) {
			answering.stop(0);
		}
		LLToastCustom.flag = false;
	}

	/** Runs the main looper until cond holds, or fails after 10 s. */
	protected static void waitFor(String what, BooleanSupplier cond) {
		// Polls every 20 ms and idles the main looper before each check so posted callbacks run;
		// after 10 s it fails with a message naming what it waited for.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Points the app at a server that gives every request this status, content type and body. */
	protected void answerEveryRequest(int status, String contentType, String body) throws IOException {
		// Only one answering server runs at a time, and a second call replaces the first.
		if (answering != null) {
			answering.stop(0);
		}
		answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		answering.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
			// Counted only after the answer is sent and the exchange closed.
			answered.incrementAndGet();
		});
		answering.start();
		// Overrides the backend's address for the rest of the test.
		System.setProperty("driver.server", "http://127.0.0.1:" + answering.getAddress().getPort());
	}

	/** Waits until the app has printed text on the console. */
	protected void waitForPrinted(String text) {
		waitFor("console " + text, () -> console.toString().contains(text));
	}

	/** Text of the LLToastCustom showing now, or "" */
	protected static String toast() {
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE))).getViews();
		// Scans the newest window first and takes the first ViewGroup whose second child is a
		// TextView, dropping the "  :  " from its text.
		for (int i = views.size() - 1; i >= 0; i--) {
			if (views.get(i) instanceof ViewGroup && ((ViewGroup) views.get(i)).getChildAt(1) instanceof TextView) {
				return ((TextView) ((ViewGroup) views.get(i)).getChildAt(1)).getText().toString().replace("  :  ", "");
			}
		}
		return "";
	}

	protected void waitForToast(String text) {
		waitFor("toast " + text, () -> toast().equals(text));
	}

	/** The SMS code the backend printed for phone, as the driver reads it off the phone. */
	protected String smsCode(String phone) throws Exception {
		waitForPrinted("SMS code for " + phone + ": ");
		String text = console.toString("UTF-8");
		// lastIndexOf picks the newest code printed for that phone, and the code is the four
		// characters after the prefix.
		int at = text.lastIndexOf("SMS code for " + phone + ": ") + ("SMS code for " + phone + ": ").length();
		return text.substring(at, at + 4);
	}

	/** POSTs params to the backend path the way the app does. */
	protected JSONObject post(String path, String params) throws Exception {
		// A reply that is not JSON throws JSONException.
		return new JSONObject(new LLHttpUtils().myPost("http://backend" + path, params));
	}

	/** Stores the backend's login answer for phone, as a login does. */
	/** writes a 1600x1200 PNG photo */
	protected static void photo(OutputStream out) throws Exception {
		// At 1600x1200, the long side is twice the 800 px that LLImageTools.compressImage allows.
		Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366AA);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		out.write(png.toByteArray());
		// The stream is closed here, so callers hand it over and do not reuse it.
		out.close();
	}

	protected void storeLogin(String phone, String password) throws Exception {
		JSONObject answer = post("/v1/driver.php/driveruser/login",
				"{\"userAccount\":\"" + phone + "\",\"pass\":\"" + password + "\"}");
		// Stores the login's result object where LLLocationService.report reads the driver; a
		// reply without result throws JSONException.
		new LLMyDBDriver(app, LLMyConstant.DRIVER_USER).setData(answer.getJSONObject("result").toString());
	}

	/** a pass-through message as the XG push service delivers it */
	protected void sendXgMessage(String customContent) {
		// setPackage keeps the broadcast to this app's receivers, and idling delivers it before
		// returning.
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent));
		ShadowLooper.idleMainLooper();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** a GPS fix as the device's LocationManager delivers it */
	protected static void fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		// Both clocks are stamped now, so the position carries a current time.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		ShadowLooper.idleMainLooper();
	}

	protected static void click(View view) {
		view.performClick();
		// Idling runs whatever the click posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	protected static String nextActivity(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// null when the activity started nothing.
		return next == null ? null : next.getComponent().getClassName();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}

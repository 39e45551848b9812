/*
 * Checks both push receivers: XG messages sent through sendXgMessage, and Baidu intents broadcast
 * to the app's own package. Each XG message must post a notification, read back from the shadow
 * NotificationManager with its ticker and content intent. A payment message must update an open
 * order screen only when its order number matches. The Baidu test covers bind storing the channel
 * id, messages wrapped in custom_content, and unbind clearing the id and logging the driver out. A
 * last test covers the tag-deletion broadcast sent when the login screen is left.
 */
package com.solmetia.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.solmetia.driver.activity.LLAuthentyInfoActivity;
import com.solmetia.driver.activity.LLLoginActivity;
import com.solmetia.driver.activity.LLThenLiveActivity;
import com.solmetia.driver.db.LLMyConstant;
import com.welrenia.android.car.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The XG and Baidu push receivers. */
public class PushTest extends AppTestBase {

	private List<Notification> notifications() {
		// Notifications come back in posting order, so index 1 is the second message's.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private LLAuthentyInfoActivity openDetail(String hyId) {
		LLAuthentyInfoActivity detail = start(LLAuthentyInfoActivity.class, new Intent().putExtra("hyId", hyId));
		// Waits until the commit button shows the label of an order already taken, which means the
		// order's details have loaded.
		waitFor("order", () -> ((TextView) detail.findViewById(R.id.btn_commit)).getText().toString().equals("查看订单"));
		return detail;
	}

	@Test
	public void xgMessagesNotifyAndUpdateTheOpenOrder() throws Exception {
		storeLogin(PHONE, PASSWORD);
		sendXgMessage("{\"pushType\":0,\"orderNumber\":\"\",\"payMode\":\"\"}");
		assertEquals(1, notifications().size());
		assertEquals("您有新的订单，请注意查看", notifications().get(0).tickerText.toString());
		assertEquals(LLThenLiveActivity.class.getName(),
				shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());

		LLAuthentyInfoActivity detail = openDetail("H103");
		assertEquals("未支付", ((TextView) detail.findViewById(R.id.tv_order_statue)).getText().toString());
		// The order number is H103's, so this open screen must switch to paid, and payMode 6 shows
		// as receiver pays.
		sendXgMessage("{\"pushType\":1,\"orderNumber\":\"202612140103\",\"payMode\":\"6\"}");
		assertEquals("订单号为:202612140103已支付", notifications().get(1).tickerText.toString());
		assertEquals("已支付", ((TextView) detail.findViewById(R.id.tv_order_statue)).getText().toString());
		assertEquals("收货方支付", ((TextView) detail.findViewById(R.id.tv_pay_mode)).getText().toString());

		// a payment of another order leaves this one as it is
		LLAuthentyInfoActivity other = openDetail("H102");
		// The message names H103's order number, so H102's screen must keep its own pay mode.
		sendXgMessage("{\"pushType\":1,\"orderNumber\":\"202612140103\",\"payMode\":\"7\"}");
		assertEquals("发货方支付", ((TextView) other.findViewById(R.id.tv_pay_mode)).getText().toString());
	}

	private void sendBaidu(Intent intent) {
		// setPackage limits the broadcast to this app's receivers, and idling runs their onReceive
		// before the caller checks.
		app.sendBroadcast(intent.setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void baiduBindMessageAndUnbindLogsOut() throws Exception {
		storeLogin(PHONE, PASSWORD);
		sendBaidu(new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra(PushMessageReceiver.EXTRA_METHOD,
				PushMessageReceiver.METHOD_BIND).putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, "channel-7"));
		assertEquals("channel-7", LLMyConstant.channelId);

		sendBaidu(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra(PushMessageReceiver.EXTRA_MESSAGE,
				"{\"custom_content\":\"{\\\"pushType\\\":0,\\\"orderNumber\\\":\\\"\\\",\\\"payMode\\\":\\\"\\\"}\"}"));
		assertEquals("您有新的订单，请注意查看", notifications().get(0).tickerText.toString());

		// The driver is online before unbind; the logout that follows is asynchronous, hence the
		// waitFor.
		assertTrue(backend.driver(PHONE).get("online").getAsBoolean());
		sendBaidu(new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra(PushMessageReceiver.EXTRA_METHOD,
				PushMessageReceiver.METHOD_UNBIND));
		assertEquals("", LLMyConstant.channelId);
		waitFor("logout", () -> !backend.driver(PHONE).get("online").getAsBoolean());
	}

	@Test
	public void leavingLoginWithoutLoggingInDeletesTheCarTypeTag() throws Exception {
		storeLogin(PHONE, PASSWORD);
		// The login screen runs through its whole lifecycle without a login. The loop keeps the
		// last broadcast with the delete-tags method; if there were none, deleted stays null and
		// the test fails on the read.
		Robolectric.buildActivity(LLLoginActivity.class).setup().pause().stop().destroy();
		Intent deleted = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (PushMessageReceiver.METHOD_DEL_TAGS.equals(intent.getStringExtra(PushMessageReceiver.EXTRA_METHOD))) {
				deleted = intent;
			}
		}
		assertEquals("[2]", deleted.getStringArrayListExtra(PushMessageReceiver.EXTRA_SUCCESS_TAGS).toString());
	}
}

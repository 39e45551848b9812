/*
 * Turns pass-through push messages about orders from the Tencent XG push SDK into status-bar
 * notifications, and forwards the order data to whichever order screens are currently open through
 * their handlers. onTextMessage parses the custom-content JSON and picks the notification text by
 * pushType. It then fetches the NotificationManager that createNotify needs, posts the
 * notification and sends the handler messages. Unregistering dismisses the shared progress dialog
 * and broadcasts a close action. Notification ids come from the shared static counter
 * LLMyConstant.notifyId, which each post increments.
 */
package com.solmetia.driver.baidupush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.welrenia.android.car.R;
import com.solmetia.driver.activity.LLAuthentyInfoActivity;
import com.solmetia.driver.activity.LLAuthentyInfoTrackActivity;
import com.solmetia.driver.activity.LLMainActivity;
import com.solmetia.driver.activity.LLThenLiveActivity;
import com.solmetia.driver.db.LLMyConstant;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

public class LLMessageReceiver extends XGPushBaseReceiver {

	/**
	 * Obtained lazily in onTextMessage; createNotify dereferences it with no null check, so it
	 * must be set before createNotify runs.
	 */
	private NotificationManager notificationManager;
	/**
	 * Ticker and body text are kept in fields, so a pushType other than 0 or 1 reuses whatever
	 * text they already hold, which is empty on a fresh instance.
	 */
	private String hint = "";
	private String contentMsg = "";
	private String currentUserAccount = "";

	private void show(Context context, String text) {
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		System.out.println(notifiShowedRlt.getContent() + "[][][]["
				+ notifiShowedRlt.getCustomContent());
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		System.out.println("2");
		// The dialog lives in a shared static, so it is checked for null and for being shown
		// before it is dismissed.
		if (LLMyConstant.mProgressDialog != null
				&& LLMyConstant.mProgressDialog.isShowing()) {
			LLMyConstant.mProgressDialog.dismiss();
		}
		closeAllScreens(context);
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		System.out.println("3====" + tagName);

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		System.out.println("4");

	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		System.out.println("444444444");

	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		System.out.println(message.toString() + "66666");
	}

	@Override
	// 消息透传
	public void onTextMessage(Context context, XGPushTextMessage message) {
		System.out.println(message.getCustomContent()
				+ "============message++++++");

		// -1 means nothing was parsed: if the JSON is invalid or has no pushType, the switch
		// returns early and nothing is shown or forwarded.
		int pushType = -1;
		String orderNumber = "";
		String payMode = "";

		// Keys are read in order, so a failure on orderNumber or payMode leaves pushType already
		// set; for example {"pushType":1} still posts a paid notice with an empty order number.
		try {
			JSONObject jsonObject = new JSONObject(message.getCustomContent());
			pushType = jsonObject.getInt("pushType");
			orderNumber = jsonObject.getString("orderNumber");
			payMode = jsonObject.getString("payMode");

		} catch (Exception e) {
			e.printStackTrace();
		}

		switch (pushType) {
		case -1:
			return;

		case 0:
			hint = "您有新的订单，请注意查看";
			contentMsg = "您有新的订单，请注意查看";

			break;

		case 1:
			hint = "订单号为:" + orderNumber + "已支付";
			contentMsg = "订单号为:" + orderNumber + "已支付";
			break;

		default:
			break;
		}

		// Fetched here because createNotify uses the field directly.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		createNotify(context, hint, "车拉拉", contentMsg, pushType);

		// Type 0 asks the live-order screen to refresh with empty message 0; getInstance returns
		// null when that screen is not open, and then it is skipped.
		if (pushType == 0) {// 新订单，通知页面刷新
			if (LLThenLiveActivity.getInstance() != null) {
				if (LLThenLiveActivity.getInstance().getmHandler() != null) {
					LLThenLiveActivity.getInstance().getmHandler()
							.sendEmptyMessage(0);
				}
			}
		}

		// For a paid order the tracking screen receives what=0, with the order number and pay mode
		// in a Bundle; the info screen below gets the same data under what=2.
		if (pushType == 1) {// 已支付
			if (LLAuthentyInfoTrackActivity.getInstance() != null) {
				if (LLAuthentyInfoTrackActivity.getInstance().getmHandler() != null) {
					Message msg = new Message();
					msg.what = 0;
					Bundle b = new Bundle();
					b.putString("orderNumber", orderNumber);
					b.putString("payMode", payMode);
					msg.setData(b);
					LLAuthentyInfoTrackActivity.getInstance().getmHandler()
							.sendMessage(msg);
				}
			}

		}

		if (pushType == 1) {// 已支付
			if (LLAuthentyInfoActivity.getInstance() != null) {
				if (LLAuthentyInfoActivity.getInstance().getmHandler() != null) {
					Message msg = new Message();
					msg.what = 2;
					Bundle b = new Bundle();
					b.putString("orderNumber", orderNumber);
					b.putString("payMode", payMode);
					msg.setData(b);
					LLAuthentyInfoActivity.getInstance().getmHandler()
							.sendMessage(msg);
				}
			}

		}
	}

	/**
	 * 创建并发送通知，pushType为1时点击打开LLMainActivity，否则打开LLThenLiveActivity。
	 */

	public void createNotify(Context context, String tickerText, String title,
			String contentMsg, int pushType) {

		// Builds the notification through the public Notification fields and setLatestEventInfo
		// rather than a builder.
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;// 设置通知的图标
		notification.when = System.currentTimeMillis();
		notification.tickerText = tickerText;// 状态栏滚动显示的文字
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动消失
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;// 只提醒一次
		// 获取默认的铃声
		notification.defaults |= Notification.DEFAULT_SOUND;
		// 获取默认的震动 需要加VIBRATE权限
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;// 闪光

		Intent intent = new Intent();
		intent.setClass(context, LLThenLiveActivity.class);// 点击该通知后要跳转的Activity：LLThenLiveActivity
		// The two PendingIntents target different activity classes, so they stay distinct even
		// though both use request code 0.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		Intent intentMain = new Intent();
		intentMain.setClass(context, LLMainActivity.class);// 已指定点击该通知后要跳转的Activity：LLMainActivity

		intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent contentIntentMain = PendingIntent.getActivity(context, 0,
				intentMain, 0);

		if (pushType == 1) {
			notification.setLatestEventInfo(context, title, contentMsg,
					contentIntentMain);
		} else {
			notification.setLatestEventInfo(context, title, contentMsg,
					contentIntent);
		}

		// 发送到通知栏
		if (LLMyConstant.notifyId > Integer.MAX_VALUE) {
			LLMyConstant.notifyId = Integer.MIN_VALUE;
		}

		// The post-increment gives each notification a new id, so earlier ones are not replaced;
		// the counter is shared with the other push receiver.
		notificationManager.notify(LLMyConstant.notifyId++, notification);
	}

	private void closeAllScreens(Context c) {
		// Sends an app-wide broadcast with action LLMyConstant.BASE_CLOSED; what actually closes
		// depends on the receivers registered for that action.
		Intent i = new Intent();

		i.setAction(LLMyConstant.BASE_CLOSED);
		c.sendBroadcast(i);

	}

}

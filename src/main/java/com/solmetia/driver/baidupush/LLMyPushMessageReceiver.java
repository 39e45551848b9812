/*
 * Receives Baidu push callbacks for the driver app: binding, pass-through order messages, tag
 * results and unbinding. onMessage unwraps a nested JSON payload and picks notification text by
 * pushType. It then posts a notification through createNotify and forwards order data to the open
 * screens' handlers. onBind and onUnbind keep the shared LLMyConstant.channelId in step. On
 * unbind, a stored logged-in user is logged out on the server from a background thread, and the
 * app may dismiss its dialog and broadcast a close action. Notification ids come from the static
 * counter LLMyConstant.notifyId, which is shared with the XG receiver.
 */
package com.solmetia.driver.baidupush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.welrenia.android.car.R;
import com.google.gson.Gson;
import com.solmetia.driver.LLBaseActivity;
import com.solmetia.driver.activity.LLAuthentyInfoActivity;
import com.solmetia.driver.activity.LLAuthentyInfoTrackActivity;
import com.solmetia.driver.activity.LLMainActivity;
import com.solmetia.driver.activity.LLThenLiveActivity;
import com.solmetia.driver.db.LLMyConstant;
import com.solmetia.driver.db.LLMyDBDriver;
import com.solmetia.driver.requestDTO.LLLoginOutDTORequest;
import com.solmetia.driver.responseDTO.LLLoginDTOResponse;
import com.solmetia.driver.util.LLHttpUtils;

import java.util.List;

import org.json.JSONObject;

public class LLMyPushMessageReceiver extends PushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = LLMyPushMessageReceiver.class
			.getSimpleName();

	/**
	 * Set in onMessage before createNotify is called; createNotify uses it without a null check.
	 */
	private NotificationManager notificationManager;
	/**
	 * Kept in fields, so a pushType other than 0 or 1 reuses the previous text, or empty text on a
	 * fresh instance.
	 */
	private String hint = "";
	private String contentMsg = "";
	private String currentUserAccount = "";

	/**
	 * 绑定请求的结果通过onBind返回，保存channel id并通知主页面。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;

		// The channel id is stored in a shared static so other code can read it; onUnbind resets
		// it to empty.
		LLMyConstant.channelId = channelId;

		// Tells the main screen that binding finished with empty message 0; this is sent whatever
		// errorCode is, and only if that screen and its handler exist.
		if (LLMainActivity.getInstance() != null) {
			if (LLMainActivity.getInstance().getmHandler() != null) {
				LLMainActivity.getInstance().getmHandler().sendEmptyMessage(0);

			}
		}

		System.out.println(channelId + "===channelid==");
		System.out.println(errorCode + "===errorCode==");

	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		System.out
				.println(message + "==========message===========");

		int pushType = -1;
		String orderNumber = "";
		String payMode = "";
		// pushType:0为新订单 pushType:1为新支付
		try {
			// The payload is nested: custom_content holds a JSON string that is parsed a second
			// time. For example
			// {"custom_content":"{\"pushType\":1,\"orderNumber\":\"A1\",\"payMode\":\"x\"}"} gives
			// pushType 1, order A1 and pay mode x.
			JSONObject jsonObject = new JSONObject(message);

			JSONObject jsonObject2 = new JSONObject(
					jsonObject.getString("custom_content"));
			pushType = jsonObject2.getInt("pushType");
			orderNumber = jsonObject2.getString("orderNumber");
			payMode = jsonObject2.getString("payMode");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// -1 remains when parsing failed before pushType was read, so nothing is shown. If a later
		// key is missing, pushType is kept and the order number stays empty.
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

		// Fetched here because createNotify dereferences it directly.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		createNotify(context, hint, "车拉拉", contentMsg, pushType);

		// Type 0 makes the live-order screen refresh with empty message 0, but only when that
		// screen instance and its handler exist.
		if (pushType == 0) {// 新订单，通知页面刷新
			if (LLThenLiveActivity.getInstance() != null) {
				if (LLThenLiveActivity.getInstance().getmHandler() != null) {
					LLThenLiveActivity.getInstance().getmHandler()
							.sendEmptyMessage(0);
				}
			}
		}

		// A paid order goes to the tracking screen as what=0 and to the info screen below as
		// what=2; both carry orderNumber and payMode in a Bundle.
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
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
	}

	/**
	 * 接收通知到达的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {

	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		System.out.println(errorCode + ",");

		// Prints each tag that was deleted; failTags is not read.
		for (int i = 0; i < sucessTags.size(); i++) {

			System.out.println(sucessTags.get(i) + ",");

		}

	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		System.out.println("==================onUnbind");

		System.out.println(
				PushManager.isConnected(context) + "推送是否链接着？");

		// Cleared so that code reading the shared channel id sees that there is no binding.
		LLMyConstant.channelId = "";

		// Sets the static flag on the base activity after unbinding.
		LLBaseActivity.baiduPushFlag = true;

		// 有已登录的用户时，向服务器登出
		if (!new LLMyDBDriver(context, LLMyConstant.DRIVER_USER).getData()
				.equals("")) {

			// The account goes into the field before loginOut, because the background thread reads
			// currentUserAccount when it runs.
			currentUserAccount = new Gson().fromJson(
					new LLMyDBDriver(context, LLMyConstant.DRIVER_USER)
							.getData(), LLLoginDTOResponse.class)
					.getUserAccount();

			loginOut(context);

		}

		// Runs without waiting for the logout thread, so dialogs and screens may close before the
		// server has answered.
		if (LLMyConstant.loginOutFlag) {
			if (LLMyConstant.mProgressDialog != null
					&& LLMyConstant.mProgressDialog.isShowing()) {
				LLMyConstant.mProgressDialog.dismiss();
			}

			closeAllScreens(context);
		}

	}

	/**
	 * 创建并发送通知，pushType为1时点击打开LLMainActivity，否则打开LLThenLiveActivity。
	 */
	public void createNotify(Context context, String tickerText, String title,
			String contentMsg, int pushType) {

		// Uses the public Notification fields and setLatestEventInfo rather than a builder.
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
		intent.setClass(context, LLThenLiveActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		Intent intentMain = new Intent();
		intentMain.setClass(context, LLMainActivity.class);
		intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The two PendingIntents target different activity classes, so they remain distinct
		// despite sharing request code 0.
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

		// The post-increment gives each notification its own id, so notifications stack rather
		// than replace each other.
		notificationManager.notify(LLMyConstant.notifyId++, notification);
	}

	/**
	 * 在后台线程中向服务器发送登出请求。
	 */
	private void loginOut(Context c) {

		// The HTTP post runs on a new thread so the callback returns at once; the server reply is
		// only printed and is not checked.
		new Thread() {
			@Override
			public void run() {
				System.out.println("jjjjjjj");

				// The request body is the Gson JSON of a logout request that holds only the
				// account.
				LLLoginOutDTORequest mLoginOut = new LLLoginOutDTORequest();

				mLoginOut.setUserAccount(currentUserAccount);

				String result = new LLHttpUtils().myPost(
						"https://api.freight-app.example/v1/driver.php/driveruser/logout",
						new Gson().toJson(mLoginOut));

				System.out.println(result + "登出------");

			}

		}.start();

	}

	private void closeAllScreens(Context c) {
		// Broadcasts LLMyConstant.BASE_CLOSED so that registered receivers can react to the
		// logout.
		Intent i = new Intent();

		i.setAction(LLMyConstant.BASE_CLOSED);
		c.sendBroadcast(i);

	}

}

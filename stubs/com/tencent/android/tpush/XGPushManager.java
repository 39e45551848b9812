/*
 * Stand-in for the Tencent XG push SDK's XGPushManager, which plays the push service: registering
 * answers through the callback with a new device token; tag changes and unregistering answer as the
 * service does, by a broadcast to the app's XGPushBaseReceiver.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

	private static String token;

	/**
	 * This stub always returns true, unlike the XG SDK, where the service can be switched off for
	 * the app.
	 */
	public static boolean isEnableService(Context context) {
		return true;
	}

	public static void registerPush(final Context context, final String account, final XGIOperateCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// This stub makes a random token on each call, unlike the XG SDK, which gets the
				// token from its servers.
				token = UUID.randomUUID().toString().replace("-", "");
				callback.onSuccess(token, 0);
				send(context, new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
						.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER)
						.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token));
			}
		});
	}

	public static void unregisterPush(Context context) {
		token = null;
		send(context, new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
				.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_UNREGISTER));
	}

	public static void setTag(Context context, String tagName) {
		send(context, new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
				.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_SET_TAG)
				.putExtra(XGPushBaseReceiver.EXTRA_TAG, tagName));
	}

	public static void deleteTag(Context context, String tagName) {
		send(context, new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
				.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_DELETE_TAG)
				.putExtra(XGPushBaseReceiver.EXTRA_TAG, tagName));
	}

	private static void send(Context context, Intent intent) {
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}
}

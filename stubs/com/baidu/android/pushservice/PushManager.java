/*
 * Stand-in for the Baidu push service's PushManager, which plays the push service: tag changes are
 * answered as the service answers them, by a broadcast to the app's PushMessageReceiver.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

	/** whether the app is bound: bind and unbind arrive as broadcasts from the service */
	static boolean connected;

	public static boolean isConnected(Context context) {
		return connected;
	}

	/**
	 * Reports every tag as deleted, with error 0, at once; the real service may report failures.
	 */
	public static void delTags(Context context, List<String> tags) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_DEL_TAGS);
		intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putStringArrayListExtra(PushMessageReceiver.EXTRA_SUCCESS_TAGS, new ArrayList<String>(tags));
		context.sendBroadcast(intent);
	}
}
